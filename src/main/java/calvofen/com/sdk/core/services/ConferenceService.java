/*
 * Talks to the conference endpoints through the Retrofit ConferenceApi, and each call is answered
 * by the base call's true, false or rejection. The only state is the joined id: join records it on
 * a 2xx answer, broadcast sends to it, and resetService clears it. reminder needs no conference.
 */
package calvofen.com.sdk.core.services;

import android.support.annotation.NonNull;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.Solver;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

public class ConferenceService extends AbstractConferenceSdkService<ConferenceService.ConferenceApi> {

    public interface ConferenceApi {
        @POST("v1/conferences/{id}/join")
        Call<Void> join(@Path("id") String conference_id);

        @POST("v1/conferences/broadcast")
        Call<Void> broadcast(@Query("conferenceId") String conference_id, @Body RequestBody message);

        @POST("v1/conferences/reminder")
        Call<Void> reminder(@Body List<String> participant_ids);
    }

    // The joined conference, or null.
    private String _conference_id;

    public ConferenceService(@NonNull CalvofenSdkTemplate instance) {
        super(instance, new ServiceProviderHolder<>(ConferenceApi.class));
    }

    @Override
    public Promise<Boolean> joinUsingConferenceId(final String conference_id) {
        return call(_service.join(conference_id)).then(new PromiseExec<Boolean, Boolean>() {
            @Override
            public void onCall(Boolean joined, @NonNull Solver<Boolean> solver) {
                // A false result leaves any earlier id in place.
                if (joined) {
                    _conference_id = conference_id;
                }
                solver.resolve(joined);
            }
        });
    }

    // Sent to the joined conference; the server refuses it when there is none.
    @Override
    public Promise<Boolean> sendBroadcastMessage(String message) {
        return call(_service.broadcast(_conference_id,
                RequestBody.create(MediaType.get("text/plain; charset=utf-8"), message)));
    }

    /**
     * The list is written as a JSON array by the Jackson converter.
     */
    public Promise<Boolean> sendReminder(List<String> participant_ids) {
        return call(_service.reminder(participant_ids));
    }

    @Override
    public void resetService() {
        // The test resetServicesForgetsTheConference sees a broadcast resolve false after this.
        _conference_id = null;
    }
}
