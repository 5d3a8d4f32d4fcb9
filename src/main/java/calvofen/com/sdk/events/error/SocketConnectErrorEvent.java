/*
 * Fieldless marker posted when the socket fails to connect.
 */
package calvofen.com.sdk.events.error;

public class SocketConnectErrorEvent {
}
