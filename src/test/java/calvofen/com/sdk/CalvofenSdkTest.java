/*
 * Robolectric tests that run a real CalvofenSdk against a ConferenceServer started fresh for each
 * test. The test class subscribes to the SDK's bus and records what it receives, so checks combine
 * promise values, recorded events and the server's login list. await and waitFor turn the
 * asynchronous results into values that can be asserted on. tearDown closes the socket,
 * unregisters subscribers and stops the server, so one test's connection does not reach the next.
 */
package calvofen.com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.android.media.MediaStream;

import eu.codlab.simplepromise.Promise;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.VideoRenderer;

import calvofen.com.sdk.core.services.ConferenceService;
import calvofen.com.sdk.core.services.MediaService;
import calvofen.com.sdk.events.success.GetUploadTokenEvent;
import calvofen.com.sdk.events.success.SocketStateChangeEvent;
import calvofen.com.sdk.json.Event;
import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.server.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class CalvofenSdkTest {
    static final UserInfo USER = new UserInfo("Ada", "ada", null);

    /**
     * Copy-on-write because deliveries may overlap with the test thread streaming over the list.
     */
    private final List<Object> _events = new CopyOnWriteArrayList<>();
    private ConferenceServer _server;
    private CalvofenSdk _sdk;

    @Before
    public void setUp() throws Exception {
        _server = new ConferenceServer().start();
    }

    @After
    public void tearDown() throws Exception {
        if (null != _sdk) {
            _sdk.closeSocket();
            // The SDK is unregistered as its own subscriber too, not only the test.
            _sdk.unregister(_sdk);
            _sdk.unregister(this);
        }
        _server.stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        // State events are kept as their state strings so tests can look for "CLOSED" with
        // contains; everything else is kept as is.
        _events.add(event instanceof SocketStateChangeEvent ? ((SocketStateChangeEvent) event).getState() : event);
    }

    // Idles the main looper, where promise and EventBus MAIN callbacks run, until done.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, before the final assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static Object await(Promise<Boolean> promise) throws InterruptedException {
        final Object[] out = new Object[1];
        // Whichever of value or error comes first fills the slot; a promise that resolves null
        // keeps waiting until waitFor gives up.
        promise.then((value, solver) -> out[0] = value);
        promise.error(error -> out[0] = error);
        waitFor(() -> null != out[0]);
        return out[0];
    }

    private void create(String password) {
        // Debug is on, so HTTP bodies are logged.
        _sdk = new CalvofenSdk(RuntimeEnvironment.getApplication(), ConferenceServer.APP_ID, password, USER, true);
        _sdk.register(RuntimeEnvironment.getApplication(), this);
    }

    private void logIn() throws InterruptedException {
        create(ConferenceServer.PASSWORD);
        assertEquals(true, await(_sdk.logUserWithChain(USER)));
    }

    private void received(String type) throws InterruptedException {
        waitFor(() -> _events.stream().anyMatch(e -> e instanceof Event && type.equals(((Event) e).getType())));
    }

    @Test
    public void logInResolvesTrueOnceTheSocketOpens() throws Exception {
        create(ConferenceServer.PASSWORD);
        // Both log-ins start before either settles yet produce one server login, and a third
        // log-in after success adds none.
        Promise<Boolean> first = _sdk.logUserWithChain(USER);
        Promise<Boolean> second = _sdk.logCurrentlySelectedUserWithChain();
        assertEquals(true, await(first));
        assertEquals(true, await(second));
        assertTrue(_sdk.isSocketOpen());
        assertEquals(1, _server.logins.size());
        assertEquals(true, await(_sdk.logCurrentlySelectedUserWithChain()));
        assertEquals(1, _server.logins.size());
    }

    @Test
    public void wrongPasswordRejectsAndReportsClosed() throws Exception {
        create("wrong");
        // The failed log-in rejects with an exception, and the socket later reports CLOSED.
        assertTrue(await(_sdk.logUserWithChain(USER)) instanceof Exception);
        waitFor(() -> _events.contains("CLOSED"));
        assertFalse(_sdk.isSocketOpen());
    }

    @Test
    public void socketThatCannotConnectResolvesFalse() throws Exception {
        // Nothing listens on loopback port 1, so the socket cannot connect and the log-in resolves
        // false rather than rejecting.
        System.setProperty("calvofen.socket_url", "ws://127.0.0.1:1/socket");
        create(ConferenceServer.PASSWORD);
        assertEquals(false, await(_sdk.logUserWithChain(USER)));
    }

    @Test
    public void resetAsksTheRefreshCallableForTheNextToken() throws Exception {
        final AtomicInteger refreshed = new AtomicInteger();
        // External token route: a server-issued token plus a Callable that counts each refresh.
        _sdk = new CalvofenSdk(RuntimeEnvironment.getApplication(), _server.issueToken(), () -> {
            refreshed.incrementAndGet();
            return _server.issueToken();
        }, USER, false);
        assertEquals(true, await(_sdk.logUserWithChain(USER)));
        // The given token is enough the first time, so the Callable is not called.
        assertEquals(0, refreshed.get());
        _sdk.closeSocket();
        _sdk.resetCalvofenHttp();
        // After the reset, the next log-in asks the Callable once, and the server records a
        // different login.
        assertEquals(true, await(_sdk.logUserWithChain(USER)));
        assertEquals(1, refreshed.get());
        assertNotEquals(_server.logins.get(0), _server.logins.get(1));
    }

    @Test
    public void closeSocketAndLogoutCloseTheSocket() throws Exception {
        logIn();
        _sdk.closeSocket();
        assertFalse(_sdk.isSocketOpen());
        // The SDK can log in again after closeSocket; logout then resolves true and leaves the
        // socket closed.
        assertEquals(true, await(_sdk.logUserWithChain(USER)));
        assertEquals(true, await(_sdk.logout()));
        assertFalse(_sdk.isSocketOpen());
    }

    @Test
    public void decodeGivesTheEventOrNull() throws Exception {
        create(ConferenceServer.PASSWORD);
        assertEquals("Hello", _sdk.decode("{\"type\":\"Hello\",\"extra\":1}").getType());
        // Extra keys are ignored, and non-JSON text gives null rather than an exception.
        assertNull(_sdk.decode("not json"));
    }

    @Test
    public void registeredSubscriberGetsEventsUntilUnregistered() throws Exception {
        create(ConferenceServer.PASSWORD);
        _sdk.getEventBus().post(new Event("One"));
        _sdk.unregister(this);
        _sdk.getEventBus().post(new Event("Two"));
        // Only the event posted before unregister was recorded.
        assertEquals(1, _events.size());
        assertEquals("One", ((Event) _events.get(0)).getType());
        // register answers false for an object without a @Subscribe method.
        assertFalse(_sdk.register(RuntimeEnvironment.getApplication(), new Event("None")));
    }

    @Test
    public void servicesAreFoundByType() throws Exception {
        create(ConferenceServer.PASSWORD);
        assertTrue(_sdk.getConferenceService() instanceof ConferenceService);
        assertNotNull(_sdk.getMediaService());
        // An initServices override that adds nothing leaves each type lookup null.
        CalvofenSdk bare = new CalvofenSdk(RuntimeEnvironment.getApplication(), "id", "pw", USER, false) {
            @Override
            protected void initServices() {
            }
        };
        assertNull(bare.getAudioService());
        // tearDown only handles _sdk, so this extra instance unregisters itself here.
        bare.unregister(bare);
    }

    @Test
    public void sentEventComesBackThroughTheJoinedConference() throws Exception {
        logIn();
        // Before any join, the broadcast names no conference and resolves false.
        assertEquals(false, await(_sdk.getConferenceService().sendBroadcastMessage("early")));
        assertEquals(true, await(_sdk.onCreationSuccess("conf-1")));
        // Once onCreationSuccess has resolved true, a sent Event comes back over the socket,
        // decoded by type.
        _sdk.send(new Event("Wave"));
        received("Wave");
    }

    @Test
    public void reminderReachesTheParticipantsSocket() throws Exception {
        logIn();
        // The reminder to the logged-in user's own external id comes back on its socket as a
        // ConferenceReminder event.
        _sdk.sendConferenceReminder(Arrays.asList("ada"));
        received("ConferenceReminder");
    }

    @Test
    public void uploadTokenIsPostedAndNewEachTime() throws Exception {
        logIn();
        _sdk.getUploadToken();
        _sdk.getUploadToken();
        // Two calls give two events, and their tokens must differ.
        waitFor(() -> 2 == tokens().size());
        List<String> tokens = tokens();
        assertNotNull(tokens.get(0));
        assertNotEquals(tokens.get(0), tokens.get(1));
    }

    private List<String> tokens() {
        return _events.stream().filter(e -> e instanceof GetUploadTokenEvent)
                .map(e -> ((GetUploadTokenEvent) e).getUploadToken()).toList();
    }

    @Test
    public void resetServicesForgetsTheConference() throws Exception {
        logIn();
        assertEquals(true, await(_sdk.onCreationSuccess("conf-2")));
        // resetServices forgets conf-2, so the next broadcast resolves false.
        _sdk.resetServices();
        assertEquals(false, await(_sdk.getConferenceService().sendBroadcastMessage("late")));
    }

    @Test
    public void mediaServiceHoldsMediaUntilReleased() throws Exception {
        create(ConferenceServer.PASSWORD);
        MediaService media = _sdk.getMediaService();
        MediaStream stream = new MediaStream();
        VideoRenderer.Callbacks renderer = new VideoRenderer.Callbacks() {
        };
        // Creating media for the user sets hasMedia and provides an EGL context and local stats
        // for that id; attaching and detaching the stream both report true.
        media.createMedia(RuntimeEnvironment.getApplication(), "ada", null, true, true);
        assertTrue(media.hasMedia());
        assertNotNull(media.getEglContext());
        assertNotNull(media.getLocalStats("ada"));
        assertTrue(media.attachMediaStream(stream, renderer));
        assertTrue(media.unAttachMediaStream(stream, renderer));
        // After release, the context is null and attaching reports false.
        media.releaseMedia();
        assertFalse(media.hasMedia());
        assertNull(media.getEglContext());
        assertFalse(media.attachMediaStream(stream, renderer));
    }
}
