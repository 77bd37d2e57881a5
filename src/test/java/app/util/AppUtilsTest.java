/*
 * Robolectric tests for AppUtils: Base64 writing to a file, permission checks and requests,
 * signature-checked provider queries, toasts, list-to-array copies, null checks and range-checked
 * long system properties. Provider tests share registerProvider, which installs a test package
 * owning AUTHORITY with one signature, and request, which builds a ProviderRequest with either a
 * one-signature set or null certificates.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import app.core.main.BaseActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import request.ProviderRequest;
import result.QueryResult;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static final String AUTHORITY = "test.media";
    private static final String OWNER = "test.media.app";
    // base64 "c2lnbmF0dXJl", the one signature of the set R.array.provider_certs
    private static final byte[] SIGNATURE = "signature".getBytes();
    private static final String KEY = "app.util.test.prop";

    /**
     * Minimal provider: it creates successfully and answers every call with null or 0.
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Context registerProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = OWNER;
        info.name = MediaProvider.class.getName();
        // Creating the provider with info registers it under AUTHORITY with Robolectric's
        // resolver.
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = OWNER;
        pkg.providers = new ProviderInfo[]{info};
        pkg.signatures = new Signature[]{new Signature(SIGNATURE)};
        Context context = RuntimeEnvironment.getApplication();
        // Installing the package lets the package manager report OWNER's providers and its
        // signature, which resolveContentUris checks against.
        shadowOf(context.getPackageManager()).installPackage(pkg);
        return context;
    }

    private static ProviderRequest request(String authority, String owner, byte[] signature) {
        // A null signature gives null certificates, so the request falls back to the
        // R.array.provider_certs resource.
        List<List<byte[]>> certs = signature == null ? null
                : Collections.singletonList(Collections.singletonList(signature));
        return new ProviderRequest(authority, owner, "q", certs, R.array.provider_certs);
    }

    @Test
    public void writeBase64ToFileWritesEveryBatch() throws Exception {
        byte[] data = new byte[600000];
        new Random(1).nextBytes(data);
        String text = Base64.encodeToString(data, Base64.NO_WRAP);
        // 600000 bytes encode to 800000 characters, guaranteeing that more than 512000 characters
        // pass through writeBase64ToFile.
        assertTrue(text.length() > 512000);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.bin");
        AppUtils.writeBase64ToFile(text, file.getPath());
        // The whole file must decode back to the original bytes, so a dropped or repeated batch
        // fails here.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void requestsPermissionsOnlyWhenOneIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> answers = new ArrayList<>();
        AppUtils.requestPermissionsWithCallback(activity, answers::add, Manifest.permission.CAMERA);
        // With nothing missing, no permission request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        AppUtils.requestPermissionsWithCallback(activity, answers::add, both);
        // The request carries every permission passed, including the already granted CAMERA, in
        // the given order.
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Each call reports once: true for the call with nothing missing, false for the one that
        // had to ask.
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void hasAllPermissionsNeedsEveryOne() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(AppUtils.hasAllPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}));
        // With CAMERA granted, a list of CAMERA and an empty name passes, whereas adding
        // RECORD_AUDIO fails it.
        assertTrue(AppUtils.hasAllPermissions(activity, new String[]{"", Manifest.permission.CAMERA}));
    }

    @Test
    public void resolveContentUrisAnswersForMatchingSignature() throws Exception {
        Context context = registerProvider();
        // The content URI's scheme is a hidden text (""), not "content": neither Android nor Robolectric
        // hands such a query to a provider, the resolver answers null, so a match yields no entries.
        for (byte[] signature : new byte[][]{SIGNATURE, null}) {
            // Both an explicit certificate set and the resource fallback accept the installed
            // signature, answering code 0.
            QueryResult result = AppUtils.resolveContentUris(context, request(AUTHORITY, OWNER, signature));
            assertEquals(0, result.code);
            assertEquals(0, result.entries.length);
        }
    }

    @Test
    public void resolveContentUrisRefusesOtherProviders() throws Exception {
        Context context = registerProvider();
        // A signature set that does not match gives code 1 and no entries array.
        QueryResult result = AppUtils.resolveContentUris(context, request(AUTHORITY, OWNER, "other".getBytes()));
        assertEquals(1, result.code);
        assertNull(result.entries);
        // An authority nobody registered throws NameNotFoundException instead of returning a code.
        assertThrows(NameNotFoundException.class,
                () -> AppUtils.resolveContentUris(context, request("test.unknown", OWNER, SIGNATURE)));
        // The authority exists but belongs to OWNER, not the requested package, so this also
        // throws.
        assertThrows(NameNotFoundException.class,
                () -> AppUtils.resolveContentUris(context, request(AUTHORITY, "test.other", SIGNATURE)));
    }

    @Test
    public void showOnUiThreadShowsToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showOnUiThread(activity, "saved");
        // Called on the main thread, the toast shows before showOnUiThread returns.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrayCopiesKeepOrderAndSize() {
        List<String> list = Arrays.asList("a", "b", "c");
        assertArrayEquals(new Object[]{"a", "b", "c"}, AppUtils.toObjectArray(list));
        // A zero-length String[] makes toTypedArray allocate a new String[] of the list's size.
        Object[] grown = AppUtils.toTypedArray(list, new String[0]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[]{"a", "b", "c"}, grown);
        String[] room = {"x", "x", "x", "x", "x"};
        assertSame(room, AppUtils.toTypedArray(list, room));
        // An array with room is filled in place and returned: of five slots, the first three get
        // a, b, c, the fourth becomes null to mark the end, and the fifth keeps x.
        assertArrayEquals(new String[]{"a", "b", "c", null, "x"}, room);
    }

    @Test
    public void checkNotNullNamesParameter() {
        AppUtils.checkNotNull("", "url");
        NullPointerException e = assertThrows(NullPointerException.class, () -> AppUtils.checkNotNull(null, "url"));
        assertEquals("url", e.getMessage());
        // The top stack frame must be outside AppUtils, so the trace starts at the caller that
        // passed null.
        assertNotEquals(AppUtils.class.getName(), e.getStackTrace()[0].getClassName());
    }

    private static long property(String value) {
        System.setProperty(KEY, value);
        return AppUtils.getLongProperty(KEY, 7, -3, 3);
    }

    private static String rejection(String value) {
        return assertThrows(IllegalStateException.class, () -> property(value)).getMessage();
    }

    @Test
    public void getLongPropertyParsesAndChecks() {
        try {
            // Unset, the default 7 comes back although it lies outside -3..3, so the default is
            // not range-checked.
            assertEquals(7, AppUtils.getLongProperty(KEY, 7, -3, 3));
            assertEquals(3, property("+3"));
            assertEquals(-3, property("-3"));
            assertEquals(2, property("2"));
            // hidden texts are "": messages are key + value + "'" and key + range + value + "'"
            assertEquals(KEY + "2x'", rejection("2x"));
            assertEquals(KEY + "-'", rejection("-"));
            // One more than Long.MAX_VALUE overflows and is rejected like other unparseable text.
            assertEquals(KEY + "9223372036854775808'", rejection("9223372036854775808"));
            // 4 parses but lies outside the range, so the message holds the range -3..3 followed
            // by the value 4.
            assertEquals(KEY + "-3..34'", rejection("4"));
        } finally {
            // Clearing the property keeps it from leaking into other tests in the same JVM.
            System.clearProperty(KEY);
        }
    }
}
