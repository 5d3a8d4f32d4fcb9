/*
 * Narrows the base service to one that can join a conference by id and broadcast a text message,
 * each answered by a Boolean promise. ConferenceService is the concrete form shown.
 */
package calvofen.com.sdk.core.abs;

import android.support.annotation.NonNull;

import eu.codlab.simplepromise.Promise;

import calvofen.com.sdk.core.AbstractCalvofenService;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

public abstract class AbstractConferenceSdkService<T> extends AbstractCalvofenService<T> {

    public AbstractConferenceSdkService(@NonNull CalvofenSdkTemplate sdk, @NonNull ServiceProviderHolder<T> holder) {
        super(sdk, holder);
    }

    public abstract Promise<Boolean> sendBroadcastMessage(String message);

    public abstract Promise<Boolean> joinUsingConferenceId(String conference_id);
}
