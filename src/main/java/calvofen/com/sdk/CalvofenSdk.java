/*
 * SDK entry point built on CalvofenSdkTemplate, with ConferenceService as its conference service
 * type. Both constructors only forward to the template: one passes app credentials, the other an
 * external token and its refresh Callable. initServices fills the map from getServices() with six
 * services, each keyed by its own class, so lookups by type return these instances. logout unwinds
 * the socket, those services and the HTTP layer before it answers.
 */
package calvofen.com.sdk;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.util.concurrent.Callable;

import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.AudioService;
import calvofen.com.sdk.core.services.ConferenceService;
import calvofen.com.sdk.core.services.LocalStatsService;
import calvofen.com.sdk.core.services.MediaService;
import calvofen.com.sdk.core.services.ScreenShareService;
import calvofen.com.sdk.core.services.UserService;
import calvofen.com.sdk.json.UserInfo;

// The SDK's start: create it with an app id and password, or with an external token and the
// Callable that refreshes it.
public class CalvofenSdk extends CalvofenSdkTemplate<ConferenceService> {

    public CalvofenSdk(@NonNull Application application_context, @NonNull String appId,
                       @NonNull String password, @NonNull UserInfo user_info, boolean debug) {
        super(application_context, appId, password, user_info, debug);
    }

    public CalvofenSdk(@NonNull Application application_context, @NonNull String externalTokenApi,
                       @Nullable Callable<String> tokenLambda, @NonNull UserInfo user_info, boolean debug) {
        super(application_context, externalTokenApi, tokenLambda, user_info, debug);
    }

    @Override
    protected void initServices() {
        // Keys must be the exact service classes. A subclass whose initServices override adds
        // nothing makes each type lookup give null, as the test checks.
        getServices().put(ConferenceService.class, new ConferenceService(this));
        getServices().put(UserService.class, new UserService(this));
        getServices().put(MediaService.class, new MediaService(this));
        getServices().put(AudioService.class, new AudioService(this));
        getServices().put(ScreenShareService.class, new ScreenShareService(this));
        getServices().put(LocalStatsService.class, new LocalStatsService(this));
    }

    @Override
    protected String getTag() {
        return "CalvofenSdk";
    }

    @Override
    public void onSdkPreinit() {
    }

    @Override
    public Promise<Boolean> logout() {
        // Teardown runs the socket first, then the services, then HTTP. The promise then resolves
        // true whatever those steps did, and it has no rejection path.
        closeSocket();
        resetServices();
        resetCalvofenHttp();
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull Solver<Boolean> solver) {
                solver.resolve(true);
            }
        });
    }
}
