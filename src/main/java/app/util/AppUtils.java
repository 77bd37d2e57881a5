/*
 * Static helpers covering several separate tasks: decoding base64 text into a file, reading and
 * caching a memory figure from a system file, checking and requesting runtime permissions,
 * querying a content provider only after its signing certificates match a known set, copying
 * collections into arrays, and reading bounded numeric system properties. The only mutable shared
 * state is the cached memory value. The array helpers and the null checks share emptyObjects,
 * checkNotNull, checkNotNullWithCaller and trimStackTrace, so failures report the caller's frame
 * rather than this class's. getIntProperty narrows its bounds and then delegates to
 * getLongProperty.
 */
package app.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import certs.CertificateReader;

import result.QueryResult;

import request.ProviderRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import permission.PermissionCompat;

import provider.ByteArrayComparator;
import provider.MediaEntry;
import provider.ResolverCompat;

import app.core.main.BaseActivity;
import app.core.main.StringDecoder;

import common.LockObject;
import common.PermissionCallback;

import ranges.NumberRange;

import reflection.ClassContainer;
import reflection.ClassRef;

import system.SystemProps;

import types.TypeDescriptor;

import ui.MessageRunnable;

/**
 * Common methods
 */
public abstract class AppUtils {

    public static final LockObject lockFirst = new LockObject();
    public static final LockObject lockSecond = new LockObject();
    public static final LockObject lockThird = new LockObject();

    /**
     * Cache for readTotalMemoryMb; 0 means not yet read or not parsed, so the next call reads the
     * file again.
     */
    public static int totalMemoryMb = 0;

