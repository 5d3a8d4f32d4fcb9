/*
 * Carries a socket state as the enum's name string, such as "OPEN" or "CLOSED".
 */
package calvofen.com.sdk.events.success;

public class SocketStateChangeEvent {
    private final String _state;

    public SocketStateChangeEvent(String state) {
        _state = state;
    }

    public String getState() {
        return _state;
    }
}
