/*
 * Login request body: Jackson writes the private fields under name, externalId and avatarUrl, and
 * by default writes a null avatar URL as JSON null.
 */
package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfo {
    @JsonProperty("name")
    private final String _name;
    @JsonProperty("externalId")
    private final String _external_id;
    @JsonProperty("avatarUrl")
    private final String _avatar_url;

    public UserInfo(String name, String external_id, String avatar_url) {
        _name = name;
        _external_id = external_id;
        _avatar_url = avatar_url;
    }
}
