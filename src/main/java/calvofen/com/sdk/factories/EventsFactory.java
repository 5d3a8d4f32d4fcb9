/*
 * Turns socket text into Event objects through one Jackson ObjectMapper, created once with the
 * class and reused by every call from every socket.
 */
package calvofen.com.sdk.factories;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import calvofen.com.sdk.json.Event;

public class EventsFactory {
    private static final ObjectMapper _mapper = new ObjectMapper();

    // Gives null, logged, when the payload isn't an Event's JSON.
    public static Event decode(String payload) {
        try {
            return _mapper.readValue(payload, Event.class);
        } catch (IOException e) {
            Log.e(Event.TAG, "failed to decode " + payload, e);
            return null;
        }
    }
}
