package app.model;

/**
 * The pending link share: the app code it goes to (also the callback key of an SMS share) and the
 * text to share. AppConfig.openLink fills it, WebBridge's share paths read it.
 */
public class AdHelper {
    public String scriptName;
    public String shareMessage;

    /**
     * Keeps the next share. The only caller passes true for the flag, and nothing reads it back.
     */
    public void set(String scriptName, boolean flag, String shareMessage) {
        this.scriptName = scriptName;
        this.shareMessage = shareMessage;
    }
}
