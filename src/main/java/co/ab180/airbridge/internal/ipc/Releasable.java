package co.ab180.airbridge.internal.ipc;

/**
 * Implementations decide what release frees and when onReleased fires.
 */
public interface Releasable {
    void onReleased();

    void release();
}
