package model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * A message passed between the store view and the main view: the action (read in mode 1, a
 * message to the main view), the page function to call and its argument as script text.
 */
public class WebMessage {
    public String action = "";
    public String function = "";
    public String params = "";

    public void parse(int mode, JSONObject json) {
        action = mode == 1 ? JsonUtils.getString(json, "action") : "";
        function = JsonUtils.getString(json, "function");
        Object value = json == null ? null : json.opt("params");
        if (value == null) {
            params = "";
        } else if (value instanceof String) {
            params = JSONObject.quote((String) value);
        } else {
            params = value.toString();
        }
    }
}
