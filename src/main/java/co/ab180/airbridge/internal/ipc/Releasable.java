package co.ab180.airbridge.internal.ipc;

/**
 * Implementations decide what happens when onRegistered and onReleased fire.
 */
public interface Releasable {
    void onReleased();

    void onRegistered();
}
