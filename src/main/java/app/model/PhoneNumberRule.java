package app.model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * A national phone number rule: its leading digits and the allowed lengths.
 */
public class PhoneNumberRule {
    public String prefix;
    public int minLength;
    public int maxLength;

    public void parse(JSONObject json) {
        prefix = JsonUtils.getString(json, "prefix");
        minLength = JsonUtils.getInt(json, "min_ph_size");
        maxLength = JsonUtils.getInt(json, "max_ph_size");
    }
}
