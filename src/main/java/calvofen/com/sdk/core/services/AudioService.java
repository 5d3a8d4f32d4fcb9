/*
 * A service with no Retrofit API: it is built on ServiceProviderHolder.DEFAULT, so its _service is
 * null and it adds nothing to the base.
 */
package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;

import calvofen.com.sdk.core.AbstractCalvofenService;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

public class AudioService extends AbstractCalvofenService {

    public AudioService(@NonNull CalvofenSdkTemplate instance) {
        super(instance, ServiceProviderHolder.DEFAULT);
    }
}
