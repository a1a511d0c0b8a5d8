package app.model;

/**
 * The score-card image waiting to be shared and the app it goes to (Instagram or Facebook).
 * AppConfig.shareSns fills or clears it, WebBridge.shareScoreCardFile sends it.
 */
public class ScoreCardFile {
    public int type;
    public String filePath;
    public String targetPackage;

    public void b(int type, String filePath, String targetPackage) {
        this.type = type;
        this.filePath = filePath;
        this.targetPackage = targetPackage;
    }

    public void a() {
        type = 0;
        filePath = null;
        targetPackage = null;
    }
}
