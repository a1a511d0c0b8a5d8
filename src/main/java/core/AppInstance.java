package core;

/**
 * The app instance whose data a component keeps; the key names that data's storage.
 */
public interface AppInstance {
    String getPersistenceKey();
}
