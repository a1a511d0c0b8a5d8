package model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * The app version info of the menu or app_version reply. Missing values (or no JSON at all) read
 * as "", so no update is offered.
 */
public class UpdateInfo {
    public String latestVersion;
    public String minimumVersion;
    public String normalMessage;
    public String forceMessage;
    public int forceLevel;

    public UpdateInfo(JSONObject json) {
        latestVersion = JsonUtils.getString(json, "latestVersion");
        minimumVersion = JsonUtils.getString(json, "minimumVersion");
        normalMessage = JsonUtils.getString(json, "normalMessage");
        forceMessage = JsonUtils.getString(json, "forceMessage");
        forceLevel = JsonUtils.getInt(json, "forceLevel");
    }
}
