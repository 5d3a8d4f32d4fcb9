/*
 * Fetches an upload token through the one-method Retrofit UserApi. Jackson maps the answer
 * straight into the event class, so the decoded response object is itself what gets published. A
 * refusal or failure is only logged through the SDK's Twig.
 */
package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

import calvofen.com.sdk.core.AbstractCalvofenService;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;
import calvofen.com.sdk.events.success.GetUploadTokenEvent;

public class UserService extends AbstractCalvofenService<UserService.UserApi> {

    public interface UserApi {
        @GET("v1/users/upload-token")
        Call<GetUploadTokenEvent> uploadToken();
    }

    public UserService(@NonNull CalvofenSdkTemplate instance) {
        super(instance, new ServiceProviderHolder<>(UserApi.class));
    }

    // The token comes as a GetUploadTokenEvent on the SDK's EventBus.
    public void getUploadToken() {
        // enqueue returns at once; each call publishes at most one event.
        _service.uploadToken().enqueue(new Callback<GetUploadTokenEvent>() {
            @Override
            public void onResponse(Call<GetUploadTokenEvent> call, Response<GetUploadTokenEvent> response) {
                if (response.isSuccessful()) {
                    _sdk.getEventBus().post(response.body());
                } else {
                    // No event is posted on refusal; for example, a 401 only logs "upload token
                    // refused: 401".
                    _sdk.getTwig().e("upload token refused: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<GetUploadTokenEvent> call, Throwable error) {
                _sdk.getTwig().e("upload token failed: " + error);
            }
        });
    }
}
