package model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * A club from the menu info's "clubs" list: its idx, name and position. WelcomeManager keeps them
 * by id, WelcomeClubRequest sends the id and NotificationHandler shows the name.
 */
public class NotificationPayload {
    public int id;
    public String name;
    public double latitude;
    public double longitude;

    public void parse(JSONObject json) {
        id = JsonUtils.getInt(json, "idx");
        name = JsonUtils.getString(json, "name");
        latitude = JsonUtils.getDouble(json, "latitude");
        longitude = JsonUtils.getDouble(json, "longitude");
    }
}
