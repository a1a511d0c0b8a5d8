package app.model;

/**
 * The score-card image waiting to be shared and the app it goes to (Instagram or Facebook).
 * AppConfig.shareSns fills or clears it (its type picks the app), WebBridge.shareScoreCardFile
 * sends it.
 */
public class ScoreCardFile {
    public String filePath;
    public String targetPackage;

    public void set(int type, String filePath, String targetPackage) {
        this.filePath = filePath;
        this.targetPackage = targetPackage;
    }

    public void clear() {
        filePath = null;
        targetPackage = null;
    }
}
