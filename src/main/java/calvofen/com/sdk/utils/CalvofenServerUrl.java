/*
 * Each getter reads its property afresh, so a value set later, as the test does for the socket
 * URL, applies at the next read. Unset properties fall back to built-in defaults, and a
 * non-numeric port makes parseInt throw.
 */
package calvofen.com.sdk.utils;

import calvofen.com.sdk.core.CalvofenSdkTemplate;

// The system properties calvofen.server_url, calvofen.server_port and calvofen.socket_url point
// the SDK at another server.
public class CalvofenServerUrl {
    private final CalvofenSdkTemplate _sdk;

    public CalvofenServerUrl(CalvofenSdkTemplate sdk) {
        _sdk = sdk;
    }

    public String getServerUrl() {
        return System.getProperty("calvofen.server_url", "https://api.calvofen.com");
    }

    public int getServerPort() {
        return Integer.parseInt(System.getProperty("calvofen.server_port", "443"));
    }

    public String getSocketUrl() {
        return System.getProperty("calvofen.socket_url", "wss://session.calvofen.com/socket");
    }
}
