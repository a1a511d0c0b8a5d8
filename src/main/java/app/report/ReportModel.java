/*
 * Holds one row of the report table and turns it into the JSON object that ErrorReporter joins
 * into the array it sends. Column values are copied by name from the cursor's current row, so the
 * cursor must already be positioned, as getPending does with moveToNext.
 */
package app.report;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceUtils;
import app.util.Logger;

/**
 * Model class for a reporting info.
 */
public class ReportModel
{
    public int id;
    public int status;
    public String type;
    public String owner;
    public String srcPos;
    public String name;
    public String message;
    public String data;
    public int datetime;


    public ReportModel(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        owner = cursor.getString(cursor.getColumnIndex("owner"));
        srcPos = cursor.getString(cursor.getColumnIndex("srcpos"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        data = cursor.getString(cursor.getColumnIndex("data"));
        datetime = cursor.getInt(cursor.getColumnIndex("datetime"));
    }

    /**
     * Maps the stored type to a numeric category: crash gives 3, exception gives 2, and any other
     * text gives 1.
     */
    private int categoryCode(String type)
    {
        if (type.equals("crash")) {
            return 3;
        } else if (type.equals("exception")) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Turns the status number into the label sent in the JSON; any value other than 0, 1 or 2
     * gives Unknown.
     */
    private String statusLabel(int status)
    {
        switch (status)
        {
            case 0:
                return "Not send";
            case 1:
                return "Sending";
            case 2:
                return "Sent";
            default:
                return "Unknown";
        }
    }

    public String toJson(int systemId, String appVersion, int devIdx)
    {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("systemID", systemId);
            jobj.put("systemDetail", "Android");
            jobj.put("category", categoryCode(this.type));
            // A null or empty owner or srcPos is sent as an empty string, while name, message and
            // data go in unchanged, and org.json leaves out a key whose value is null.
            jobj.put("owner", DeviceUtils.isNullOrEmpty(this.owner) ? "" : this.owner);
            jobj.put("srcPos", DeviceUtils.isNullOrEmpty(this.srcPos) ? "" : this.srcPos);
            jobj.put("name", this.name);
            jobj.put("version", appVersion);
            jobj.put("dev_idx", devIdx);
            jobj.put("message", this.message);
            jobj.put("data", this.data);
            jobj.put("date", this.datetime);
            jobj.put("status", statusLabel(this.status));
        } catch (JSONException ex) {
            // If a put fails, the error is logged and the fields added before it are still
            // returned.
            Logger.error(ex.toString());
        }

        return jobj.toString();
    }

    @Override
    public String toString()
    {
        return "ReportModel - ID:" + id + ", Status:" + status + ", Type:" + type
                + ", Owner:" + owner + ", SrcPos:" + srcPos + ", Name:" + name + ", Message:" + message
                + ", Data:" + data + ", Datetime:" + datetime;
    }
}
