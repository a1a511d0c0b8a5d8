package app.log;

/**
 * Configuration keys of the logger; Default is the one in use.
 */
public abstract class AppConfigKey {
    private AppConfigKey() {
    }

    public static final class Default extends AppConfigKey {
        public static final Default INSTANCE = new Default();

        private Default() {
        }
    }
}
