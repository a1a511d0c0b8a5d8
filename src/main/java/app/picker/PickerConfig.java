package app.picker;

/**
 * The settings of a media pick, handed back with its result.
 */
public class PickerConfig {
}
