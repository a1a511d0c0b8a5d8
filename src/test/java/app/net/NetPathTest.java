/*
 * Drives NetManager against StandInServer and the report store. Each network test signs in through
 * the page's bridge calls and submits request objects with a Replies handler. It runs the app with
 * AppHarness.await until the expected number of replies has arrived, then checks the reply codes,
 * the values each request parsed and what the server recorded. The last test stores an exception
 * report and waits for the next app start to send it and change its stored status.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.zenvotix.rawady.zenvotix.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.BadgeCountRequest;
import api.FriendAddRequest;
import api.UploadRequest;
import api.UserActivityRequest;
import app.report.ErrorReporter;
import app.report.ReportDatabase;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetPathTest {

    /** The replies NetManager hands a caller's Handler, in order. */
    private static class Replies extends Handler {
        /**
         * Filled on the main looper, which AppHarness.step idles, so the test thread reads it
         * between steps.
         */
        final List<Message> messages = new ArrayList<>();

        Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) stores a copy because the Looper recycles the delivered Message
            // once handleMessage returns, which would clear what in a stored original.
            messages.add(Message.obtain(msg));
        }
    }

    private static AppHarness loggedIn() {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        // A user signed in by an earlier test in this process signs out first, as the page does.
        app.call("done_logout", "{}", "logout");
        // Counted before login so the wait below needs a registration made by this login, not one
        // the server had already recorded.
        long registered = count("reg_device");
        app.call("login", "{\"user_info\":{\"user_idx\":4711,\"phone\":\"010-1234-5678\"},\"encKey\":\"key4711\",\"timeDiff\":0}", "login");
        // Logged in once the push token is registered with the auth code.
        assertTrue(app.await(() -> count("reg_device") > registered, 10000));
        return app;
    }

    /** The requests the server got for this api so far. */
    private static long count(String api) {
        return StandInServer.requests().stream().filter(r -> api.equals(r.get("api"))).count();
    }

    @Test
    public void repliesReachTheirHandlerWithTheParsedValues() {
        AppHarness app = loggedIn();
        Replies replies = new Replies();

        // A form request: the friend list goes out encoded, the server's sync date comes back.
        FriendAddRequest friends = new FriendAddRequest(app.activity, 4711,
                "[{\"name\":\"Kim\",\"phone\":\"01011112222\"},{\"name\":\"Lee\",\"phone\":\"01033334444\"}]");
        NetManager.getInstance().submit(friends, replies);
        assertTrue(app.await(() -> replies.messages.size() == 1, 10000));
        // Each wait finishes before the next submit, so replies sit in submission order; the
        // friend request's reply must carry what 10007.
        assertEquals(10007, replies.messages.get(0).what);
        assertTrue(friends.isFinished());
        // The raw response is the failure message; the server must have stored each submitted
        // phone number mapped to its name for user 4711.
        assertEquals(friends.response, "Kim", StandInServer.friends("4711").get("01011112222"));
        assertEquals("Lee", StandInServer.friends("4711").get("01033334444"));
        // The parsed lastPbSyncDate has to equal the quoted value in the raw reply, and must not
        // be empty.
        assertTrue(friends.response, friends.response.contains("\"last_pb_sync_date\":\"" + friends.lastPbSyncDate + "\""));
        assertFalse(friends.lastPbSyncDate.isEmpty());

        // A multipart upload: the file arrives as written, the reply's result is parsed.
        byte[] photo = "\u00ff\u00d8 photo bytes \r\n end".getBytes(StandardCharsets.ISO_8859_1);
        UploadRequest upload = new UploadRequest(app.activity, "cb1");
        upload.addByteFile(photo, "uploadfile[]", "photo.jpg");
        NetManager.getInstance().submit(upload, replies);
        assertTrue(app.await(() -> replies.messages.size() == 2, 10000));
        assertEquals(10003, replies.messages.get(1).what);
        assertTrue(upload.response, upload.success);
        StandInServer.Upload received = StandInServer.uploads().get(StandInServer.uploads().size() - 1);
        assertEquals("photo.jpg", received.fileName);
        assertArrayEquals(photo, received.data);
    }

    @Test
    public void formAndMultipartValuesArriveAsWritten() {
        AppHarness app = loggedIn();
        Replies replies = new Replies();
        // The memo mixes characters that have meaning in form encoding (&, =, +, %) with a
        // non-ASCII character, so missing or doubled escaping changes the value the server reads.
        String memo = "Kim & Lee = 1+1 100% \uae40";
        UserActivityRequest activity = new UserActivityRequest(app.activity, 4711);
        activity.addParam("memo", memo);
        NetManager.getInstance().submit(activity, replies);
        UploadRequest upload = new UploadRequest(app.activity, "cb2");
        upload.addParam("memo", memo);
        upload.addByteFile(new byte[] {1, 2}, "uploadfile[]", "a.jpg");
        NetManager.getInstance().submit(upload, replies);
        assertTrue(app.await(() -> replies.messages.size() == 2, 10000));
        assertEquals(memo, sent("save_user_activity").get("memo"));
        assertEquals(memo, sent("upload").get("memo"));
    }

    /** The fields of the last request the server got for this api. */
    private static Map<String, String> sent(String api) {
        // Keeps only this api's requests and returns the last; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        List<Map<String, String>> all = StandInServer.requests();
        all.removeIf(r -> !api.equals(r.get("api")));
        return all.get(all.size() - 1);
    }

    @Test
    public void aRefusedRequestReachesItsHandlerAsAFailure() {
        AppHarness app = loggedIn();
        Replies replies = new Replies();
        // Stopped before the submit so the connection is refused; the next test's AppHarness.start
        // calls StandInServer.start again.
        StandInServer.stop();

        BadgeCountRequest badge = new BadgeCountRequest(app.activity, 4711);
        NetManager.getInstance().submit(badge, replies);
        assertTrue(app.await(() -> replies.messages.size() == 1, 15000));
        assertEquals(10005, replies.messages.get(0).what);
        // A failed request stays unfinished, and its badge field stays null since no reply was
        // parsed.
        assertFalse(badge.isFinished());
        // Connection refused: neither an unknown host, an IO error by name, nor a missing page.
        assertEquals(109, badge.getErrorCode());
        assertNull(badge.badge);
    }

    @Test
    public void aReportedExceptionIsStoredAndSentAtTheNextStart() {
        ErrorReporter.getInstance().reportException(new IllegalStateException("report me"));
        // Reported with no app started in this test, the report is already stored with status 0.
        assertEquals("0", status("report me"));

        AppHarness app = AppHarness.startUntilPageLoaded();
        // After the start the server must receive a report with this message, carrying the
        // exception's class name and category 2, and the stored status then moves to 2.
        assertTrue(app.await(() -> StandInServer.reports().stream()
                .anyMatch(r -> "report me".equals(string(r, "message"))), 10000));
        JsonObject report = StandInServer.reports().stream()
                .filter(r -> "report me".equals(string(r, "message"))).findFirst().get();
        assertEquals("java.lang.IllegalStateException", string(report, "name"));
        assertEquals(2, report.get("category").getAsInt());
        assertTrue(app.await(() -> "2".equals(status("report me")), 10000));
    }

    private static String string(JsonObject o, String key) {
        // Returns null for a missing key so the equals checks above fail instead of throwing.
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    /** The status column of the stored report with this message. */
    private static String status(String message) {
        ReportDatabase db = new ReportDatabase(RuntimeEnvironment.getApplication());
        // The message is bound as a query argument, try-with-resources closes the cursor, and null
        // is returned when no row matches.
        try (Cursor c = db.getReadableDatabase().rawQuery("select status from report where message = ?", new String[] {message})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
