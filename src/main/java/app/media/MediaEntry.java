package app.media;

/**
 * One entry of a media pick result.
 */
public class MediaEntry {
}
