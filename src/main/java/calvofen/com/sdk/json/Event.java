/*
 * JSON event keyed by its "type" field. Unknown keys are ignored, so {"type":"Hello","extra":1}
 * still decodes, with type Hello.
 */
package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
    public static final String TAG = "Event";

    @JsonProperty("type")
    private final String _type;

    @JsonCreator
    public Event(@JsonProperty("type") String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }
}
