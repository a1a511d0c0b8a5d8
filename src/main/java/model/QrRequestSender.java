package model;

import org.json.JSONObject;

import app.core.JsonUtils;

/**
 * The page's QR scan request: its type ("ri" by default, or "sss") and the texts the scanner
 * shows (qr_info's title, desc and errorMessage).
 */
public class QrRequestSender {
    public String type = "ri";
    public String title = "";
    public String desc = "";
    public String errorMessage = "";

    public void send(String type, JSONObject qrInfo) {
        this.type = type;
        title = JsonUtils.getString(qrInfo, "title");
        desc = JsonUtils.getString(qrInfo, "desc");
        errorMessage = JsonUtils.getString(qrInfo, "errorMessage");
    }
}
