/*
 * Keeps a process-wide registry of named callbacks, indexing each entry twice: by key in one map
 * and by name in the other. register and registerWithValue put the same entry into both maps.
 * invokeFunc finds an entry by name and reports to its listener, and getFuncValue reads its stored
 * value. unregister finds an entry by key, reports once more and drops it from both maps.
 */
package app.jsbridge;

import app.util.Logger;

import com.zenvotix.rawady.zenvotix.MainActivity;

import java.util.HashMap;

public class CallbackRegistry {
    private HashMap<String, FuncEntry> entriesByKey;
    private HashMap<String, FuncEntry> entriesByName;

    private CallbackRegistry() {
        entriesByKey = new HashMap<>();
        entriesByName = new HashMap<>();
    }

    private static class RegistryHolder {
        private static final CallbackRegistry instance = new CallbackRegistry();
    }

    public static CallbackRegistry getInstance() {
        return RegistryHolder.instance;
    }

    /**
     * Registering an existing key or name replaces that map's entry; if only the name matches, the
     * earlier entry stays reachable by its old key.
     */
    public void register(String key, String name, MainActivity.WebListener listener) {
        FuncEntry entry = new FuncEntry(key, name, listener);
        entriesByKey.put(entry.key, entry);
        entriesByName.put(entry.name, entry);
    }

    public void registerWithValue(String key, String name, String val, MainActivity.WebListener listener) {
        FuncEntry entry = new FuncEntry(key, name, val, listener);
        entriesByKey.put(entry.key, entry);
        entriesByName.put(entry.name, entry);
    }

    /**
     * The listener receives the entry's key and the given value. The entry stays registered and can
     * be invoked again.
     */
    public void invokeFunc(String name, String value)
    {
        if (entriesByName.containsKey(name)) {
            FuncEntry entry = entriesByName.get(name);
            if(entry == null){
                return ;
            }
            entry.listener.onResult(entry.key, value);
            Logger.warn("found func : " + name + " -> key: " + entry.key);
        } else {
            Logger.warn("can't find func : " + name );
        }
    }

    /**
     * Returns null both for an unknown name and for an entry created by register, which stores no
     * value.
     */
    public String getFuncValue(String name) {
        if (entriesByName.containsKey(name)) {
            FuncEntry entry = entriesByName.get(name);
            Logger.warn("found func : " + name + " -> key: " + entry.key);
            return entry.value;
        } else {
            Logger.warn("can't find func : " + name );
            return null;
        }
    }

    /**
     * The listener is called with the given key before the entry is removed from both maps, so
     * this is the last result it receives for that key.
     */
    public void unregister(String key, String value)
    {
        if (entriesByKey.containsKey(key)) {
            FuncEntry entry = entriesByKey.get(key);
            if(entry != null){
                entry.listener.onResult(key, value);
                entriesByKey.remove(key);
                entriesByName.remove(entry.name);
            }
        }
    }

    // inner classes

    public static class FuncEntry {
        public String key;
        public String name;
        public String value;

        public MainActivity.WebListener listener;

        public FuncEntry(String key, String name, MainActivity.WebListener listener) {
            this.key = key;
            this.name = name;
            this.listener = listener;
        }

        public FuncEntry(String key, String name, String val, MainActivity.WebListener listener) {
            this.key = key;
            this.name = name;
            this.value = val;
            this.listener = listener;
        }
    }
}
