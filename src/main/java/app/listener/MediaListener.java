/*
 * Callback contract for a media picking flow: cancellation, the final result with its config and
 * main item, progress and messages, item add, remove, change and selection events, completion,
 * refresh, errors and picked URIs.
 */
package app.listener;

import android.net.Uri;

import java.util.List;

import app.picker.PickerConfig;
import app.media.MediaEntry;
import app.media.MediaItem;

public interface MediaListener {

    void onCancel();

    void onResult(List<MediaEntry> items, PickerConfig config, MediaItem mainItem);

    void onProgress(int total);

    void onMessage(String message);

    void onItemChanged(MediaItem mainItem);

    void onItemRemoved(MediaItem delMediaItem);

    void onItemAdded(MediaItem addItem);

    void onItemSelected(int position, MediaItem currentItem);

    void onComplete();

    void onRefresh();

    void onError(String message);

    void onUrisPicked(List<? extends Uri> imageUris);
}
