/*
 * Keeps error reports in one SQLite table named report, where each row's status moves from 0 when
 * saved, to 1 once ErrorReporter puts it in a submitted request, to 2 after the server accepts it.
 * ErrorReporter.sendReports calls deleteSent before getPending, so a row confirmed as sent is only
 * removed on the next send pass.
 */
package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * {@link android.database.sqlite.SQLiteOpenHelper} class for the `report` database.
 * Status values: 0 = not sent, 1 = sending, 2 = sent.
 */
public class ReportDatabase extends SQLiteOpenHelper
{
    public ReportDatabase(Context context)
    {
        // Raising this version number runs onUpgrade, which drops the table, so every stored
        // report is lost.
        super(context, "__report__.db", null, 4);
    }

    public void deleteSent()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("report", "status=?", new String[] { String.valueOf(2) });
    }

    public long saveReport(String type, String owner, String srcPos, String name, String message, String data)
    {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("status", 0);
        cv.put("owner", owner);
        cv.put("srcpos", srcPos);
        cv.put("name", name);
        cv.put("message", message);
        cv.put("data", data);
        // The time is stored as whole seconds since the epoch, to fit the integer datetime column.
        cv.put("datetime", (int)(System.currentTimeMillis() / 1000));

        return db.insert("report", null, cv);
    }

    public ArrayList<ReportModel> getPending(boolean incSending)
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ReportModel> result = new ArrayList<ReportModel>();

        String where;
        String[] whereArgs;
        // Including status 1 lets a resend pick up rows whose earlier request never got a
        // successful reply, since those rows stay at 1.
        if (incSending) {
            where = "status in (?,?)";
            whereArgs = new String[] { String.valueOf(0), String.valueOf(1) };
        } else {
            where = "status=?";
            whereArgs = new String[] { String.valueOf(0) };
        }

        Cursor cursor = db.query("report", null, where, whereArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(new ReportModel(cursor));
            }
            cursor.close();
        }
        return result;
    }

    public void updateStatus(int id, int status)
    {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // The id is matched against the autoincrement _id column, so at most one row changes, and
        // none if the id is unknown.
        db.update("report", cv, "_id=?", new String[] { String.valueOf(id) });
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String query = "create table report (\n" +
                "_id integer primary key autoincrement,\n" +
                "status integer,\n" +
                "type text,\n" +
                "owner text,\n" +
                "srcpos text,\n" +
                "name text,\n" +
                "message text,\n" +
                "data text,\n" +
                "datetime integer);";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // No migration is done: the old table and its rows are discarded and the table is
        // recreated empty.
        db.execSQL("drop table if exists report");
        onCreate(db);
    }
}
