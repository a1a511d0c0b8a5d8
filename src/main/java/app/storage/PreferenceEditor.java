/*
 * Declares a string key-value store whose putString, commit and remove calls return the editor, so
 * calls can be chained; getString reads a stored value or falls back to the given default.
 */
package app.storage;

public interface PreferenceEditor {
    PreferenceEditor putString(String key, String value);

    PreferenceEditor commit();

    PreferenceEditor remove(String token);

    String getString(String key, String defaultValue);

    public static final class DefaultImpls {
        // Bit 2 of the mask means the default value was omitted and becomes null.
        public static String getString$default(PreferenceEditor preferenceEditor, String key, String defaultValue, int mask, Object marker) {
            // A non-null marker signals an unsupported super call, so only a null marker reaches
            // the delegation.
            if (marker == null) {
                return preferenceEditor.getString(key, (mask & 2) != 0 ? null : defaultValue);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getString");
        }
    }
}
