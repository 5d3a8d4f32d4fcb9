/*
 * Login answer read by Jackson from "user_token" and "jwt_user_token", with extra keys ignored;
 * CalvofenHttp's interceptor sends the jwt as a Bearer header.
 */
package calvofen.com.sdk.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTokenResponse {
    @JsonProperty("user_token")
    private String _user_token;
    @JsonProperty("jwt_user_token")
    private String _jwt_user_token;

    public String getUserToken() {
        return _user_token;
    }

    public String getJwtUserToken() {
        return _jwt_user_token;
    }
}
