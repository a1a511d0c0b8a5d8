/*
 * Keeps a local cache of intro images and decides which cached entries apply right now. The class
 * is a lazily created singleton, and init must run first: it sets rootPath from the application's
 * files directory and creates an "intro" subfolder, which every path-building method relies on.
 * The image list is a JSON string held in PrefStore. It is narrowed by language, ordered with
 * image_type 0 first and the rest by reg_date, then filtered by each entry's date window.
 * checkIntroImages starts background downloads for missing files, deleteUnusedIntroFiles prunes
 * files the list no longer names, and isDateExpired keeps a 30-day recheck date in preferences.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvotix.rawady.zenvotix.PersonalApplication;

import app.report.ErrorReporter;
import app.util.DeviceUtils;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroHelper {
    /**
     * Stays null until init runs, so paths built before then start with "null".
     */
    private String rootPath;
    private final String introFolderName = "intro";

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM runs class
     * initialisation once, so exactly one instance is created.
     */
    private static class IntroHelperHolder{
        private static final IntroHelper instance = new IntroHelper();
    }

    private IntroHelper()  {
    }

    public static IntroHelper getInstance() {
        return IntroHelperHolder.instance;
    }

    /**
     * Must run before any other method. Later calls reset rootPath and create the folder only if
     * it is missing.
     */
    public void init()  {
        this.rootPath = PersonalApplication.getInstance().getFilesDir().toString();
        if(!hasIntroFolder()) {
            boolean result = createIntroFolder();
            Logger.error(result ? "Create_Intro_Image_Folder" : "Can't_Create_Intro_Image_Folder");
        }
    }


    /**
     * 인트로 이미지가 저장된 폴더가 있는지 확인후 리턴
     * @return {boolean}
     */
    private boolean hasIntroFolder() {
        // A null rootPath is thrown and caught here, so the method reports false instead of
        // failing.
        boolean isIntroFileExist = false;

        try {
            if (this.rootPath == null)
                throw new NullPointerException("IntroHelper - rootPath is null");

            File relativePath = new File(this.rootPath +"/"+ introFolderName);
            isIntroFileExist = relativePath.exists();

        }catch (NullPointerException ne){
            Logger.error("checkRootIntroFolder : rootPath is Null");
        }

        return isIntroFileExist;
    }

    /**
     * 인트로 이미지가 저장된 폴더 생성
     */
    private boolean createIntroFolder(){
        boolean result = false;

        try {
            if (this.rootPath == null)
                throw new NullPointerException("IntroHelper - rootPath is null");

            File introFolder = new File(this.rootPath +"/"+ introFolderName);
            // mkdir creates only the last directory level and returns false if that fails or the
            // folder already exists.
            result = introFolder.mkdir();

        }catch (NullPointerException ne){
            Logger.error("introMkdir : rootPath is Null");
        }

        return result;
    }

    /**
     * 저장되어있는 인트로 이미지 목록 가져오기
     * @return {JSONArray}
     */
    public JSONArray getSavedIntroImageList(){
        // length() is called directly, so the stored value is expected to be non-null. An empty
        // string yields null rather than an empty array, and malformed JSON is reported and also
        // yields null.
        String images = PrefStore.getInstance().getIntroImageList();

        if(images.length() > 0) {
            try {
                return new JSONArray(images);
            } catch (Exception e) {
                ErrorReporter.getInstance().reportException(e);
                Logger.error("getPrefIntroImageList Error : " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * 현재 언어에 따른 인트로 이미지 리턴
     * @throws JSONException
     * @return  {JSONArray}
     */

    public JSONArray getIntroImagesForLanguage() throws JSONException {
        // Returns an empty array, never null, when nothing is stored. An entry is kept only when
        // its "language" string exactly equals the one LocaleManager reports, and the comparison
        // is case-sensitive.
        JSONArray introImageList = new JSONArray();
        JSONArray savedImages = getSavedIntroImageList();
        String language;

        if(savedImages != null){
            language = LocaleManager.getCountryLanguage(PersonalApplication.getInstance());

            for(int img = 0; img < savedImages.length(); img++){
                JSONObject imageDetail = savedImages.getJSONObject(img);

                if(imageDetail != null && JsonUtils.getString(imageDetail, "language")
                        .equals(language))
                    introImageList.put(imageDetail);
            }
        }

        return introImageList;
    }

    /**
     * 인트로 이미지 목록을 등록일 순서로 정렬 (image_type 0 이미지가 먼저 옴)
     * @param imageList {JSONArray}
     * @return {JSONArray}
     */
    public JSONArray sortIntroImagesByRegistDate(JSONArray imageList){
        // Entries with image_type 0 are appended at once in input order. All others, including
        // entries with no image_type (which default to 1), are gathered, sorted by reg_date and
        // appended after them. Example: A (type 1, later reg_date), B (type 0), C (type 1, earlier
        // reg_date) becomes B, C, A.
        List<JSONObject> intro = new ArrayList<JSONObject>();
        JSONArray introImages = new JSONArray();

        try {
            for(int i = 0; i < imageList.length(); i++){
                JSONObject imageInfor = imageList.getJSONObject(i);

                if(JsonUtils.getInt(imageInfor, "image_type", 1) == 0){
                    introImages.put(imageInfor);
                }else {
                    intro.add(imageInfor);
                }
            }
        }catch (Exception e){
            ErrorReporter.getInstance().reportException(e);
            Logger.error("getSortRegistDate Error : " + e.getMessage());
            // Any failure while reading discards everything, including type 0 entries already
            // collected.
            return new JSONArray();
        }

        // reg_date is compared as text, which matches time order only while every value uses the
        // same fixed-width format. Collections.sort is stable, so entries with equal dates keep
        // their input order.
        Collections.sort(intro, (fst, snd) -> compareRegistDate(fst, snd));

        for(JSONObject imageInfor : intro){
            introImages.put(imageInfor);
        }

        return introImages;
    }

    private static int compareRegistDate(JSONObject firstImage, JSONObject secondImage) {
        // A value that fails to read stays empty, and an empty string orders before any non-empty
        // one.
        String recentDate = "";
        String oldDate = "";

        try{
            recentDate = JsonUtils.getString(firstImage, "reg_date");
            oldDate = JsonUtils.getString(secondImage, "reg_date");
        }catch (Exception e){
            ErrorReporter.getInstance().reportException(e);
            Logger.error("getSortRegistDate sort Error : " + e.getMessage());
        }
        return recentDate.compareTo(oldDate);
    }

    /**
     * 인트로 이미지별 날짜 필터링 후 리스트 리턴
     * @param imageList {JSONArray}
     * @return {JSONArray}
     */
    public JSONArray filterByStartDate(JSONArray imageList){
        String dataFormat = "yyyy-MM-dd";
        JSONArray imageData = new JSONArray();
        // Today is rendered as yyyy-MM-dd so it can be compared as a string against start_date and
        // end_date, assuming those use the same format.
        String todayStr = new SimpleDateFormat(dataFormat, Locale.KOREAN)
                .format(new Date());

        try{
            for(int i = 0; i < imageList.length(); i++){
                boolean isAvailableDate = true;
                JSONObject img = imageList.getJSONObject(i);

                // Only image_type 1 entries are windowed; all other types always pass. The window
                // includes start_date and excludes end_date. An entry whose start_date equals
                // today is kept, and one whose end_date equals today is dropped.
                if(JsonUtils.getInt(img, "image_type") == 1){
                    String start = JsonUtils.getString(img, "start_date");
                    String end = JsonUtils.getString(img, "end_date");

                    isAvailableDate = (start.compareTo(todayStr) <= 0)
                                      && (todayStr.compareTo(end) < 0)
                                      && (end.compareTo(todayStr) > 0);
                }

                if(isAvailableDate) {
                    imageData.put(img);
                }
            }

        }catch (Exception e){
            // On an exception, entries accepted before the failure are still returned, so the
            // result can be partial.
            ErrorReporter.getInstance().reportException(e);
            Logger.error("filterStartDateIntro Error : " + e.getMessage());
        }

        return imageData;
    }

    /**
     * 이미지 다운로드 시작
     * @param fileName  {String}
     */
    private void startImageDownload(String fileName) {
        // Each call spawns its own thread and returns immediately. Callers get no completion
        // signal.
        new Thread(()-> downloadImage(fileName)).start();
    }

    /**
     * 이미지 다운로드
     * @param fileName  {String}
     */
    private void downloadImage(String fileName){
        String imageServerUrl = "https://image.cdn.example/";
        String urlPath = imageServerUrl + fileName;
        // The remote path is relative to the image server, and only its last segment names the
        // local file. Two remote paths that end in the same name therefore share one cached file.
        String[] fileArr = fileName.split("/");
        String name = fileArr[fileArr.length-1];
        File localImg = null;

        try{
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int responseCode = conn.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream is = new BufferedInputStream(conn.getInputStream());
                // The image is decoded and re-encoded rather than copied byte for byte. Only the
                // exact extension "jpg" gives JPEG; "jpeg", "JPG" and anything else are saved as
                // PNG, which ignores the quality value of 90.
                Bitmap img = BitmapFactory.decodeStream(is);

                if(img != null && img.getByteCount() > 0) {
                    localImg = new File(this.rootPath + "/" + introFolderName + "/" + name);

                    FileOutputStream fos = new FileOutputStream(localImg);
                    Bitmap.CompressFormat format = getFileExtension(name).equals("jpg") ?
                                                   Bitmap.CompressFormat.JPEG :
                                                   Bitmap.CompressFormat.PNG;

                    img.compress(format, 90, fos);
                    fos.close();

                    Logger.error("Intro Image DownLoaded : "+ name);
                }
                is.close();
                conn.disconnect();

            }else{
                Logger.error("IntroDown Error - ResponseCode : " + responseCode);
                // A non-200 response is turned into an IOException so it reaches the shared error
                // path below.
                throw new IOException();
            }

        }catch (IOException e){
            ErrorReporter.getInstance().reportException(e);
            Logger.error("imageDown Error : " + e.getMessage());

            // A partly written file is removed so the file-existence check in checkIntroImages
            // triggers a new download later.
            if(localImg != null && localImg.exists()){
                localImg.delete();
            }
        }
    }

    /**
     * 이미지 경로에서 파일 이름 추출
     * @param imagePath {String}
     * @return  {String}  fileName
     */
    public String getFileName(String imagePath) {
        // Returns null for null or empty input. "a/b/c.png" gives "c.png". split drops trailing
        // empty strings, so "a/b/" gives "b".
        if(!DeviceUtils.isNullOrEmpty(imagePath)) {
            String[] strArr = imagePath.split("/");
            return strArr[strArr.length - 1];
        }

        return null;
    }

    /**
     * 이미지 파일 확장자 확인
     * @param fileName  {String}
     * @return {String}
     */
    public String getFileExtension(String fileName) {
        // A name without a dot comes back whole, and "x.tar.png" gives "png".
        String[] strArr = fileName.split("\\.");
        return strArr[strArr.length - 1];
    }

    /**
     * 사용하지 않는 파일 삭제
     * @param usedIntroImages 사용 중인 이미지 목록
     */
    public void deleteUnusedIntroFiles(JSONArray usedIntroImages){
        File introPath = new File(getIntroFolderPath());
        // Keeps a file if its name appears anywhere in the serialized JSON text, even inside
        // another value. A null list deletes nothing.
        File[] files = introPath.listFiles();

        if(usedIntroImages == null) return;

        String modelStr = usedIntroImages.toString();

        if(files != null && files.length > 0){
            for(File file : files){
                if(!modelStr.contains(file.getName())){
                    if (file.exists()){
                        Logger.error("Intro_delete_File_Name : " + file.getName());
                        file.delete();
                    }
                }
            }
        }
    }

    public String getIntroFolderPath() {
        // Ends with a separator so callers can append a file name directly.
        return this.rootPath + "/" + introFolderName + "/";
    }

    /**
     * 저장된 확인 날짜가 지났는지 확인하고, 지났으면 30일 뒤로 다시 설정
     * @return {boolean}
     */
    public boolean isDateExpired(){
        // The stored preference holds the next check date, not the last one. On the first run it
        // stores today plus 30 days and returns false. Later, if today is on or after the stored
        // date, it returns true and moves the date to today plus 30 days. Formatting and
        // re-parsing today drops the time of day, so a stored date equal to today gives a
        // difference of 0 and counts as expired.
        boolean isOverDate = false;
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date date = new Date();
        String today = formatter.format(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 30);
        Date newValidDate = cal.getTime();

        String storedDate = PrefStore.getInstance().getIntroCheckDate();
        String introCheckDate = formatter.format(newValidDate);
        boolean isFirst = DeviceUtils.isNullOrEmpty(storedDate);

        if(isFirst) {
            PrefStore.getInstance().setIntroCheckDate(introCheckDate);
            return isOverDate;
        }

        try{
            Date todayDate = formatter.parse(today);
            Date validDate = formatter.parse(storedDate);
            long diffSecond = (todayDate.getTime() - validDate.getTime()) / 1000;

            if(diffSecond >= 0){
                isOverDate = true;
                PrefStore.getInstance().setIntroCheckDate(introCheckDate);
            }

        }catch (ParseException pe){
            ErrorReporter.getInstance().reportException(pe);
            Logger.error("checkDateStraightenFile Error : " + pe.getMessage());
        }

        return isOverDate;
    }

    /**
     * 인트로 이미지들이 있는지 확인하고 다운로드
     * @param imageInfo {JSONObject}
     */
    public void checkIntroImages(JSONObject imageInfo) {
        try{
            // Each of the three keys is checked on its own. A non-empty path whose file is missing
            // locally starts a download, and files already present are not refreshed.
            String[] imageTypes = new String[] {"logo_image", "text_image", "background_image"};

            for(String type : imageTypes){
                String imagePath = JsonUtils.getString(imageInfo, type);
                String fileName = getFileName(imagePath);

                if(fileName != null && !imagePath.equals("")){
                    Logger.error("Intro_Check_Image_Name : " + fileName);
                    File imageFile = new File(this.rootPath + "/" + introFolderName + "/" + fileName);

                    if (!imageFile.exists()) {
                        Logger.error("Intro_Image_Does_Not_Exist");
                        startImageDownload(imagePath);
                    }else {
                        Logger.error("Intro_Image_Exist");
                    }
                }
            }

        }catch (Exception e){
            ErrorReporter.getInstance().reportException(e);
            Logger.error("checkImage Error : " + e.getMessage());
        }
    }


}
