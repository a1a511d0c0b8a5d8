package com.zenvotix.rawady.zenvotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

    /** The phone's media store: each inserted image is a file with its columns. */
    public static class Gallery extends ContentProvider {
        /**
         * rows and files are parallel lists indexed by the number that insert appends to the Uri.
         * They are static, so a test must clear them before use.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied so that later changes by the caller don't alter the recorded
            // row.
            rows.add(new ContentValues(values));
            try {
                files.add(File.createTempFile("gallery", ".jpg"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // The first insert returns uri/0, for example, and update and openFile parse the 0
            // back out as the list index.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Merges into the recorded row, so the test sees each column's last written value,
            // such as IS_PENDING after the final update.
            rows.get(Integer.parseInt(uri.getLastPathSegment())).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the row's temp file in the requested mode, so bytes the app writes can later
            // be read back and compared.
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * A nine-byte array serves as the image. DATA wraps its base64 form, without line breaks, in a
     * data URI.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
    private static final String DATA = "data:image/jpeg;base64," + Base64.encodeToString(IMAGE, Base64.NO_WRAP);

    private static long answers(AppHarness app, String key) {
        // Counts the callbackFromNative answers for one key, to check that each call is answered
        // exactly once.
        return app.loaded().stream().filter(u -> u.startsWith("javascript:window.callbackFromNative('" + key + "'")).count();
    }

    @Test
    public void downloadSavesTheScoreCardToTheGallery() throws Exception {
        // The lists are cleared before the provider is registered, because earlier tests in the
        // process may have filled them.
        Gallery.rows.clear();
        Gallery.files.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");

        app.call("scorecard", "{\"type\":\"D\",\"data\":\"" + DATA + "\"}", "save");
        assertEquals("true", app.answer("save"));
        assertEquals(1, answers(app, "save"));
        assertEquals(1, Gallery.rows.size());
        // The row must be in Pictures/Zenvotix, no longer pending and named scorecard_..., and its
        // file must hold exactly the decoded bytes.
        assertEquals("Pictures/Zenvotix", Gallery.rows.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) Gallery.rows.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(Gallery.rows.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("scorecard_"));
        assertArrayEquals(IMAGE, Files.readAllBytes(Gallery.files.get(0).toPath()));
    }

    @Test
    public void instagramAndFacebookGetTheScoreCardThroughTheFileProvider() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");

        // Each pair is a type letter and the package the share intent must target.
        for (String[] target : new String[][]{{"I", "com.instagram.android"}, {"F", "com.facebook.katana"}}) {
            app.call("scorecard", "{\"type\":\"" + target[0] + "\",\"data\":\"" + DATA + "\"}", "share" + target[0]);
            assertEquals("true", app.answer("share" + target[0]));
            Intent share = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(target[1], share.getPackage());
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared Uri must belong to the app's FileProvider authority and open to the same
            // bytes.
            assertEquals("com.zenvotix.rawady.zenvotix.provider", stream.getAuthority());
            try (java.io.InputStream in = app.activity.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(IMAGE, in.readAllBytes());
            }
        }
        // Only the last score card is kept in the cache.
        assertEquals(1, app.activity.getExternalCacheDir().listFiles().length);
    }

    @Test
    public void aScoreCardThatCannotBeWrittenIsAnsweredOnceAndNotShared() throws Exception {
        AppHarness app = AppHarness.startUntilPageLoaded();
        app.call("close_intro", "{\"user_idx\":0}", "intro");
        // The cache can't hold the file: a plain file stands where its folder should be.
        File cache = app.activity.getExternalCacheDir();
        // Empties and removes the cache folder, then writes a one-byte file at its path, so no
        // file can be created under it.
        for (File f : cache.listFiles()) f.delete();
        cache.delete();
        Files.write(cache.toPath(), new byte[]{1});
        try {
            app.call("scorecard", "{\"type\":\"I\",\"data\":\"" + DATA + "\"}", "broken");
            assertEquals("false", app.answer("broken"));
            assertEquals(1, answers(app, "broken"));
            assertNull(shadowOf(app.activity).getNextStartedActivity());
        } finally {
            // Runs even if an assertion fails, restoring the folder so later tests have a cache.
            cache.delete();
            cache.mkdirs();
        }

        // A data value without the data: prefix must also be answered false, and only once.
        app.call("scorecard", "{\"type\":\"I\",\"data\":\"image/jpeg\"}", "notData");
        assertEquals("false", app.answer("notData"));
        assertEquals(1, answers(app, "notData"));
    }
}
