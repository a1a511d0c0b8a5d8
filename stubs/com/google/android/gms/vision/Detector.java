// Stand-in for Google Play services Vision: Detector with its Detections and Processor. The camera
// source hands each frame (ARGB pixels) to receiveFrame; the detections of every frame, empty ones
// too, go to the processor on the camera's thread.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** detect: the items found in one frame */
    protected abstract SparseArray<T> detect(int[] argb, int width, int height);

    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    synchronized void receiveFrame(int[] argb, int width, int height) {
        if (processor != null) processor.receiveDetections(new Detections<>(detect(argb, width, height)));
    }

    public static class Detections<T> {

        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }
}
