/*
 * Concrete subclass with no members, through which ConferenceUser can be instantiated.
 */
package calvofen.com.sdk.models.impl;

import calvofen.com.sdk.models.abs.ConferenceUser;

public class DefaultConferenceUser extends ConferenceUser {
}
