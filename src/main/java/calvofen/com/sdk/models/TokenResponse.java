/*
 * Holds one access token, made either by Jackson from the "access_token" key, with other keys
 * ignored, or directly around an external token string.
 */
package calvofen.com.sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {
    private final String _access_token;

    @JsonCreator
    public TokenResponse(@JsonProperty("access_token") String access_token) {
        _access_token = access_token;
    }

    public String getAccessToken() {
        return _access_token;
    }
}
