/*
 * A static pass-through to ContentResolver.query that also takes a CancellationSignal, so callers
 * go through one entry point.
 */
package provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

// Queries a content resolver.
public final class ResolverCompat {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // The resolver may return null, so callers must check the cursor.
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }
}
