package model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * A store from the store list: its id and position, and the JSON it came from, which is what
 * the page is sent.
 */
public class StoreInfo {
    public int id;
    public double latitude;
    public double longitude;
    public JSONObject json;

    public void parse(JSONObject json) {
        this.json = json;
        id = JsonUtils.getInt(json, "id");
        latitude = JsonUtils.getDouble(json, "latitude");
        longitude = JsonUtils.getDouble(json, "longitude");
    }
}
