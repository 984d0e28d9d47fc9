/*
 * Checks the upload flow. The web page calls fileUploadInit through the bridge, and the app starts
 * a chooser for a result. The picked file, or the camera capture when the result has no file, is
 * then POSTed as multipart form data to a local web site on app_url's port. The browser then loads
 * droid_result followed by the site's answer. setUp starts a browser and that site for each test,
 * and tearDown stops the site to free its port. device() installs a fake media store, a chooser
 * activity and the camera feature. init() and notification() read back what the app started and
 * posted.
 */
package com.zennora.android.aggiustami2882;

import static com.zennora.android.aggiustami2882.TestApp.laterStart;
import static com.zennora.android.aggiustami2882.TestApp.loadedUrl;
import static com.zennora.android.aggiustami2882.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A file picked (or photographed) for the web page is uploaded to the site. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    private AppBrowser mBrowser;
    private SysJavaScriptInterface mBridge;
    private String mAppUrl;
    /**
     * Bound to app_url's port, so it must be closed after every test.
     */
    private TestApp.WebSite mSite;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        mBrowser = laterStart();
        mBridge = TestApp.bridge(mBrowser);
        mAppUrl = mBrowser.getString(R.string.app_url);
        mSite = new TestApp.WebSite();
    }

    @After
    public void tearDown() {
        mSite.close();
    }

    /** The device's media store: the platform scans the camera's output file into it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every call() answers with this URI; the camera test expects it as the capture intent's
         * output location.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A file chooser (and, when asked, a camera) on the device. */
    private void device(boolean camera) {
        // Registered under the media store's authority so the app's media store calls reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ComponentName chooser = new ComponentName("android", "Chooser");
        // Without a chooser activity the chooser intent does not resolve, and init() gives null,
        // as the failure test checks first.
        shadowOf(mBrowser.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mBrowser.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // When true, the chooser carries a camera capture intent among its initial intents.
        shadowOf(mBrowser.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
    }

    /** The web page asks for an upload; gives the chooser that the app started. */
    private ShadowActivity.IntentForResult init(String taskType, String taskAsset) {
        mBridge.fileUploadInit(taskType, taskAsset);
        // Null when the app started nothing for a result.
        return shadowOf(mBrowser).getNextStartedActivityForResult();
    }

    private String notification() {
        NotificationManager manager = (NotificationManager) mBrowser.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(UtilsAndroid.NOTIFICATION_ID);
        // Null when no notification is posted under NOTIFICATION_ID.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pickedFileIsPostedAndTheResultPageLoads() throws Exception {
        device(false);
        // The cookie stored for app_url must be forwarded as the upload's Cookie header.
        CookieManager.getInstance().setCookie(mAppUrl, "session=abc");
        File file = new File(mBrowser.getCacheDir(), "pic.png");
        byte[] bytes = new byte[3000];
        // Since 7 and 256 share no factor, every 256 consecutive bytes take all byte values, so
        // the 3000-byte file checks that binary data survives the upload.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);
        // The result URL ends in "7", so the answer's surrounding whitespace is trimmed before it
        // is used.
        mSite.answer = " 7\n";

        ShadowActivity.IntentForResult chooser = init("photo", "5");
        assertEquals(UtilsAndroid.REQUEST_CODE_FILEUPLOAD_INIT, chooser.requestCode);
        // The task type "photo" asks for images; "doc" in the next test asks for any type.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(mBrowser).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(mBrowser.getString(R.string.progress_uploading), shadowOf(progress).getMessage());
        TestApp.WebSite.Request request = mSite.request(1);
        assertEquals("POST", request.method);
        // Path is /droid_upload/ followed by the task type and the asset; with a null asset, as in
        // the camera test, it is just /droid_upload/doc.
        assertEquals("/droid_upload/photo/5", request.path);
        assertTrue(request.headers.getFirst("User-Agent").endsWith(" WebApp/1.0"));
        // Expects Basic authorization made from fixed credentials, Base64-encoded with NO_WRAP.
        assertEquals("Basic " + Base64.encodeToString("app:secret".getBytes(), Base64.NO_WRAP), request.headers.getFirst("Authorization"));
        assertEquals("session=abc", request.headers.getFirst("Cookie"));
        // The boundary is whatever follows the multipart prefix in Content-Type.
        String boundary = request.headers.getFirst("Content-Type").replace("multipart/form-data; boundary=", "");
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in
        // request.body.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String part = "name=\"file\"; filename=\"pic.png\"\r\nContent-Type: image/png\r\n";
        // Finds the blank line that ends the file part's headers; start is the offset of the first
        // file byte.
        int start = body.indexOf("\r\n\r\n", body.indexOf(part)) + 4;
        assertArrayEquals(bytes, Arrays.copyOfRange(request.body, start, start + bytes.length));
        // The file bytes must be followed only by CRLF, the closing boundary and CRLF, so the file
        // part is the last part.
        assertEquals("\r\n--" + boundary + "--\r\n", body.substring(start + bytes.length));

        // The result page loads asynchronously, so this polls the main looper until it does.
        waitFor(() -> (mAppUrl + "droid_result/7").equals(loadedUrl(mBrowser)));
        assertFalse(progress.isShowing());
        assertEquals(mBrowser.getString(R.string.file_upload_complete), notification());
        // After a successful upload the stored taskType is cleared.
        assertNull(UtilsSharedPreferences.getString(mBrowser, "taskType", null));
    }

    @Test
    public void cameraCaptureIsUploadedWhenTheResultHasNoFileThenDeleted() throws Exception {
        device(true);
        // The capture file is written where the app expects the camera's output before the chooser
        // is shown.
        File capture = new File(UtilsAndroid.getAppCameraCaptureFileUri(mBrowser).getPath());
        Files.write(capture.toPath(), new byte[] {1, 2, 3});
        mSite.answer = "8";

        ShadowActivity.IntentForResult chooser = init("doc", null);
        assertEquals("*/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Parcelable[] camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) camera[0]).getAction());
        assertEquals(MediaStoreProvider.SCANNED, ((Intent) camera[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // RESULT_OK with no data makes the app upload the camera capture.
        shadowOf(mBrowser).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        assertEquals("/droid_upload/doc", mSite.request(1).path);
        assertTrue(new String(mSite.request(1).body, StandardCharsets.ISO_8859_1).contains("filename=\"capture.jpg\"\r\nContent-Type: image/jpeg"));
        waitFor(() -> (mAppUrl + "droid_result/8").equals(loadedUrl(mBrowser)));
        // The capture file is deleted once the upload is done.
        assertFalse(capture.exists());
    }

    @Test
    public void failuresShowTheirMessageAndNothingRunsWithoutAChooserATaskOrAPick() throws Exception {
        // No chooser is registered yet, so nothing starts.
        assertNull(init("doc", "1"));

        device(false);
        File file = new File(mBrowser.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "notes".getBytes());
        Intent picked = new Intent().setData(Uri.fromFile(file));
        // The site's answer is still its default empty string, and this leads to the failure
        // notification.
        shadowOf(mBrowser).receiveResult(init("doc", "1").intent, Activity.RESULT_OK, picked);
        waitFor(() -> mBrowser.getString(R.string.action_done_ko).equals(notification()));

        // With the server stopped, the upload fails on the connection and shows the connection
        // error toast.
        mSite.close();
        shadowOf(mBrowser).receiveResult(init("doc", "1").intent, Activity.RESULT_OK, picked);
        waitFor(() -> mBrowser.getString(R.string.connection_error_epipe).equals(ShadowToast.getTextOfLatestToast()));

        int dialogs = ShadowDialog.getShownDialogs().size();
        // The last task has already been handled and no new init was made, so this result opens no
        // progress dialog.
        mBrowser.onActivityResult(UtilsAndroid.REQUEST_CODE_FILEUPLOAD_INIT, Activity.RESULT_OK, picked);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        Files.write(new File(UtilsAndroid.getAppCameraCaptureFileUri(mBrowser).getPath()).toPath(), new byte[] {1});
        // A capture file exists, but a cancelled result must still start no upload.
        shadowOf(mBrowser).receiveResult(init("doc", "1").intent, Activity.RESULT_CANCELED, null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
