/*
 * Owns the OkHttp client and the Retrofit instance the SDK talks through, and runs a two-step
 * identify. First it gets an access token, either from app id and password or from an external
 * token and its refresh Callable. Then it logs the user in with that token to get a user token and
 * a jwt. The Builder fills the fields and build() calls init, which creates the client. Identify
 * results go both to the listener and to the returned promise, and FORCE_TOKEN_RESET drops the
 * kept tokens so the next identify requests them again.
 */
package calvofen.com.sdk.core;

import android.content.Context;
import android.support.annotation.NonNull;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.TokenResponse;
import calvofen.com.sdk.models.UserTokenResponse;

public class CalvofenHttp {

    /**
     * Each identifyChain run reports here from the executor thread before its promise settles.
     */
    public interface CalvofenServiceListener {
        void onIdentifySuccess(UserTokenResponse response, TokenResponse jwt);

        void onIdentifyError(String error);

        void onNetworkError(UnknownHostException e);
    }

    /**
     * Both calls set Authorization themselves, so the interceptor in init leaves them alone.
     */
    private interface IdentifyApi {
        @POST("v1/oauth2/token")
        Call<TokenResponse> token(@Header("Authorization") String authorization);

        @POST("v1/users/login")
        Call<UserTokenResponse> login(@Header("Authorization") String authorization, @Body UserInfo user_info);
    }

    private Context _application;
    private CalvofenSdkTemplate _sdk;
    private String _server_url;
    private int _server_port;
    private String _app_id;
    private String _password;
    // External token route: the given token, dropped on a reset when a refresh Callable is set.
    private String _token_access;
    private Callable<String> _token_refresh;
    private CalvofenServiceListener _listener;
    private boolean _debug;

    private OkHttpClient _client;
    private Retrofit _retrofit;
    private IdentifyApi _identify_api;

    // Kept after a successful login.
    private TokenResponse _token;
    private UserTokenResponse _user_token;

    private CalvofenHttp() {
    }

    public Retrofit getRetrofit() {
        return _retrofit;
    }

    public OkHttpClient getClient() {
        return _client;
    }

    /**
     * Also clears _user_token, so the interceptor stops adding a jwt until the next successful
     * login.
     */
    public void FORCE_TOKEN_RESET() {
        _token = null;
        _user_token = null;
        if (null != _token_refresh) {
            _token_access = null;
        }
    }

    /**
     * Drops the promise, so results reach only the listener.
     */
    public void identify(@NonNull UserInfo user_info) {
        identifyChain(user_info);
    }

    public Promise<Boolean> identifyChain(@NonNull final UserInfo user_info) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // The blocking execute() calls below run on OkHttp's dispatcher executor instead
                // of on the thread running onCall.
                _client.dispatcher().executorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A kept token skips the token request; a new one is requested only
                            // when none was kept.
                            TokenResponse token = null != _token ? _token : requestToken();
                            // body() throws on a non-2xx login, so a refusal takes the generic
                            // catch; for example, a 403 reaches onIdentifyError as "HTTP 403".
                            UserTokenResponse user_token = body(_identify_api.login(
                                    "Bearer " + token.getAccessToken(), user_info).execute());
                            // Tokens are stored only after both steps succeed, so a failure keeps
                            // whatever was held before.
                            _token = token;
                            _user_token = user_token;
                            _listener.onIdentifySuccess(user_token, token);
                            solver.resolve(true);
                        } catch (UnknownHostException e) {
                            _listener.onNetworkError(e);
                            solver.reject(e);
                        } catch (Exception e) {
                            _listener.onIdentifyError(e.getMessage());
                            solver.reject(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * The route is picked by _app_id. When it is null, the external token is used, and the refresh
     * Callable is asked only when no token is held, so that route needs either a token or a
     * Callable. Otherwise the server issues a token against basic credentials.
     */
    private TokenResponse requestToken() throws Exception {
        if (null == _app_id) {
            if (null == _token_access) {
                _token_access = _token_refresh.call();
            }
            // Wrapped so both routes feed the same login step.
            return new TokenResponse(_token_access);
        }
        return body(_identify_api.token(Credentials.basic(_app_id, _password)).execute());
    }

    /**
     * Turns a refusal into an IOException carrying the status, for example "HTTP 401", so one
     * catch handles refusals and transport failures alike. A 2xx body may still be null.
     */
    private static <R> R body(Response<R> response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return response.body();
    }

    private void init() {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // Once logged in, calls that name no authorization carry the user's jwt.
                        Request request = chain.request();
                        // Read once so the null check and the header both use the same value, even
                        // if identify replaces it in the meantime.
                        UserTokenResponse user_token = _user_token;
                        if (null != user_token && null == request.header("Authorization")) {
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + user_token.getJwtUserToken())
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                });
        // Added after the auth interceptor, so the logged request already carries the jwt.
        if (_debug) {
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        _client = client.build();
        _retrofit = new Retrofit.Builder()
                .baseUrl(_server_url + ":" + _server_port + "/")
                .client(_client)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        _identify_api = _retrofit.create(IdentifyApi.class);
    }

    /**
     * Setters write straight into one instance; build() runs init on it and returns it.
     */
    public static class Builder {
        private final CalvofenHttp _http = new CalvofenHttp();

        public Builder setApplication(Context application) {
            _http._application = application;
            return this;
        }

        public Builder setCalvofenSDK(CalvofenSdkTemplate sdk) {
            _http._sdk = sdk;
            return this;
        }

        public Builder setServerUrl(String server_url) {
            _http._server_url = server_url;
            return this;
        }

        public Builder setServerPort(int server_port) {
            _http._server_port = server_port;
            return this;
        }

        public Builder setAppId(String app_id) {
            _http._app_id = app_id;
            return this;
        }

        public Builder setPassword(String password) {
            _http._password = password;
            return this;
        }

        public Builder setTokenAccess(String token_access) {
            _http._token_access = token_access;
            return this;
        }

        public Builder setTokenRefresh(Callable<String> token_refresh) {
            _http._token_refresh = token_refresh;
            return this;
        }

        public Builder setCalvofenServiceListener(CalvofenServiceListener listener) {
            _http._listener = listener;
            return this;
        }

        public Builder setDebug(boolean debug) {
            _http._debug = debug;
            return this;
        }

        /**
         * init reads the URL, port and debug flag, so those setters must be called first; setters
         * called later do not rebuild the client.
         */
        public CalvofenHttp build() {
            _http.init();
            return _http;
        }
    }
}
