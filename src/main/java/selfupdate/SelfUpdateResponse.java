/*
 * Holds the server's self-update description and parses it from a JSON string. Only keys that are
 * present are copied, so an absent key leaves a null string or a priority of 0. The checksum field
 * is read from the "md5" key.
 */
package selfupdate;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfUpdateResponse {

    //keys
    private static final String UPDATE_URL_KEY = "update_url";
    private static final String PRIORITY_KEY = "priority";
    private static final String SERVER_VERSION_KEY = "software_version";
    /**
     * SelfUpdateManager stores the value under this key and later compares it with an MD5 digest
     * of the downloaded file.
     */
    private static final String SHA_256_KEY = "md5";

    private String updateUrl;
    private int priority;
    private String serverVersion;
    private String sha256;

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * On a JSONException this still returns the object, not null, with whatever fields were set
     * before the failure. For example, if priority is the string "high", updateUrl is set but
     * priority, serverVersion and sha256 stay unset.
     */
    public static SelfUpdateResponse fromJsonString(String string) {
        SelfUpdateResponse updateResponse = new SelfUpdateResponse();
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has(UPDATE_URL_KEY)) {
                updateResponse.setUpdateUrl(jsonObject.getString(UPDATE_URL_KEY));
            }
            if (jsonObject.has(PRIORITY_KEY)) {
                updateResponse.setPriority(jsonObject.getInt(PRIORITY_KEY));
            }
            if (jsonObject.has(SERVER_VERSION_KEY)) {
                updateResponse.setServerVersion(jsonObject.getString(SERVER_VERSION_KEY));
            }
            if (jsonObject.has(SHA_256_KEY)) {
                updateResponse.setSha256(jsonObject.getString(SHA_256_KEY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateResponse;
    }
}
