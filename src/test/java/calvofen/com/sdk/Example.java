/*
 * Walks the SDK through login, joining a conference, sending an event and logout against the local
 * ConferenceServer, printing each awaited result. The server is started before the SDK is built
 * because start sets the calvofen.* system properties that point at it. The test registers itself
 * for events, then polls until onEvent has stored one.
 */
package calvofen.com.sdk;

import static calvofen.com.sdk.CalvofenSdkTest.USER;
import static calvofen.com.sdk.CalvofenSdkTest.await;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvofen.com.sdk.json.Event;
import calvofen.com.sdk.server.ConferenceServer;

// The README's example, against the conference server stand-in: mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Written by onEvent and polled by the test thread, so volatile keeps the write visible.
     */
    private volatile Event _received;

    @Subscribe
    public void onEvent(Event event) {
        _received = event;
    }

    @Test
    public void run() throws Exception {
        ConferenceServer server = new ConferenceServer().start();
        CalvofenSdk sdk = new CalvofenSdk(RuntimeEnvironment.getApplication(),
                ConferenceServer.APP_ID, ConferenceServer.PASSWORD, USER, false);
        sdk.register(RuntimeEnvironment.getApplication(), this);
        System.out.println("logged in: " + await(sdk.logUserWithChain(USER)));
        System.out.println("joined conference: " + await(sdk.onCreationSuccess("example")));
        sdk.send(new Event("Hello"));
        CalvofenSdkTest.waitFor(() -> null != _received);
        System.out.println("received event: " + _received.getType());
        System.out.println("logged out: " + await(sdk.logout()));
        sdk.unregister(this);
        sdk.unregister(sdk);
        server.stop();
    }
}