    /**
     * Decode a base64 string and create the actual file
     *
     * @param encodedImage  Base64 string
     * @param pathToWrite   Path to write file
     */
    public static void writeBase64ToFile(String encodedImage, String pathToWrite)
    {
        // Kept outside the try so the finally block can close it even when a write fails partway.
        FileOutputStream fos = null;
        try {
            final File file = new File(pathToWrite);

            // The file is created if missing and then deleted before the stream opens, so the
            // output always starts empty rather than appending to old content.
            if (!file.exists()) {
                file.createNewFile();
            }

            final String absolutePath = file.getAbsolutePath();
            final File outputFile = new File(absolutePath);

            if (outputFile.exists()) {
                outputFile.delete();
            }

            fos = new FileOutputStream(outputFile);
            final int length = encodedImage.length();

            // 512000 is a multiple of 4, so each slice ends on a base64 quantum boundary and
            // decodes on its own; for example, a length of 1,200,000 gives ceil(2.34375) = 3 steps
            // covering [0,512000), [512000,1024000) and [1024000,1200000).
            int batchSize = 512000;
            final int totalSteps = (int) Math.ceil((double) length / batchSize);
            for (int i = 0; i < totalSteps; i++) {
                // The last slice is clamped to the string length so substring never runs past the
                // end.
                int nextPosition = (i + 1) * batchSize;
                if (nextPosition > length) {
                    nextPosition = length;
                }
                final String base64Part = encodedImage.substring(i * batchSize, nextPosition);
                final byte[] bytes = Base64.decode(base64Part, Base64.DEFAULT);
                fos.write(bytes);
            }
            fos.flush();
        }
        catch (IOException e) {
            // Failures are only printed, so callers get no signal and may be left with a partial
            // file.
            e.printStackTrace();
        }
        finally
        {
            if(fos != null)
            {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the total memory value read from the system file, divided by 1024.
     * The result is cached once it is greater than zero.
     */
    public static int readTotalMemoryMb() {

        // A positive value is returned without touching the file; a failed read leaves 0 and is
        // retried on the next call.
        if (totalMemoryMb > 0)
            return totalMemoryMb;

        final String path = StringDecoder.decode("");
        BufferedReader reader = null;

        try {

            FileReader fr = new FileReader(path);
            // An 8 KiB buffer is used for reading the file line by line.
            reader = new BufferedReader(fr, 8 * 1024);

            String p;
            while ((p = reader.readLine()) != null) {
                int a = p.indexOf(StringDecoder.decode(""));
                if (-1 != a) {
                    // Moves 9 characters past the start of the match before trimming the
                    // remainder.
                    a += 9;
                    p = p.substring(a).trim();
                    if (p != null && p.length() != 0 && p.contains("")) {
                        a = p.indexOf("");
                        p = p.substring(0, a).trim();
                        a = Integer.parseInt(p);
                        // Integer division by 1024: a parsed value of 3,900,000 gives 3808.
                        totalMemoryMb = a / 1024;
                    }
                    // Only the first matching line is considered, even when its value could not be
                    // parsed.
                    break; // of while
                }
            }

        } catch (IOException io) {
            io.printStackTrace();
        } catch (Throwable err) {
            // Also catches the NumberFormatException from parseInt, which leaves the cached value
            // at 0.
            err.printStackTrace();
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }

        }

        return totalMemoryMb;
    }


    public static boolean equalsNullSafe(Object left, Object right) {
        // Two nulls are equal, a null left with a non-null right is not, and otherwise left.equals
        // decides.
        if (left == null)
            return right == null;
        return left.equals(right);
    }


    public static void requestRequiredPermissions(Activity activity) {

        // Runs only on API levels above 21; on older levels nothing is checked or requested.
        if (Build.VERSION.SDK_INT > 21) {

            final String firstPermission = StringDecoder.decode("");
            final boolean neededFirstPermission = PermissionCompat.checkSelfPermission(activity, firstPermission) != PackageManager.PERMISSION_GRANTED;

            final String secondPermission = StringDecoder.decode("");
            final String thirdPermission = StringDecoder.decode("");
            final String fourthPermission = StringDecoder.decode("");

            // Short-circuits on the first missing permission, then requests all four together, in
            // a different order from the checks.
            if (neededFirstPermission
                    || PermissionCompat.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionCompat.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionCompat.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {

                final String[] permissions = new String[]{
                        thirdPermission, secondPermission, firstPermission, fourthPermission
                };

                PermissionCompat.requestPermissions(activity, permissions);

            }

        }

    }


    /**
     * Returns true only if at least one non-empty permission is checked and every checked one is
     * granted.
     */
    public static boolean hasAllPermissions(BaseActivity activity, String[] permissions) {

        if (null == activity)
            return false;

        // Starts false, so a null or empty array, or one holding only null or empty strings,
        // yields false.
        boolean hasAllPermissions = false;

        for (String permission : permissions) {

            if (permission == null || permission.equals(""))
                continue;

            hasAllPermissions = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

            Log.i(StringDecoder.decode(""), permission + ":" + hasAllPermissions);
            // Stops at the first denied permission, so later entries are neither checked nor
            // logged.
            if (!hasAllPermissions) break;

        }

        return hasAllPermissions;
    }


    public static void requestPermissionsWithCallback(Context context, PermissionCallback callback, String... permissions) {

        if (context == null)
            return;

        boolean hasAllPermission = false;
        // Below API 23 permissions are granted at install time, so the result is true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasAllPermission = true;

            for (String permission : permissions) {
                hasAllPermission = PermissionCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasAllPermission) break;
            }

            if (!hasAllPermission) {

                // The context must be an Activity whenever a permission is missing, otherwise this
                // cast throws ClassCastException.
                Activity activity = (Activity) context;
                PermissionCompat.requestPermissions(activity, permissions);

            }
        } else {
            hasAllPermission = true;
        }

        // Called right away with the pre-request state, so after a request it reports false and
        // does not wait for the user's answer.
        callback.onResult(hasAllPermission);

    }


    /**
     * Resolves the provider for the request's authority, requires it to belong to the expected
     * package and to carry signatures matching one known set, then queries it and maps each row to
     * a MediaEntry; result code 1 means verification failed and 0 means the query ran, possibly
     * with no rows.
     */
    public static QueryResult resolveContentUris(Context context, ProviderRequest resolverSelector) throws PackageManager.NameNotFoundException {

        PackageManager pm = context.getPackageManager();

        Resources resources = context.getResources();

        String authority = resolverSelector.authority;

        ProviderInfo info = pm.resolveContentProvider(authority, 0);

        if (info == null) {
            throw new PackageManager.NameNotFoundException(StringDecoder.decode("") + authority);
        }

        // A provider that resolves but belongs to another package is rejected the same way as a
        // missing one.
        if (!info.packageName.equals(resolverSelector.packageName)) {
            throw new PackageManager.NameNotFoundException(StringDecoder.decode("")
                    + authority + StringDecoder.decode("") + resolverSelector.packageName);
        } else {

            PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);

            final Signature[] signatures = packageInfo.signatures;

            final List<byte[]> appSigs = new ArrayList<>();
            for (Signature appSig : signatures) {
                appSigs.add(appSig.toByteArray());
            }

            // Sorting both sides with the same comparator makes the comparison independent of
            // signature order.
            Collections.sort(appSigs, signatureComparator);

            boolean verified = false;

            List<List<byte[]>> allHashes = resolverSelector.certificates;
            if (allHashes == null) {
                // Known certificate sets come from the request when present, otherwise they are
                // read from the resource id.
                allHashes = CertificateReader.readCertificates(resources, resolverSelector.certificatesResId);
            }

            for (List<byte[]> knownHashes : allHashes) {
                final List<byte[]> knownSignatures = new ArrayList<>(knownHashes);
                Collections.sort(knownSignatures, signatureComparator);
                // A set matches only if it has the same number of signatures and every sorted pair
                // is byte-equal; size mismatches skip the set, and an empty list of sets leaves
                // verification false.
                if (appSigs.size() == knownSignatures.size()) {
                    verified = true;
                    for (int i = 0; i < appSigs.size(); i++) {
                        if (!Arrays.equals(appSigs.get(i), knownSignatures.get(i))) {
                            verified = false;
                            break;
                        }
                    }
                }
                if (verified) {
                    break;
                }
            }

            if (!verified)
                return new QueryResult(1, null);


            String providerAuthority = info.authority;
            String id = StringDecoder.decode("");
            String videoFlag = StringDecoder.decode("");
            String size = StringDecoder.decode("");
            String width = StringDecoder.decode("");
            String fileId = StringDecoder.decode("");


            ArrayList<MediaEntry> resultArrays = new ArrayList<>();
            Cursor cursor = null;

            // content URIs of the provider
            Uri contentUriFirst = new Uri.Builder().scheme(StringDecoder.decode("")).authority(providerAuthority).build();

            Uri contentUriSecond = new Uri.Builder().scheme(StringDecoder.decode("")).authority(providerAuthority)
                    .appendPath(StringDecoder.decode("")).build();

            try {

                // The selection takes exactly one argument, the request's query string.
                String[] projection = {
                        "", fileId, width, StringDecoder.decode(""), size, videoFlag, id
                };

                String selection = StringDecoder.decode("");

                cursor = ResolverCompat.query(
                        context.getContentResolver(),
                        contentUriFirst,
                        projection,
                        selection,
                        new String[]{
                                resolverSelector.query
                        },
                        null,
                        null);

                // A null or empty cursor falls through to an empty MediaEntry array with code 0.
                if (cursor != null && cursor.getCount() > 0) {

                    int idColumn = cursor.getColumnIndex(id);
                    int idAltColumn = cursor.getColumnIndex("");
                    int fileIdColumn = cursor.getColumnIndex(fileId);
                    int widthColumn = cursor.getColumnIndex(width);
                    int sizeColumn = cursor.getColumnIndex(size);
                    int videoFlagColumn = cursor.getColumnIndex(videoFlag);

                    resultArrays = new ArrayList<>();

                    while (cursor.moveToNext()) {

                        int mediaId = 0;
                        if (idColumn != -1)
                            mediaId = cursor.getInt(idColumn);

                        int mediaWidth = 0;
                        if (widthColumn != -1)
                            mediaWidth = cursor.getInt(widthColumn);

                        Uri mediaUri;

                        // Rows with a file id column get URIs under the second base URI; otherwise
                        // the alternate id column is appended to the first base URI.
                        if (fileIdColumn == -1) {
                            long imageId = cursor.getLong(idAltColumn);
                            // Form the content URI
                            mediaUri = ContentUris.withAppendedId(
                                    contentUriFirst,
                                    imageId);
                        } else {
                            long imageId = cursor.getLong(fileIdColumn);
                            // Form the content URI
                            mediaUri = ContentUris.withAppendedId(
                                    contentUriSecond,
                                    imageId);
                        }

                        // Defaults when a column is absent: id and width 0, size 400, and not a
                        // video; only a flag value of exactly 1 marks a video.
                        int mediaSize = 400;
                        if (sizeColumn != -1)
                            mediaSize = cursor.getInt(sizeColumn);

                        boolean isVideo = false;

                        if (videoFlagColumn != -1) {
                            isVideo = cursor.getInt(videoFlagColumn) == 1;
                        }

                        resultArrays.add(new MediaEntry(mediaUri, mediaWidth, mediaSize, isVideo, mediaId));

                    }

                }

            } finally {

                // The cursor is closed even if reading a row throws.
                if (cursor != null)
                    cursor.close();

            }

            MediaEntry[] imageUris = resultArrays.toArray(new MediaEntry[]{});

            return new QueryResult(0, imageUris);

        }

    }

