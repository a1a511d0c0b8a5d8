/*
 * Base for named SharedPreferences stores: a subclass calls open with a context and a file name,
 * which binds both the preferences and one shared Editor. Getters read straight from the
 * preferences and each put writes through the shared editor and commits at once, so every write is
 * persisted synchronously before the method returns. Any get or put before open fails, since prefs
 * and editor are still null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore {

    protected Context context;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    protected String name;

    protected PreferenceStore() {
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * Opens the file in MODE_PRIVATE; calling open again rebinds the store to another file and a
     * fresh editor.
     */
    public void open(Context context, String name) {
        this.context = context;
        this.name = name;
        this.prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * commit runs on the calling thread for each put; batching several values means several
     * separate disk writes.
     */
    public void putBoolean(String key, Boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putLong(String key, long value) {
        this.editor.putLong(key, value);
        this.editor.commit();
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }
}
