/*
 * Immutable holder for one provider row: its content URI, width, size, a video flag and an id, all
 * set once in the constructor.
 */
package provider;

import android.net.Uri;

// One row of a provider's answer.
public final class MediaEntry {
    public final Uri uri;
    public final int width;
    public final int size;
    public final boolean isVideo;
    public final int id;

    public MediaEntry(Uri uri, int width, int size, boolean isVideo, int id) {
        this.uri = uri;
        this.width = width;
        this.size = size;
        this.isVideo = isVideo;
        this.id = id;
    }
}
