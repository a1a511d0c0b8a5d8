package app.model;

/**
 * The back camera's chosen preview size and the size of the surface that shows it, in pixels.
 */
public class CameraPreviewConfig {
    public int cameraWidth;
    public int cameraHeight;
    public int surfaceWidth;
    public int surfaceHeight;

    public CameraPreviewConfig(int cameraWidth, int cameraHeight, int surfaceWidth, int surfaceHeight) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }
}
