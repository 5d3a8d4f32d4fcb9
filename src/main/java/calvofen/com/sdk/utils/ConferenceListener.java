/*
 * Single callback that takes a conference id and answers with a Boolean promise.
 */
package calvofen.com.sdk.utils;

import eu.codlab.simplepromise.Promise;

public interface ConferenceListener {
    Promise<Boolean> onCreationSuccess(String conference_id);
}
