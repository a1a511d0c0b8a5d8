package app.media;

/**
 * One media item shown by the picker.
 */
public class MediaItem {
}