    /**
     * Shared by both sides of the signature check so known and installed signatures are sorted the
     * same way.
     */
    public final static ByteArrayComparator signatureComparator
            = new ByteArrayComparator();

    /**
     * Returned for empty collections; having zero length, it cannot be changed by callers.
     */
    public final static Object[] emptyObjects = new Object[0];

    /**
     * Removes all stack frames up to and including the last one of this class.
     *
     * @param exception the NullPointerException thrown by a null check of this class
     */
    public static void trimStackTrace(NullPointerException exception) {
        String name = AppUtils.class.getName();
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int i = -1;
        // Keeps the index of the last frame from this class: for frames [AppUtils.checkNotNull,
        // AppUtils.toObjectArray, Caller.run], i becomes 1 and only Caller.run remains.
        for (int ii = 0, size = stackTrace.length; ii < size; ii++) {
            if (name.equals(stackTrace[ii].getClassName()))
                i = ii;
        }
        // With no matching frame i stays -1, so the whole trace is kept.
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, i + 1, stackTrace.length));
    }

    public static void showOnUiThread(Activity activity, String showMessage) {

        activity.runOnUiThread(new MessageRunnable(activity, showMessage, 1));

    }


    /**
     * Returns arg followed by the string form of self.
     *
     * @param self value appended at the end
     * @param arg  leading text
     * @return the joined text
     */
    public static String concatWith(Serializable self, String arg) {
        // A null argument on either side is rendered as the text null.
        return arg + self;
    }

    /**
     * Copies the collection's elements in iteration order, tolerating a size() that differs from
     * what the iterator actually yields; a null collection fails with a message naming the caller.
     */
    public static final Object[] toObjectArray(Collection collection) {
        checkNotNullWithCaller(collection, StringDecoder.decode(""));
        int size = collection.size();
        if (size == 0) {
            return emptyObjects;
        } else {
            Iterator iterator = collection.iterator();
            // size() reported elements but the iterator has none, so the shared empty array is
            // used.
            if (!iterator.hasNext()) {
                return emptyObjects;
            } else {
                Object[] result = new Object[size];
                int count = 0;

                while (true) {
                    int index = count++;
                    result[index] = iterator.next();
                    if (count >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }

                        // Grows by about half when the iterator outlasts size(): count 4 gives (12
                        // + 1) >>> 1 = 6.
                        int newSize = count * 3 + 1 >>> 1;
                        // If count * 3 + 1 overflows, the shifted result is not larger than count,
                        // so the size is capped at 2147483645 and an OutOfMemoryError is thrown
                        // once that cap is reached.
                        if (newSize <= count) {
                            newSize = 2147483645;
                            if (count >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                        checkNotNull(result, StringDecoder.decode(""));
                    } else if (!iterator.hasNext()) {
                        // Trims the spare capacity when the iterator ends early, so the result
                        // length equals the number of elements read.
                        result = Arrays.copyOf(result, count);
                        checkNotNull(result, StringDecoder.decode(""));
                        return result;
                    }
                }
            }
        }
    }

    /**
     * Follows the toArray(T[]) contract: the elements go into the given array when they fit,
     * otherwise into a new array of the same component type, and a null collection or a null array
     * throws NullPointerException.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] array) {
        checkNotNullWithCaller(collection, StringDecoder.decode(""));
        // Dereferences the array so a null array fails here, before any work is done.
        array.getClass();
        int size = collection.size();
        Object[] destination;

        if (size == 0) {
            if (array.length > 0) {
                // On an empty collection the first slot is nulled so callers can see where the
                // contents end.
                array[0] = null;
            }

            return array;
        } else {
            Iterator iterator = collection.iterator();
            if (!iterator.hasNext()) {
                if (array.length > 0) {
                    array[0] = null;
                }

                return array;
            } else if (size <= array.length) {
                destination = array;
            } else {
                // A larger array is created reflectively so that its runtime component type
                // matches the caller's array.
                Object newArray = Array.newInstance(array.getClass().getComponentType(), size);
                if (newArray == null) {
                    NullPointerException exception = new NullPointerException(StringDecoder.decode(""));
                    trimStackTrace(exception);
                    throw exception;
                }

                destination = (Object[]) newArray;
            }

            int count = 0;

            Object[] result;
            while (true) {
                int index = count++;
                destination[index] = iterator.next();
                if (count >= destination.length) {
                    if (!iterator.hasNext()) {
                        result = destination;
                        break;
                    }

                    int capacity = count * 3 + 1 >>> 1;
                    if (capacity <= count) {
                        capacity = 2147483645;
                        if (count >= 2147483645) {
                            throw new OutOfMemoryError();
                        }
                    }
                    destination = Arrays.copyOf(destination, capacity);
                    checkNotNull(destination, StringDecoder.decode(""));
                } else if (!iterator.hasNext()) {
                    if (destination == array) {
                        // When the caller's array was used and has room left, the slot after the
                        // last element is set to null; for example, 2 elements in a length-5 array
                        // fill slots 0 and 1 and null slot 2.
                        array[count] = null;
                        result = array;
                    } else {
                        // A newly allocated array is cut to the exact element count instead of
                        // being null-terminated.
                        destination = Arrays.copyOf(destination, count);
                        checkNotNull(destination, StringDecoder.decode(""));
                        result = destination;
                    }
                    break;
                }
            }

            return result;
        }
    }

    public static final Class getWrappedClass(TypeDescriptor descriptor) {
        // A null descriptor fails here with a message naming the caller; a descriptor that is not
        // a ClassContainer and ClassRef fails at the cast with ClassCastException.
        checkNotNullWithCaller(descriptor, StringDecoder.decode(""));
        // Only the casts are checked; the method always ends with a NullPointerException.
        ((ClassRef) (ClassContainer) descriptor).getClass();
        throw null;
    }

    /**
     * Throws NullPointerException with the specified message if the value of the given
     * parameter is null.
     *
     * @param instance     the instance of class
     * @param parameterName the name of the instance of class
     */
    public static void checkNotNull(Object instance, String parameterName) {
        // The message is the parameter name followed by a decoded suffix, and frames from this
        // class are removed before the exception is thrown.
        if (instance == null) {
            NullPointerException exception
                    = new NullPointerException(parameterName.concat(StringDecoder.decode("")));
            trimStackTrace(exception);
            throw exception;
        }
    }

    /**
     * Throws NullPointerException with the specified message if the value of the given
     * parameter is null. The message names the calling class and method.
     *
     * @param instance     the instance of class
     * @param parameterName the name of the instance of class
     */
    public static void checkNotNullWithCaller(Object instance, String parameterName) {
        if (instance == null) {
            // The caller's class and method are read from the frame at index 4 of the current
            // thread's stack, so the name reported depends on how deeply this method is called.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            String callerClassName = stackTraceElements[4].getClassName();
            String callerMethodName = stackTraceElements[4].getMethodName();
            NullPointerException exception
                    = new NullPointerException(StringDecoder.decode("") + callerClassName
                    + "." + callerMethodName + StringDecoder.decode("") + parameterName);
            trimStackTrace(exception);
            throw exception;
        }
    }

    /**
     * Returns defaultValue when the property is absent or unreadable; otherwise the property must
     * be a decimal long within [minValue, maxValue] inclusive, or IllegalStateException is thrown.
     */
    public static final long getLongProperty(String key, long defaultValue, long minValue, long maxValue) {
        // reading the field makes sure SystemProps is initialised
        int systemValue = SystemProps.cachedValue;
        long value = defaultValue;
        String property = null;

        try {
            // A SecurityException is treated like a missing property, so the default is used.
            property = System.getProperty(key);
        } catch (SecurityException ignored) {
        }

        if (property != null) {
            // radix check for the decimal parse below
            if (!(10 <= new NumberRange(2, 36).last)) {
                throw new IllegalArgumentException(StringDecoder.decode("") + new NumberRange(2, 36));
            }

            // parse the property as a decimal long, null when it is not a valid number
            Long parsed = null;
            int length = property.length();
            parse:
            if (length != 0) {
                char firstChar = property.charAt(0);
                int index;
                boolean negative;
                long limit;
                // '+' and '-' both sort below '0', so this branch handles a sign; a sign on its
                // own, or any other character below '0', gives no number.
                if (firstChar < '0') {
                    if (length == 1) {
                        break parse;
                    }
                    if (firstChar == '-') {
                        negative = true;
                        // Digits are accumulated as a negative number so Long.MIN_VALUE can be
                        // represented; a positive value is bounded by -Long.MAX_VALUE and negated
                        // at the end.
                        limit = Long.MIN_VALUE;
                    } else if (firstChar == '+') {
                        negative = false;
                        limit = -9223372036854775807L;
                    } else {
                        break parse;
                    }
                    index = 1;
                } else {
                    index = 0;
                    negative = false;
                    limit = -9223372036854775807L;
                }

                long result = 0L;
                // Starts at Long.MIN_VALUE / 36; the first time the result passes it, the bound is
                // tightened to limit / 10 and checked again, so multiplying by 10 cannot overflow.
                long limitBeforeMul = -256204778801521550L;
                for (; index < length; index++) {
                    // Character.digit also accepts non-ASCII decimal digits, and any other
                    // character gives no number.
                    int digit = Character.digit(property.charAt(index), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != -256204778801521550L) {
                            break parse;
                        }
                        limitBeforeMul = limit / 10;
                        if (result < limitBeforeMul) {
                            break parse;
                        }
                    }
                    result *= 10;
                    // Guards the subtraction: for "-42", 0 becomes -4 and then -40 becomes -42,
                    // and the final negation is skipped because of the sign.
                    if (result < limit + digit) {
                        break parse;
                    }
                    result -= digit;
                }
                // Parsing "9223372036854775808" hits the limit check and leaves parsed null, which
                // raises the format error below.
                parsed = negative ? result : -result;
            }

            String messagePrefix = StringDecoder.decode("");
            if (parsed == null) {
                throw new IllegalStateException(messagePrefix + key + StringDecoder.decode("") + property + '\'');
            }

            value = parsed;
            // Bounds are inclusive, and an out-of-range value is an error rather than being
            // clamped.
            if (!(minValue <= value && value <= maxValue)) {
                throw new IllegalStateException(messagePrefix + key + StringDecoder.decode("") + minValue + ".." + maxValue + StringDecoder.decode("") + value + '\'');
            }
        }

        return value;
    }

    /**
     * Flag bit 4 forces the minimum to 1 and bit 8 forces the maximum to Integer.MAX_VALUE; for
     * example, flags 12 applies both.
     */
    public static int getIntProperty(String key, int defaultValue, int minValue, int maxValue, int flags) {
        if ((flags & 4) != 0) {
            minValue = 1;
        }

        if ((flags & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }

        // The cast is lossless because the int bounds have already been enforced on the long
        // value.
        return (int) getLongProperty(key, defaultValue, minValue, maxValue);
    }

}
