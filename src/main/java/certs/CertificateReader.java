/*
 * Turns a resource array whose items reference string arrays into a list of sets of decoded bytes,
 * with one set per referenced array, in resource order.
 */
package certs;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

// Reads certificate sets from a resource array whose items are string arrays of base64 signatures.
public final class CertificateReader {
    public static List<List<byte[]>> readCertificates(Resources resources, int resId) {
        List<List<byte[]>> sets = new ArrayList<>();
        TypedArray array = resources.obtainTypedArray(resId);
        try {
            for (int i = 0; i < array.length(); i++) {
                List<byte[]> set = new ArrayList<>();
                for (String text : resources.getStringArray(array.getResourceId(i, 0))) {
                    // Base64.decode throws IllegalArgumentException on malformed text, which ends
                    // the whole read.
                    set.add(Base64.decode(text, Base64.DEFAULT));
                }
                sets.add(set);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when decoding throws.
            array.recycle();
        }
        return sets;
    }
}
