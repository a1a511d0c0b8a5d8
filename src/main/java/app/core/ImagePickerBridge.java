/*
 * Lets the web page pick photos from the album or camera, then sends thumbnails back to it and
 * uploads larger copies. openPicker checks permissions and calls openAlbum or openCamera, which
 * store a PickedImage under the callback ID and remember that ID as the current pick. When the
 * activity result comes back, a progress overlay is shown and a background thread loads each
 * image, rotates it by its EXIF data, and builds a base64 JPEG thumbnail plus a larger JPEG for
 * the upload. Thumbnail JSON goes to the web view on the UI thread, the request goes to
 * NetManager, and onUploadResult later forwards the server's answer. init must run first because
 * it creates the pick map.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.bridge.BitmapUtils;
import app.bridge.PermissionHelper;
import app.jsbridge.MainWebView;
import app.net.NetManager;
import app.push.handler.PushMessageHandler;
import app.report.ErrorReporter;
import app.ui.ProgressOverlay;
import app.ui.ToastHelper;
import app.util.DeviceUtils;
import app.util.ImageCompressor;
import app.util.Logger;

import api.UploadRequest;

import com.google.gson.Gson;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.model.PhotoInfo;

import picker.PickedImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerBridge {

    /**
     * Passed to NetManager.submit with each upload request.
     */
    private PushMessageHandler callback;
    /**
     * Keyed by web callback ID and created only by init, so any call that reads it before init
     * throws NullPointerException.
     */
    private HashMap<String, PickedImage> pendingPicks;
    /**
     * Only one pick is awaited at a time: the builders and delivery methods read this field, not
     * the result intent, to find the PickedImage and the web callback.
     */
    private String currentCallbackId;

    private static class PickerHolder {
        private static final ImagePickerBridge instance = new ImagePickerBridge();
    }

    public static ImagePickerBridge getInstance() {
        return PickerHolder.instance;
    }

    private ImagePickerBridge() {}

    /**
     * A null return makes the web side receive "[]".
     */
    private UploadRequest buildCameraResult(Context context, int resultCode, Intent data) {
        // A cancelled capture yields null. The photo is read from the file openCamera passed as
        // EXTRA_OUTPUT, so data is not used.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        PickedImage uploadObj = pendingPicks.get(currentCallbackId);
        if (uploadObj == null) {
            return null;
        }

        PhotoInfo photoInfo = null;

        String path = uploadObj.filePath;
        Bitmap bmpCamera = BitmapUtils.loadBitmapFromPath(context, path);
        int rotation = BitmapUtils.readExifRotationFromPath(context, path);
        // The thumbnail is bounded by the smaller requested side: tw 224 and th 300 give 224. The
        // full-size copy below is bounded by AppConfig.maxImageWidth instead.
        Bitmap thumbCamera = BitmapUtils.resizeRotateBitmap(bmpCamera, rotation, Math.min(uploadObj.thumbWidth, uploadObj.thumbHeight), true);
        if (thumbCamera == null) {
            Logger.error("path - error camera thumb file");
            return null;
        }
        byte[] bytesThumb = ImageCompressor.compressToJpeg(thumbCamera, 90);
        // NO_WRAP keeps the base64 text on one line so it can sit in the data URI below.
        String base64Img = Base64.encodeToString(bytesThumb, Base64.NO_WRAP);
        // Tagging the request with the current callback ID is how onUploadResult finds this pick
        // again.
        UploadRequest result = new UploadRequest(context, currentCallbackId);
        ArrayList<PhotoInfo> arrPhotoInfo = new ArrayList<>();
        photoInfo = new PhotoInfo();
        photoInfo.orgName = "image_" + BitmapUtils.timestamp() + ".jpg";
        photoInfo.thumbData = "data:image/jpeg;base64," + base64Img;
        photoInfo.uploaded = false;
        arrPhotoInfo.add(photoInfo);

        Bitmap resizeCamera = BitmapUtils.resizeRotateBitmap(bmpCamera, rotation, AppConfig.maxImageWidth, false);
        if (resizeCamera == null) {
            Logger.error("path - error camera resize file");
            return null;
        }
        byte[] bytesCamera = ImageCompressor.compressToJpeg(resizeCamera, 90);
        result.addByteFile(bytesCamera, "uploadfile[]", photoInfo.orgName);
        Logger.warn("---- take camera : " + photoInfo.orgName);
        Gson gson = new Gson();
        // message holds the thumbnail JSON array that the web view receives before the upload
        // starts.
        result.message = gson.toJson(arrPhotoInfo);
        Logger.error("json : " + result.message);
        // Size hints are sent only when positive; openPicker defaults both to 224.
        if (uploadObj.thumbWidth > 0) {
            result.addParam("tw", "" + uploadObj.thumbWidth);
        }
        if (uploadObj.thumbHeight > 0) {
            result.addParam("th", "" + uploadObj.thumbHeight);
        }
        return result;
    }

    /**
     * Runs on the UI thread. The web side gets the thumbnails at once; AppConfig.uploading stays
     * true until onUploadResult clears it. The overlay shown by onCameraActivityResult is hidden
     * in both branches.
     */
    private void deliverCameraResult(UploadRequest result) {
        if (result == null) {
            MainWebView.getInstance().onResult(currentCallbackId, "[]");
        } else {
            MainWebView.getInstance().onResult(currentCallbackId, result.message);
            Logger.error("photoKey : " + currentCallbackId);
            Logger.error("Size : " + result.message.length());
            Logger.error("sendImage : " + result.message);
            NetManager.getInstance().submit(result, callback);
            AppConfig.uploading = true;
        }
        ProgressOverlay.getInstance().hide();

    }

    private void onCameraResult(MainActivity activity, int resultCode, Intent data) {
        // All decoding and compression run on the calling background thread; only delivery moves
        // to the UI thread.
        UploadRequest result = buildCameraResult(activity, resultCode, data);
        try {
            activity.runOnUiThread(() -> deliverCameraResult(result));
        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    /**
     * Cancelled pick or unknown pick yields null. The chosen URIs come from the "intent_path"
     * extra; a missing list counts as zero images.
     */
    private UploadRequest buildAlbumResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        PickedImage uploadObj = pendingPicks.get(currentCallbackId);
        if (uploadObj == null) {
            return null;
        }

        UploadRequest result = new UploadRequest(context, currentCallbackId);
        ArrayList<Uri> imageUris = data.getParcelableArrayListExtra("intent_path");
        ArrayList<PhotoInfo> arrPhotoInfo = new ArrayList<>();
        PhotoInfo photoInfo = null;

        int uriSize = imageUris == null ? 0 : imageUris.size();
        long nSTime = System.currentTimeMillis();
        String timeStamp = BitmapUtils.timestamp();
        int uploadCount = 0;
        Bitmap bmpAlbum = null;
        // A null URI or a failed thumbnail skips that image entirely. A failed full-size resize
        // happens after the PhotoInfo was added, so that entry stays in the JSON without an
        // uploaded file.
        for (int i = 0; i < uriSize; i++) {
            Uri uri = imageUris.get(i);
            if (uri == null) {
                Logger.error("uri - error file");
                continue;
            }

            bmpAlbum = BitmapUtils.loadBitmap(context, uri);
            int rotation = BitmapUtils.readExifRotation(context, uri);
            Bitmap thumbAlbum = BitmapUtils.resizeRotateBitmap(bmpAlbum, rotation, Math.min(uploadObj.thumbWidth, uploadObj.thumbHeight), true);
            if (thumbAlbum == null) {
                Logger.error("path - error album thumb file");
                continue;
            }
            byte[] bytesThumb = ImageCompressor.compressToJpeg(thumbAlbum, 90);
            String base64Img = Base64.encodeToString(bytesThumb, Base64.NO_WRAP);
            photoInfo = new PhotoInfo();
            // All names share one timestamp and differ by index, for example image_<ts>_0.jpg and
            // image_<ts>_1.jpg, so they are unique within one request.
            photoInfo.orgName = "image_" + timeStamp + "_" + i + ".jpg";
            photoInfo.thumbData = "data:image/jpeg;base64," + base64Img;
            photoInfo.uploaded = false;

            // Keep only the extension dot; replace any other dots with underscores
            if (photoInfo.orgName.indexOf(".") != photoInfo.orgName.lastIndexOf(".")) {
                int last = photoInfo.orgName.lastIndexOf(".");
                int first = photoInfo.orgName.indexOf(".");
                // replaceFirst swaps one character for one, so the stored last-dot index stays
                // valid while earlier dots are replaced left to right; the loop ends when the
                // first dot is the last. Example: "image_1.5_0.jpg" becomes "image_1_5_0.jpg".
                while (last != first) {
                    photoInfo.orgName = photoInfo.orgName.replaceFirst("\\.", "_");
                    first = photoInfo.orgName.indexOf(".");
                }
            }
            arrPhotoInfo.add(photoInfo);
            Bitmap resizeAlbum = BitmapUtils.resizeRotateBitmap(bmpAlbum, rotation, AppConfig.maxImageWidth, false);
            if (resizeAlbum == null) {
                Logger.error("path - error album resize file");
                continue;
            }
            byte[] bytesAlbumRotate = ImageCompressor.compressToJpeg(resizeAlbum, 90);
            Logger.warn("uploadBytes: " + bytesAlbumRotate.length);
            result.addByteFile(bytesAlbumRotate, "uploadfile[]", photoInfo.orgName);
            uploadCount++;
        }
        long nETime = System.currentTimeMillis();
        Logger.error("time : " + (nETime - nSTime));
        // uploadCount counts attached files, so null is returned only when no image was attached
        // at all.
        if (uploadCount == 0) {
            Logger.error("--- not found file....");
            return null;
        }
        Gson gson = new Gson();
        result.message = gson.toJson(arrPhotoInfo);
        Logger.error("json : " + result.message);

        if (uploadObj.thumbWidth > 0) {
            result.addParam("tw", "" + uploadObj.thumbWidth);
        }
        if (uploadObj.thumbHeight > 0) {
            result.addParam("th", "" + uploadObj.thumbHeight);
        }
        return result;
    }

    /**
     * Same delivery as for the camera, run on the UI thread with the overlay hidden in both
     * branches.
     */
    private void deliverAlbumResult(UploadRequest result) {
        if (result == null) {
            MainWebView.getInstance().onResult(currentCallbackId, "[]");
        } else {
            MainWebView.getInstance().onResult(currentCallbackId, result.message);
            NetManager.getInstance().submit(result, callback);
            AppConfig.uploading = true;
        }
        ProgressOverlay.getInstance().hide();

    }

    private void onAlbumResult(MainActivity activity, int resultCode, Intent data) {
        UploadRequest result = buildAlbumResult(activity, resultCode, data);
        try {
            activity.runOnUiThread(() -> deliverAlbumResult(result));
        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
            Logger.error(e.toString());
        }
    }

    /**
     * Calling this again replaces the map and drops every pending pick.
     */
    public void init(PushMessageHandler callback) {
        this.callback = callback;
        this.pendingPicks = new HashMap<>();
    }

    /**
     * Reads multiple, limit, tw and th (both defaulting to 224) and type, where 1 opens the album,
     * 2 the camera, and any other value does nothing. multiple with limit 0 returns without
     * opening anything; single selection forces limit to 1. Example:
     * {"multiple":true,"limit":5,"type":1} opens the album allowing 5 photos.
     */
    public void openPicker(String callbackId, JSONObject params, MainActivity.WebListener listener) throws JSONException {
        boolean multiple = JsonUtils.getBoolean(params, "multiple");
        int limit = JsonUtils.getInt(params, "limit");
        int tw = JsonUtils.getInt(params, "tw", 224);
        int th = JsonUtils.getInt(params, "th", 224);
        int type = JsonUtils.getInt(params, "type", 1);
        if (multiple && limit == 0) {
            return;
        }
        limit = multiple ? limit : 1;
        if (type == 1) {

            // On API 23 and later, a false return from the permission helper stops here; the
            // PermissionRequest carries the same callback ID, limit and sizes.
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.PermissionRequest permissionRequest = new PermissionHelper.PermissionRequest(callbackId, limit, tw, th);
                if (!PermissionHelper.requestMediaOrStorage(permissionRequest, 118)) {
                    return;
                }
            }
            openAlbum(callbackId, limit, tw, th);

        } else if (type == 2) {
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.PermissionRequest permissionRequest = new PermissionHelper.PermissionRequest(callbackId, limit, tw, th);
                if (!PermissionHelper.requestCamera(permissionRequest, 113)) {
                    return;
                }
            }
            openCamera(callbackId, tw, th);
        }
    }

    /**
     * Changes where results are reported while the pick stays stored under its original key, so
     * onUploadResult still finds it but answers the new callback.
     */
    public void setCallbackId(String callbackId) {
        PickedImage uploadObj = pendingPicks.get(currentCallbackId);
        if (uploadObj != null) {
            uploadObj.callbackId = callbackId;
        }
    }

    /**
     * Looks the pick up by the ID stored on the request when it was built. On success it deletes
     * the camera temp file; album picks have no filePath, so nothing is deleted. A null server
     * response is replaced by a fixed NETERR JSON, and the uploading flag is cleared whatever the
     * outcome.
     */
    public void onUploadResult(final UploadRequest result) {
        PickedImage uploadObj = pendingPicks.get(result.callbackId);
        Logger.error("obj.photoData : " + result.response);

        if (result.isFinished() && result.success) {
            if (uploadObj != null) {
                if (!DeviceUtils.isNullOrEmpty(uploadObj.filePath)) {
                    File fileObj = new File(uploadObj.filePath);
                    boolean success = fileObj.delete();
                    Logger.warn("delete file - " + uploadObj.filePath + ", result: " + success);
                }
                Logger.error("width : " + uploadObj.thumbWidth + "height : " + uploadObj.thumbHeight);

            }

            ToastHelper.getInstance().showShortKey("PSN_NA_038");
        } else {
            ToastHelper.getInstance().showLongKey("PSN_NA_039");
        }

        if (uploadObj != null) {
            if (result.response != null) {
                MainWebView.getInstance().onResult(uploadObj.callbackId, result.response);
            } else {
                String json = "{\"result\":false, \"fail\":{\"code\":\"NETERR\", \"msg\":\"\"}}";
                MainWebView.getInstance().onResult(uploadObj.callbackId, json);
            }
        }

        AppConfig.uploading = false;
    }

    /**
     * The overlay is made non-cancelable and shown before the work starts, and the activity is
     * read on the calling thread so the worker thread does not need to look it up.
     */
    public void onCameraActivityResult(int resultCode, final Intent data) {
        MainActivity activity = PersonalApplication.getCurrentActivity();
        ProgressOverlay.getInstance().setCancelable(false);
        ProgressOverlay.getInstance().show("", false, true);
        new Thread(() -> onCameraResult(activity, resultCode, data)).start();
    }

    public void onAlbumActivityResult(int resultCode, final Intent data) {
        MainActivity activity = PersonalApplication.getCurrentActivity();
        ProgressOverlay.getInstance().setCancelable(false);
        ProgressOverlay.getInstance().show("", false, true);
        new Thread(() -> onAlbumResult(activity, resultCode, data)).start();
    }

    /**
     * The pick must be recorded before the picker launches, since the result handler looks it up
     * through currentCallbackId.
     */
    public void openAlbum(String callbackId, int limit, int tw, int th) {
        currentCallbackId = callbackId;
        PickedImage uploadObj = new PickedImage();
        uploadObj.thumbWidth = tw;
        uploadObj.thumbHeight = th;
        pendingPicks.put(callbackId, uploadObj);

        FishBun.with(PersonalApplication.getCurrentActivity())
                .setImageAdapter(new GlideAdapter())
                .setMaxCount(limit)
                .g(false)
                .setActionBarColor(Color.parseColor("#39c3e0")
                        , Color.parseColor("#39c3e0")
                        , false
                )
                .setActionBarTitleColor(Color.parseColor("#ffffff"))
                .startAlbumWithOnActivityResult(8957);
    }

    /**
     * The temp file goes in the app's external Downloads folder with a timestamped name, and its
     * plain path is kept for decoding and later deletion.
     */
    public void openCamera(String callbackId, int tw, int th) {
        MainActivity activity = PersonalApplication.getCurrentActivity();
        currentCallbackId = callbackId;
        PickedImage uploadObj = new PickedImage();
        uploadObj.thumbWidth = tw;
        uploadObj.thumbHeight = th;
        pendingPicks.put(callbackId, uploadObj);

        String tmpFileName = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tmp_" + BitmapUtils.timestamp() + ".jpg";
        Uri newUri = Uri.fromFile(new File(tmpFileName));
        uploadObj.filePath = newUri.getPath();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 24 a file URI shared with another app raises FileUriExposedException, so a
        // FileProvider content URI under the package name plus ".provider" is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            File photoFile = new File(newUri.getPath());
            newUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);

        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no camera app resolves the intent nothing launches and no result arrives, though
        // the pick stays recorded.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(cameraIntent, 8956);
        }
    }
}
