/*
 * Sends a batch of reports as a JSON body and records whether the server accepted it, which
 * ErrorReporter's handler reads together with the carried report ids.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;

import app.net.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class ReportRequest extends FormRequest
{
    public long reportId;
    public ArrayList<Long> reportIds;

    public boolean success;


    public ReportRequest(Context context, String reportUrl, String body)
    {
        super();
        init(context, reportUrl, -89743589);
        setBody("application/json; charset=UTF-8", body);
    }

    @Override
    public void onResponse(String result)
    {
        Logger.debug("Result:" + result);

        try {
            JSONObject root = new JSONObject(result);
            int value = root.getInt("resultCode");
            // Only resultCode 0 counts as success; an unparsable reply is reported as an exception
            // and counts as failure.
            this.success = (value == 0);
            Logger.error("value:" + value);

        } catch (JSONException ex) {
            ErrorReporter.getInstance().reportException(ex);
            Logger.error(ex.toString());
            this.success = false;
        }
    }
}
