// Stand-in for the conference server, which can't be had: a plain MockWebServer on 127.0.0.1 that
// checks each request and computes its answer. It accepts the app id APP_ID with PASSWORD.
package calvofen.com.sdk.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ConferenceServer extends Dispatcher {
    public static final String APP_ID = "conference-app";
    public static final String PASSWORD = "conference-password";

    // The access token of each login, in order.
    public final List<String> logins = new CopyOnWriteArrayList<>();

    private final ObjectMapper _mapper = new ObjectMapper();
    private final MockWebServer _server = new MockWebServer();
    private final Set<String> _access_tokens = ConcurrentHashMap.newKeySet();
    // User token and jwt -> externalId.
    private final Map<String, String> _user_tokens = new ConcurrentHashMap<>();
    private final Map<String, String> _jwts = new ConcurrentHashMap<>();
    // externalId -> open socket, and -> joined conference.
    private final Map<String, WebSocket> _sockets = new ConcurrentHashMap<>();
    private final Map<String, String> _joined = new ConcurrentHashMap<>();

    // Starts on 127.0.0.1 and points the SDK's calvofen.* properties at it.
    public ConferenceServer start() throws IOException {
        _server.setDispatcher(this);
        _server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("calvofen.server_url", "http://127.0.0.1");
        System.setProperty("calvofen.server_port", String.valueOf(_server.getPort()));
        System.setProperty("calvofen.socket_url", "ws://127.0.0.1:" + _server.getPort() + "/socket");
        return this;
    }

    public void stop() throws IOException {
        _server.shutdown();
    }

    // An access token as the external token API would hand one out.
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        _access_tokens.add(token);
        return token;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String authorization = String.valueOf(request.getHeader("Authorization"));
        String bearer = authorization.replaceFirst("^Bearer ", "");
        try {
            if (path.equals("/v1/oauth2/token")) {
                if (!authorization.equals(Credentials.basic(APP_ID, PASSWORD))) return status(401);
                return json("{\"access_token\":\"" + issueToken() + "\"}");
            }
            if (path.equals("/v1/users/login")) {
                if (!_access_tokens.contains(bearer)) return status(401);
                logins.add(bearer);
                String external_id = _mapper.readTree(request.getBody().readUtf8()).path("externalId").asText();
                String user_token = UUID.randomUUID().toString(), jwt = UUID.randomUUID().toString();
                _user_tokens.put(user_token, external_id);
                _jwts.put(jwt, external_id);
                return json("{\"user_token\":\"" + user_token + "\",\"jwt_user_token\":\"" + jwt + "\"}");
            }
            if (path.equals("/socket")) {
                final String user = _user_tokens.get(String.valueOf(url.queryParameter("Token")));
                if (null == user) return status(401);
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        _sockets.put(user, socket);
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        _sockets.remove(user, socket);
                        socket.close(1000, null);
                    }
                });
            }
            String user = _jwts.get(bearer);
            if (null == user) return status(401);
            if (path.equals("/v1/users/upload-token")) {
                return json("{\"upload_token\":\"" + UUID.randomUUID() + "\"}");
            }
            if (path.equals("/v1/conferences/broadcast")) {
                String conference_id = url.queryParameter("conferenceId");
                if (null == conference_id || !conference_id.equals(_joined.get(user))) return status(403);
                String message = request.getBody().readUtf8();
                for (Map.Entry<String, String> joined : _joined.entrySet()) {
                    if (conference_id.equals(joined.getValue())) send(joined.getKey(), message);
                }
                return status(200);
            }
            if (path.equals("/v1/conferences/reminder")) {
                for (JsonNode external_id : _mapper.readTree(request.getBody().readUtf8())) {
                    send(external_id.asText(), "{\"type\":\"ConferenceReminder\"}");
                }
                return status(200);
            }
            if (path.matches("/v1/conferences/[^/]+/join")) {
                _joined.put(user, url.pathSegments().get(2));
                return status(200);
            }
            return status(404);
        } catch (IOException e) {
            return status(400);
        }
    }

    private void send(String external_id, String text) {
        WebSocket socket = _sockets.get(external_id);
        if (null != socket) socket.send(text);
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
