/*
 * Abstract class with no members, so it serves only as a common type.
 */
package calvofen.com.sdk.models.abs;

public abstract class ConferenceUser {
}
