package picker;

/**
 * One photo request of the web page: the thumbnail size it asked for, the camera's temp file (camera
 * picks only) and the callback that gets the upload's answer.
 */
public class PickedImage {
    public String filePath;
    public int thumbWidth;
    public int thumbHeight;
    public String callbackId;
}
