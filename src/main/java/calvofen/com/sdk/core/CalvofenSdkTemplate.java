/*
 * Base for an SDK entry point that ties together an HTTP identify client, a websocket, a
 * server-URL holder and a map of services. The constructor sets the main-thread promise handler
 * and calls onSdkPreinit. It then builds the URL holder, socket and HTTP client, registers itself
 * on the default EventBus, initialises preferences and finally calls the abstract initServices.
 * Logging in runs HTTP identify first. On success the socket connects with the returned tokens,
 * and the socket's connect or connect-error events settle any waiting login promises. Services are
 * found by scanning map values for an instance of the requested type.
 */
package calvofen.com.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.neovisionaries.ws.client.WebSocketState;
import com.calvofen.android.media.MediaSDK;
import com.calvofen.kernel.R;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;

import calvofen.com.sdk.core.abs.AbstractConferenceSdkService;
import calvofen.com.sdk.core.preferences.CalvofenPreferences;
import calvofen.com.sdk.core.services.AudioService;
import calvofen.com.sdk.core.services.ConferenceService;
import calvofen.com.sdk.core.services.LocalStatsService;
import calvofen.com.sdk.core.services.MediaService;
import calvofen.com.sdk.core.services.ScreenShareService;
import calvofen.com.sdk.core.services.UserService;
import calvofen.com.sdk.events.error.SocketConnectErrorEvent;
import calvofen.com.sdk.events.success.SocketConnectEvent;
import calvofen.com.sdk.events.success.SocketStateChangeEvent;
import calvofen.com.sdk.factories.EventsFactory;
import calvofen.com.sdk.json.Event;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;
import calvofen.com.sdk.utils.ConferenceListener;
import calvofen.com.sdk.utils.Twig;
import calvofen.com.sdk.utils.CalvofenServerUrl;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public abstract class CalvofenSdkTemplate<T extends AbstractConferenceSdkService> implements ConferenceListener {
    // Sixty seconds in milliseconds, visible to the package.
    static final long DEFAULT_TIMEOUT_MS = 60000L;

    protected Context _application_context;

    private UserInfo _user_info;

    private CalvofenWebSocket _calvofen_websocket;
    private CalvofenHttp _calvofen_http;

    private Twig _twig;

    private CalvofenServerUrl _calvofen_server_url;

    // Keyed by service class, but lookups test each value with isInstance rather than reading a
    // key, so a service is also found by any supertype.
    private HashMap<Class<? extends AbstractCalvofenService>, AbstractCalvofenService> _services;
    protected EventBus _event_bus;
    // Solvers waiting for the socket to open after a chained login. Only the call that makes the
    // list size one starts identify. The list is emptied on socket connect, connect error or
    // identify failure.
    private List<Solver<Boolean>> mWaitForLogInSocket;

    private CalvofenSdkTemplate() {
    }

    // App-id and password login; the external token endpoint and refresh callable are left null.
    protected CalvofenSdkTemplate(@NonNull final Application application_context,
                                @NonNull final String appId, @NonNull final String password,
                                @NonNull final UserInfo user_info, boolean debug) {
        this(application_context, appId, password, user_info, null, null, debug);
    }

    // External-token login; the app id and password are left null.
    protected CalvofenSdkTemplate(@NonNull Application application_context,
                                @NonNull String externalTokenApi, @Nullable Callable<String> tokenLambda,
                                @NonNull UserInfo user_info, boolean debug) {
        this(application_context, null, null, user_info, externalTokenApi, tokenLambda, debug);
    }

    private CalvofenSdkTemplate(@NonNull final Application application_context,
                                @Nullable String appId, @Nullable String password,
                                @NonNull final UserInfo user_info,
                                @Nullable String externalTokenApi,
                                @Nullable Callable<String> tokenLambda,
                                boolean debug) {
        this();

        mWaitForLogInSocket = new ArrayList<>();
        _application_context = application_context;

        _event_bus = EventBus.getDefault();
        // Static setting shared by every Promise, so promise callbacks are posted to the main
        // looper; it is set before any promise is created here.
        Promise.setHandler(new Handler(Looper.getMainLooper()));
        // Runs before the user info, logger, socket and HTTP client are assigned, so an override
        // must not rely on them.
        onSdkPreinit();

        _user_info = user_info;

        Log.d("CalvofenSDK", "CalvofenSdkTemplate: version := 1.1.8.36");
        // getTag is called while the base constructor runs, before the subclass constructor body,
        // so it must not read subclass fields.
        _twig = new Twig(Log.VERBOSE, "CalvofenSDK :: " + getTag(), false);

        // Must come before the socket and HTTP client, which take their socket URL, server URL and
        // port from it.
        _calvofen_server_url = new CalvofenServerUrl(this);

        _calvofen_websocket = new CalvofenWebSocket(application_context, this,
                _calvofen_server_url.getSocketUrl());

        _calvofen_http = new CalvofenHttp.Builder()
                        .setApplication(application_context)
                        .setCalvofenSDK(this)
                        .setServerUrl(_calvofen_server_url.getServerUrl())
                        .setServerPort(_calvofen_server_url.getServerPort())
                        .setAppId(appId)
                        .setPassword(password)
                        .setTokenAccess(externalTokenApi)
                        .setTokenRefresh(tokenLambda)
                        .setCalvofenServiceListener(new CalvofenHttp.CalvofenServiceListener() {
                                @Override
                                public void onIdentifySuccess(UserTokenResponse response, TokenResponse jwt) {
                                    // Identify succeeded: open the socket with the user token and
                                    // JWT user token; the resulting socket events settle pending
                                    // chained logins.
                                    _calvofen_websocket.connect(response.getUserToken(), response.getJwtUserToken());
                                }

                                @Override
                                public void onIdentifyError(String error) {
                                    // A null error message is replaced with fixed text so the log
                                    // call still has a message.
                                    Log.e(getTag(), null == error ? "identfify error" : error);
                                    // Identify failure is reported to listeners as a CLOSED socket
                                    // state; the socket itself is not touched.
                                    _event_bus.post(new SocketStateChangeEvent(WebSocketState.CLOSED.name()));
                                }

                                @Override
                                public void onNetworkError(final UnknownHostException e) {
                                    _event_bus.post(new SocketStateChangeEvent(WebSocketState.CLOSED.name()));
                                }
                        })
                        .setDebug(debug)
                        .build();

        // Created before registration and initServices so that initServices has a map to fill.
        _services = new HashMap<>();

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!_event_bus.isRegistered(this)) {
            _event_bus.register(this);
        }

        // Preferences are ready before initServices runs.
        CalvofenPreferences.init(getApplicationContext());

        initServices();
    }

    public void resetCalvofenHttp() {
        _calvofen_http.FORCE_TOKEN_RESET();
    }

    // Fire-and-forget: the outcome only arrives through the identify listener and the events it
    // posts.
    public void logUser(@NonNull UserInfo user_info) {
        _user_info = user_info;
        openSdkSession();
    }

    public Promise<Boolean> logUserWithChain(@NonNull UserInfo user_info) {
        _user_info = user_info;
        return logCurrentlySelectedUserWithChain();
    }

    // Example: with the socket closed, three calls queue three solvers. Only the first starts
    // identifyChain, and a later SocketConnectEvent resolves all three with true. If the socket is
    // already open, the promise resolves true at once.
    public Promise<Boolean> logCurrentlySelectedUserWithChain() {
        if (isSocketOpen()) {
            return new Promise<>(new PromiseSolver<Boolean>() {
                @Override
                public void onCall(@NonNull Solver<Boolean> promise) {
                    promise.resolve(true);
                }
            });
        } else {
            return new Promise<>(new PromiseSolver<Boolean>() {
                @Override
                public void onCall(@NonNull final Solver<Boolean> solver) {
                    mWaitForLogInSocket.add(solver);
                    if (mWaitForLogInSocket.size() == 1) {
                        openSdkSessionChain()
                                .then(new PromiseExec<Boolean, Object>() {
                                    // This step never settles its own solver; the queued solvers
                                    // are settled by the socket events instead.
                                    @Override
                                    public void onCall(@Nullable Boolean result, @NonNull Solver<Object> solver) {
                                        //nothing to do here, socket will be triggered next
                                    }
                                }).error(new ErrorPromise() {
                                    @Override
                                    public void onError(@NonNull Throwable error) {
                                        // On identify failure every queued waiter is rejected with
                                        // the same error. The queue is emptied so that the next
                                        // call starts a fresh identify.
                                        solver.reject(error);
                                        for (Solver<Boolean> solve : mWaitForLogInSocket) {
                                            solve.reject(error);
                                        }
                                        mWaitForLogInSocket.clear();
                                }
                            });
                    }
                }
            });
        }
    }

    public abstract Promise<Boolean> logout();

    public abstract void onSdkPreinit();

    protected abstract void initServices();

    protected HashMap<Class<? extends AbstractCalvofenService>, AbstractCalvofenService> getServices() {
        return _services;
    }

    @SuppressWarnings("unchecked")
    public T getConferenceService() {
        // The lookup by the abstract conference type is cast unchecked to the subclass's type
        // parameter.
        return (T) getServiceForKlass(AbstractConferenceSdkService.class);
    }

    public ScreenShareService getScreenShareService() {
        return getServiceForKlass(ScreenShareService.class);
    }

    public AudioService getAudioService() {
        return getServiceForKlass(AudioService.class);
    }

    public void sendConferenceReminder(List<String> participantIds) {
        ConferenceService conferenceService =
                getServiceForKlass(ConferenceService.class);

        // A null result means no matching service; the reminder is skipped, and the lookup has
        // already logged the miss.
        if (null != conferenceService) {
            conferenceService.sendReminder(participantIds);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends AbstractCalvofenService> T getServiceForKlass(Class<T> type) {
        T value = null;

        Iterator<Class<? extends AbstractCalvofenService>> iterator = _services.keySet().iterator();

        while (iterator.hasNext()) {
            Class<? extends AbstractCalvofenService> service_class = iterator.next();

            AbstractCalvofenService service = _services.get(service_class);

            // isInstance is false for null, so an entry mapped to null is never returned.
            if (type.isInstance(service)) {
                value = (T) service;
            }
        }

        if (null == value) {
            getTwig().e(type.getSimpleName() + " not found in the list of services");
        }

        return value;
    }

    public void sendConferenceMessage(String message) {
        AbstractConferenceSdkService service =
                getServiceForKlass(AbstractConferenceSdkService.class);

        if (null != service) {
            service.sendBroadcastMessage(message);
        }
    }

    public void getUploadToken() {
        UserService userService = getServiceForKlass(UserService.class);

        if (null != userService) {
            userService.getUploadToken();
        }
    }

    public void send(Event command) {
        // A new mapper per call. The event is written as JSON and sent as a conference broadcast;
        // a serialisation failure is only logged and nothing is sent.
        ObjectMapper om = new ObjectMapper();

        try {
            sendConferenceMessage(om.writeValueAsString(command));
        } catch (JsonProcessingException e) {
            Log.e(Event.TAG, "failed to send command", e);
        }
    }

    // Inverse of send: turns a received JSON payload back into an Event through the factory.
    public Event decode(String payload) {
        return EventsFactory.decode(payload);
    }

    public Twig getTwig() {
        return _twig;
    }

    public Retrofit getRetrofit() {
        return _calvofen_http.getRetrofit();
    }

    public OkHttpClient getClient() {
        return _calvofen_http.getClient();
    }

    public Context getApplicationContext() {
        return _application_context;
    }

    public CalvofenServerUrl getCalvofenServerUrl() {
        return _calvofen_server_url;
    }

    public void resetServices() {
        Iterator<Class<? extends AbstractCalvofenService>> iterator =
                _services.keySet().iterator();

        while (iterator.hasNext()) {
            Class<? extends AbstractCalvofenService> service_class = iterator.next();

            // Every registered service is reset in map order; an entry mapped to null would throw
            // here.
            _services.get(service_class).resetService();
        }
    }

    @SuppressWarnings("unused")
    public EventBus getEventBus() {
        return _event_bus;
    }

    protected CalvofenWebSocket getSocket() {
        return _calvofen_websocket;
    }

    protected CalvofenHttp getCalvofenHttp() {
        return _calvofen_http;
    }

    public void closeSocket() {
        _calvofen_websocket.close(true);
    }

    public boolean isSocketOpen() {
        return _calvofen_websocket.isOpen();
    }

    public void openSdkSession() {
        // Uses whichever user info was stored last, by the constructor or by logUser.
        _calvofen_http.identify(_user_info);
    }

    private Promise<Boolean> openSdkSessionChain() {
        // Promise form of identify, used only by the chained login path above.
        return _calvofen_http.identifyChain(_user_info);
    }

    @Override
    public Promise<Boolean> onCreationSuccess(String conference_id) {
        AbstractConferenceSdkService conference_sdk_service =
                getServiceForKlass(AbstractConferenceSdkService.class);

        if (null != conference_sdk_service) {
            return conference_sdk_service.joinUsingConferenceId(conference_id);
        } else {
            return new Promise<>(new PromiseSolver<Boolean>() {
                @Override
                public void onCall(@NonNull Solver<Boolean> promise) {
                    promise.resolve(false);
                }
            });
        }
    }

    protected abstract String getTag();

    /**
     * Register a subscriber in order to listen to the conference events
     *
     */
    public boolean register(@NonNull Context context) {
        // With no subscriber this only hands the context to the media layer.
        return register(context, null);
    }

    /**
     * Register a subscriber in order to listen to the conference events
     *
     * @param subscriber class listening the event bus
     */
    public boolean register(@NonNull Context context, @Nullable final Object subscriber) {
        try {
            // Setting the media context can raise UnsatisfiedLinkError, which the second catch
            // turns into a toast and a false result.
            MediaSDK.setContext(context);
            if (null != subscriber && !getEventBus().isRegistered(subscriber)) {
                getEventBus().register(subscriber);
            }
        } catch (EventBusException e) {
            // already registered, or no subscribe method: then it gets no events.
            return getEventBus().isRegistered(subscriber);
        } catch (UnsatisfiedLinkError ule) {
            // The toast is shown on the application context, but its text is read from the
            // caller's context.
            Toast.makeText(getApplicationContext(), context.getString(R.string.register_conf_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void unregister(@NonNull final Object subscriber) {
        // Only subscribers currently on the bus are unregistered.
        if (getEventBus().isRegistered(subscriber)) {
            getEventBus().unregister(subscriber);
        }
    }

    // Runs on the main thread; every socket-open waiter resolves true and the queue is cleared for
    // the next login.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketConnectEvent event) {
        for (Solver<Boolean> solver : mWaitForLogInSocket) {
            solver.resolve(true);
        }
        mWaitForLogInSocket.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketConnectErrorEvent event) {
        for (Solver<Boolean> solver : mWaitForLogInSocket) {
            solver.resolve(false);
        }
        mWaitForLogInSocket.clear();
    }

    @NonNull
    public MediaService getMediaService() {
        return getServiceForKlass(MediaService.class);
    }

    @NonNull
    public LocalStatsService getLocalStatsService() {
        // Found by instance type through the same scan as every other service getter.
        return getServiceForKlass(LocalStatsService.class);
    }
}
