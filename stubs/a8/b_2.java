// Stand-in for Google Play services Vision: Detector (obfuscated a8.b_2; d = setProcessor) with
// Detections (a8.b_2.a_2; a = getDetectedItems) and Processor (a8.b_2.b_3; a = release, b =
// receiveDetections). The camera source hands each frame (ARGB pixels) to receiveFrame; the
// detections of every frame, empty ones too, go to the processor on the camera's thread.
package a8;

import android.util.SparseArray;

public abstract class b_2<T> {

    private b_3<T> processor;

    /** detect: the items found in one frame */
    protected abstract SparseArray<T> detect(int[] argb, int width, int height);

    /** setProcessor */
    public synchronized void d(b_3<T> processor) {
        this.processor = processor;
    }

    synchronized void receiveFrame(int[] argb, int width, int height) {
        if (processor != null) processor.b(new a_2<>(detect(argb, width, height)));
    }

    public static class a_2<T> {

        private final SparseArray<T> items;

        a_2(SparseArray<T> items) {
            this.items = items;
        }

        /** getDetectedItems */
        public SparseArray<T> a() {
            return items;
        }
    }

    public interface b_3<T> {

        /** release */
        void a();

        /** receiveDetections */
        void b(a_2<T> detections);
    }
}
