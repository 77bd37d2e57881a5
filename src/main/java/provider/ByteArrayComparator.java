/*
 * Arrays compare equal only with equal length and equal bytes; length decides first, then the
 * first differing byte as a signed value, so 0x80 (-128) sorts before 0x7F.
 */
package provider;

import java.util.Comparator;

// Orders byte arrays by length, then byte by byte.
public final class ByteArrayComparator implements Comparator<byte[]> {
    @Override
    public int compare(byte[] left, byte[] right) {
        if (left.length != right.length) {
            return left.length - right.length;
        }
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {
                return left[i] - right[i];
            }
        }
        return 0;
    }
}
