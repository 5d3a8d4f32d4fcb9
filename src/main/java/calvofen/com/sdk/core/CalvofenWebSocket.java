/*
 * Holds one neovisionaries WebSocket to a fixed URL. connect opens it without blocking and passes
 * the user token as a Token query parameter. A listener turns the socket callbacks into bus
 * objects, while close and isOpen act on whichever socket connect made last. Callers learn whether
 * the connection worked only from those bus objects.
 */
package calvofen.com.sdk.core;

import android.content.Context;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import calvofen.com.sdk.events.error.SocketConnectErrorEvent;
import calvofen.com.sdk.events.success.SocketConnectEvent;
import calvofen.com.sdk.events.success.SocketStateChangeEvent;
import calvofen.com.sdk.factories.EventsFactory;
import calvofen.com.sdk.json.Event;

// The conference socket: its state changes and the Events that it receives go on the SDK's EventBus.
public class CalvofenWebSocket {
    private final Context _context;
    private final CalvofenSdkTemplate _sdk;
    private final String _url;

    private WebSocket _socket;

    public CalvofenWebSocket(Context context, CalvofenSdkTemplate sdk, String url) {
        _context = context;
        _sdk = sdk;
        _url = url;
    }

    public void connect(String user_token, String jwt) {
        try {
            // Each call makes a new socket and overwrites _socket.
            _socket = new WebSocketFactory().createSocket(_url + "?Token=" + user_token)
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onStateChanged(WebSocket websocket, WebSocketState state) {
                            // Posts the enum's name, such as "OPEN" or "CLOSED".
                            _sdk.getEventBus().post(new SocketStateChangeEvent(state.name()));
                        }

                        @Override
                        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                            _sdk.getEventBus().post(new SocketConnectEvent());
                        }

                        @Override
                        public void onConnectError(WebSocket websocket, WebSocketException exception) {
                            _sdk.getEventBus().post(new SocketConnectErrorEvent());
                        }

                        @Override
                        public void onTextMessage(WebSocket websocket, String text) {
                            // Text that cannot be decoded gives null and is dropped, so only
                            // Events reach the bus.
                            Event event = EventsFactory.decode(text);
                            if (null != event) {
                                _sdk.getEventBus().post(event);
                            }
                        }
                    })
                    .connectAsynchronously();
        } catch (IOException e) {
            // createSocket's IOException is reported the same way as a failed asynchronous
            // connect.
            _sdk.getEventBus().post(new SocketConnectErrorEvent());
        }
    }

    // Disconnects; with forget, the socket is dropped at once.
    public void close(boolean forget) {
        // Without forget, _socket stays set, and isOpen reads its state after the disconnect.
        if (null != _socket) {
            _socket.disconnect();
            if (forget) {
                _socket = null;
            }
        }
    }

    public boolean isOpen() {
        // False before connect and after close(true), when no socket is held.
        return null != _socket && _socket.isOpen();
    }
}
