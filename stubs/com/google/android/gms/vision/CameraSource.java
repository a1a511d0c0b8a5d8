// Stand-in for Google Play services Vision: CameraSource and its Builder.
// The camera is the device's: its picture is the image file named by the system property
// "zenvotix.camera.image" (any format javax.imageio reads). Started, the camera reads that file
// at the requested frame rate (re-reading it when it changes) and feeds every frame to the
// detector on its own thread until stopped. Nothing is drawn on the preview surface.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    public static final String IMAGE_PROPERTY = "zenvotix.camera.image";

    private final Detector<?> detector;
    private final float fps;
    private Thread frameThread;

    private File cachedFile;
    private long cachedModified = -1;
    private int[] cachedPixels;
    private int cachedWidth, cachedHeight;

    private CameraSource(Detector<?> detector, float fps) {
        this.detector = detector;
        this.fps = fps;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (frameThread != null) return this;
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || !new File(path).isFile())
            throw new IOException("Could not open the camera: no image file in " + IMAGE_PROPERTY);
        long interval = (long) (1000 / (fps > 0 ? fps : 30));
        Thread t = new Thread(() -> runFrames(interval), "CameraSource");
        t.setDaemon(true);
        frameThread = t;
        t.start();
        return this;
    }

    public synchronized void stop() {
        if (frameThread == null) return;
        frameThread.interrupt();
        frameThread = null;
    }

    private void runFrames(long interval) {
        Thread self = Thread.currentThread();
        while (!self.isInterrupted()) {
            try {
                if (readFrame()) detector.receiveFrame(cachedPixels, cachedWidth, cachedHeight);
            } catch (RuntimeException e) {
                Log.e("CameraSource", "Exception thrown from receiver.", e);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean readFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) return false;
        File file = new File(path);
        if (!file.isFile()) return false;
        if (file.equals(cachedFile) && file.lastModified() == cachedModified) return true;
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null) return false;
            cachedWidth = image.getWidth();
            cachedHeight = image.getHeight();
            cachedPixels = image.getRGB(0, 0, cachedWidth, cachedHeight, null, 0, cachedWidth);
            cachedFile = file;
            cachedModified = file.lastModified();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static class Builder {

        private final Detector<?> detector;
        private float fps = 30f;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSource build() {
            return new CameraSource(detector, fps);
        }

        /** A file needs no focusing. */
        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        /** The device has one picture for any camera. */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        /** Frames come at the image file's own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }
    }
}
