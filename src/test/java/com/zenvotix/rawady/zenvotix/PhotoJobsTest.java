/*
 * Checks photo picking and upload from the page. An album pick or a camera shot comes back to the
 * app as an activity result, and the page gets a list of thumbnails under the first call's key.
 * photo_upload_complete, called while the picker is still open, answers once the files have
 * reached StandInServer. The photos are real JPEGs with an EXIF orientation tag, and a sideways
 * photo must arrive rotated upright. Further cases cover a shot that cannot be decoded, a server
 * that cannot be reached and a refused permission, each giving the page a result it can parse.
 */
package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    /**
     * Starts the app signed out, closes the intro and logs in user 7 before any photo call is
     * made.
     */
    private static AppHarness signedIn() {
        // A new process: nobody is signed in yet.
        app.core.AppConfig.loggedIn = false;
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        app.call("login", "{\"autoLogin\":0,\"encKey\":\"k3y\",\"timeDiff\":0,"
                + "\"user_info\":{\"user_idx\":7,\"phone\":\"010-1234-5678\"}}", "login");
        return app;
    }

    /** A small JPEG 40 wide and 20 high, its left half red; orientation is its EXIF tag. */
    private static void writePhoto(File file, int orientation) throws Exception {
        // The 20 left columns are red and the 20 right columns blue; with ROTATE_90 the red half
        // ends up on top once the photo is turned upright.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is written after compressing, so the pixels stay in the 40 by 20 layout and only
        // the tag marks the photo as turned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Test
    public void albumPhotosGoBackAsThumbnailsAndUpRotatedToTheServer() throws Exception {
        AppHarness app = signedIn();
        shadowOf(app.activity).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // The upload count is taken first, so the checks below look only at the new entries.
        int before = StandInServer.uploads().size();
        app.call("photo_upload", "{\"type\":1,\"multiple\":true,\"limit\":2,\"tw\":100,\"th\":120}", "pick");
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        // The album is started for a result with code 8957.
        assertEquals(8957, pick.requestCode);
        // The page asks for the upload's result while the album is open.
        app.call("photo_upload_complete", "{}", "done");

        File upright = new File(app.activity.getCacheDir(), "upright.jpg");
        File turned = new File(app.activity.getCacheDir(), "turned.jpg");
        writePhoto(upright, ExifInterface.ORIENTATION_NORMAL);
        writePhoto(turned, ExifInterface.ORIENTATION_ROTATE_90);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(upright));
        uris.add(Uri.fromFile(turned));
        // The picked photos come back as a list of file URIs under intent_path, upright first.
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", uris));

        // Waits up to ten seconds for the answer under pick.
        assertTrue(app.await(() -> app.answer("pick") != null, 10000));
        JSONArray thumbs = new JSONArray(app.answer("pick"));
        assertEquals(2, thumbs.length());
        // Each thumbnail is a data URL holding a base64 JPEG.
        assertTrue(thumbs.getJSONObject(0).getString("thumbData").startsWith("data:image/jpeg;base64,"));

        assertTrue(app.await(() -> app.answer("done") != null, 10000));
        JSONObject done = new JSONObject(app.answer("done"));
        assertTrue(done.toString(), done.getBoolean("result"));
        assertEquals(2, done.getJSONObject("data").getJSONArray("files").length());
        // Both files are in the result and both reached the server, in the order they were picked.
        assertEquals(before + 2, StandInServer.uploads().size());
        StandInServer.Upload first = StandInServer.uploads().get(before);
        StandInServer.Upload second = StandInServer.uploads().get(before + 1);
        // The tw value of 100 from the page call arrives as a form field of the upload.
        assertEquals("100", first.fields.get("tw"));
        // The uploaded file name equals the orgName the page got with the first thumbnail.
        assertEquals(thumbs.getJSONObject(0).getString("orgName"), first.fileName);
        Bitmap plain = BitmapFactory.decodeByteArray(first.data, 0, first.data.length);
        Bitmap rotated = BitmapFactory.decodeByteArray(second.data, 0, second.data.length);
        // The upright photo keeps its width of 40 pixels.
        assertEquals(40, plain.getWidth());
        // The photo taken sideways goes up standing: 20 wide, 40 high, red on top.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // Pixel (10, 5) lies in the top half of the 20 by 40 image; red above 200 there shows the
        // red half was turned to the top.
        assertTrue(Color.red(rotated.getPixel(10, 5)) > 200);
    }

    @Test
    public void cameraPhotoIsUploadedAndAFailedUploadAnswersValidJson() throws Exception {
        AppHarness app = signedIn();
        shadowOf(app.activity).grantPermissions(Manifest.permission.CAMERA);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(camera);
        // A camera activity that answers ACTION_IMAGE_CAPTURE in the default category is
        // registered, so the capture intent can resolve.
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(camera, capture);

        int before = StandInServer.uploads().size();
        app.call("photo_upload", "{\"type\":2,\"tw\":64,\"th\":64}", "cam");
        ShadowActivity.IntentForResult shot = shadowOf(app.activity).getNextStartedActivityForResult();
        // The camera is started for a result with code 8956.
        assertEquals(8956, shot.requestCode);
        app.call("photo_upload_complete", "{}", "camDone");
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app hands the camera a content URI, and the test writes the JPEG into it itself.
        assertEquals("content", output.getScheme());
        File taken = new File(app.activity.getCacheDir(), "taken.jpg");
        writePhoto(taken, ExifInterface.ORIENTATION_NORMAL);
        try (OutputStream out = app.activity.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(taken.toPath()));
        }
        // The result intent is empty, so the photo can only come from the output URI.
        shadowOf(app.activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        assertTrue(app.await(() -> app.answer("cam") != null, 10000));
        assertEquals(1, new JSONArray(app.answer("cam")).length());
        assertTrue(app.await(() -> app.answer("camDone") != null, 10000));
        assertTrue(app.answer("camDone"), new JSONObject(app.answer("camDone")).getBoolean("result"));
        assertEquals(before + 1, StandInServer.uploads().size());
        assertEquals("64", StandInServer.uploads().get(before).fields.get("tw"));

        // A shot that can't be decoded: the page gets an empty list.
        app.call("photo_upload", "{\"type\":2}", "cam3");
        shot = shadowOf(app.activity).getNextStartedActivityForResult();
        try (OutputStream out = app.activity.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Three bytes that form no image.
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(app.activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertTrue(app.await(() -> app.answer("cam3") != null, 10000));
        assertEquals("[]", app.answer("cam3"));

        // The server can't be reached: the page gets a failure it can read.
        app.call("photo_upload", "{\"type\":2}", "cam2");
        shot = shadowOf(app.activity).getNextStartedActivityForResult();
        app.call("photo_upload_complete", "{}", "cam2Done");
        output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.activity.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(taken.toPath()));
        }
        // The server is stopped only after the shot is written, and restarted in finally so that
        // later cases can upload.
        StandInServer.stop();
        try {
            shadowOf(app.activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
            assertTrue(app.await(() -> app.answer("cam2") != null, 10000));
            // The completion answer is given 20 seconds, twice the other waits.
            assertTrue(app.await(() -> app.answer("cam2Done") != null, 20000));
            JSONObject failed = new JSONObject(app.answer("cam2Done"));
            assertFalse(failed.getBoolean("result"));
            // The failure is valid JSON with result false and fail.code NETERR.
            assertEquals("NETERR", failed.getJSONObject("fail").getString("code"));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void deniedPermissionGivesThePageItsError() {
        AppHarness app = signedIn();
        // No media permission is granted in this case, so the app asks first, with request code
        // 118.
        app.call("photo_upload", "{\"type\":1}", "album");
        assertNotNull(shadowOf(app.activity).getLastRequestedPermission());
        assertEquals(118, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        app.activity.onRequestPermissionsResult(118, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        app.settle(300);
        assertTrue(app.loaded().toString(), app.answer("album") != null);
        // The answer under album carries code PERM; the loaded URLs are printed if no answer came.
        assertTrue(app.answer("album"), app.answer("album").contains("\"code\":\"PERM\""));
        // Only the permission request was started, not the album.
        shadowOf(app.activity).getNextStartedActivityForResult();
        // Each read removes one started entry, so after the first read nothing may be left.
        assertTrue(shadowOf(app.activity).getNextStartedActivityForResult() == null);
    }
}
