/*
 * Jackson sets the field from the "upload_token" key; if the key is absent, the getter gives null.
 */
package calvofen.com.sdk.events.success;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetUploadTokenEvent {
    @JsonProperty("upload_token")
    private String _upload_token;

    public String getUploadToken() {
        return _upload_token;
    }
}
