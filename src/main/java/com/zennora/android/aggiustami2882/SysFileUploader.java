/*
 * Uploads one file as a multipart/form-data POST on a background thread and hands the trimmed
 * server reply to mSysAsyncResponse, optionally showing a horizontal progress dialog. The caller
 * configures the task through the constructor and setUseProgressDialog before execute.
 * onPreExecute builds the dialog, and doInBackground writes a fixed-length body made of a metadata
 * part, a file part header, the file bytes and a closing boundary. onProgressUpdate moves the bar,
 * and onPostExecute dismisses it and either passes on the reply or shows a connection error toast.
 * mSysAsyncResponse must be assigned before a reply arrives, since onPostExecute calls it without
 * a null check.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class SysFileUploader extends AsyncTask<Void, Integer, String> implements DialogInterface.OnCancelListener {

    /**
     * Must be set before execute, because onPreExecute decides from it whether mProgressDialog
     * exists, and every later step tests this same flag before touching the dialog.
     */
    private boolean mUseProgressDialog = false;
    private Activity mActivity;
    private File mFile;
    private String mUrl;
    private ProgressDialog mProgressDialog;

    /**
     * Receives the trimmed server reply; the caller has to assign it.
     */
    public SysAsyncResponse mSysAsyncResponse;

    /** This is the constructor */
    public SysFileUploader(Activity activity, String url, File file) {
        mActivity = activity;

        mUrl = url;

        mFile = file;

        UtilsAndroid.logDebug(mActivity, "SysFileUploader: url: " + mUrl);
    }

    /**
     * Set if file upload should run using a modal progress dialog
     */
    public void setUseProgressDialog(boolean useProgressDialog) {
        UtilsAndroid.logDebug(mActivity, "SysFileUploader: setUseProgressDialog: "+useProgressDialog);

        mUseProgressDialog = useProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mUseProgressDialog) {
            UtilsAndroid.logDebug(mActivity, "SysFileUploader: onPreExecute: progress dialog enabled");

            mProgressDialog = new ProgressDialog(mActivity);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mProgressDialog.setMessage(mActivity.getString(R.string.progress_uploading));

            // Not cancelable, so the back key cannot dismiss the dialog while bytes are still
            // being written.
            mProgressDialog.setCancelable(false);

            // The bar measures file bytes only, matching the running count published from
            // doInBackground; header and boundary bytes are not counted.
            mProgressDialog.setMax( (int) mFile.length());

            mProgressDialog.show();

        } else {
            UtilsAndroid.logDebug(mActivity, "SysFileUploader: onPreExecute: progress dialog disabled");
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        UtilsAndroid.logDebug(mActivity, "SysFileUploader: doInBackground");

        // Stays null if any exception other than SocketException occurs, and onPostExecute treats
        // null like a broken connection.
        String response = null;

        // This is a static switch on HttpURLConnection, so it turns off redirect following for
        // every connection the process opens afterwards, not just this one.
        HttpURLConnection.setFollowRedirects(false);

        HttpURLConnection connection = null;

        String file_name = mFile.getName();

        String file_content_type = FileUtils.getMimeType(mFile);

        UtilsAndroid.logDebug(mActivity, "SysFileUploader: doInBackground: file_name: " + file_name);
        UtilsAndroid.logDebug(mActivity, "SysFileUploader: doInBackground: file_content_type: " + file_content_type);

        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();

            // Set custom UA(user_agent) string
            if (mActivity.getString(R.string.set_use_ua_version).length() > 0) {

                String user_agent_string = UtilsApp.getCustomUserAgentString(mActivity);

                connection.setRequestProperty("User-Agent", user_agent_string);
            }

            // Set authorization header if enabled
            String httpd_auth_user = mActivity.getString(R.string.httpd_auth_user);
            // An empty user resource disables Basic auth; otherwise user:password is
            // Base64-encoded with NO_WRAP so the header value stays on one line.
            if (httpd_auth_user.length() > 0) {

                byte[] auth = (httpd_auth_user + ":" + mActivity.getString(R.string.httpd_auth_password)).getBytes();

                String basic = Base64.encodeToString(auth, Base64.NO_WRAP);

                connection.setRequestProperty("Authorization", "Basic " + basic);
            }

            connection.setRequestMethod("POST");

            // Get the cookie for this url and set as header
            connection.setRequestProperty("Cookie", UtilsHttp.getCookieFromAppCookieManager(mUrl));

            // The same boundary opens both parts and, with two trailing hyphens, closes the body,
            // so it must not occur inside the file bytes.
            String boundary = "---------------------------boundary";

            // Its length is the boundary plus 8 characters: CRLF and two hyphens before it, and
            // two hyphens and CRLF after it.
            String closingBoundaryLine = "\r\n--" + boundary + "--\r\n";

            String crlf = "\r\n";

            String twoHyphens = "--";

            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            connection.setDoOutput(true);

            // Metadata
            String metaData = twoHyphens + boundary + crlf +

                    "Content-Disposition: form-data; name=\"metadata\"" + crlf +
                    crlf +
                    crlf;

            // File Header part 1
            String stringData = twoHyphens + boundary + crlf +
                    "Content-Disposition: form-data; name=\"" +
                    mActivity.getString(R.string.set_upload_field_name) + "\"; filename=\""
                    + file_name + "\"" + crlf +
                    "Content-Type: " + file_content_type + crlf +
                    "Content-Transfer-Encoding: binary" + crlf;

            // File Header part 2 (file size is required for custom http header)
            long imageLength = (mFile.length() + closingBoundaryLine.length());
            // This per-part value is the file size plus the closing line; for example, a 1000-byte
            // file gives 1000 plus the closing line length. It is written into the body, not sent
            // as an HTTP header.
            stringData += "Content-length: "+ imageLength +crlf;

            // Final header part
            stringData += crlf;

            // We add metadata to string data before file header
            stringData = metaData + stringData;

            // Set the content length adding the created stringData length
            long requestLength = imageLength + stringData.length();
            // Total body is stringData plus the file plus the closing line, exactly what the
            // writes below emit. writeBytes sends one byte per char, so stringData.length() equals
            // its byte count.
            connection.setRequestProperty("Content-length", requestLength + "");
            // In fixed-length streaming mode the stream must receive exactly requestLength bytes,
            // so any change to the written parts has to be mirrored in the sums above.
            connection.setFixedLengthStreamingMode((int) requestLength);

            connection.connect();

            UtilsAndroid.logDebug(mActivity, "SysFileUploader: doInBackground: string_data:" + stringData);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            BufferedInputStream bufInput = null;

            try {
                // The order is headers, then file chunks, then the closing line, which is the
                // multipart layout the boundary strings above assume.
                outputStream.writeBytes(stringData);
                outputStream.flush();

                int progress = 0;
                int bytesRead = 0;
                // 1 KB chunks, each flushed, so the published progress follows the bytes handed to
                // the connection.
                byte[] buf = new byte[1024];
                bufInput = new BufferedInputStream(
                        new FileInputStream(mFile));

                // Write the file into output stream
                while ((bytesRead = bufInput.read(buf)) != -1) {
                    outputStream.write(buf, 0, bytesRead); // Writes upload content to socket
                    outputStream.flush();

                    // Count the bytes uploaded so far
                    progress += bytesRead;

                    if (mUseProgressDialog) {
                        // running progress, is on UI Thread
                        publishProgress(progress);
                    }
                }

                bufInput.close();

                outputStream.writeBytes(closingBoundaryLine);
                outputStream.flush();
                outputStream.close();

                // Reading the input stream completes the exchange and returns the reply body. A
                // status of 400 or above makes getInputStream throw an IOException, which the
                // outer catch logs, leaving response null.
                response = UtilsHttp.convertStreamToString(connection.getInputStream());

            } catch (SocketException e) {
                // Something gone wrong, notify and return
                response = "error_epipe";
                // The sentinel marks a socket failure during the upload; onPostExecute maps it to
                // the connection error toast.
                Log.e(UtilsAndroid.LOG_TAG, "SysFileUploader: doInBackground: " + e.getMessage(), e);
            } finally {
                if (bufInput != null) {
                    bufInput.close();
                }
            }

            UtilsAndroid.logDebug(mActivity, "SysFileUploader: doInBackground: response: " + response);

        } catch (Exception e) {
            Log.e(UtilsAndroid.LOG_TAG, "SysFileUploader: doInBackground: " + e.getMessage(), e);

        } finally {

            if (connection != null) {
                // Reached on success and failure alike, so the connection is released either way.
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the running byte total, from 0 up to the file length set as the dialog
        // maximum.
        if (mUseProgressDialog) mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        UtilsAndroid.logDebug(mActivity, "SysFileUploader: onPostExecute: result is: " + result);

        if (mUseProgressDialog) {
            mProgressDialog.dismiss();
        }

        // A null result and the socket sentinel lead to the same toast and skip the listener.
        if (result == null || result.equals("error_epipe")) {

            UtilsAndroid.showToast(mActivity, mActivity.getString(R.string.connection_error_epipe));

        } else {
            // Pass the trimmed server response to the listener
            mSysAsyncResponse.asyncTaskFinishFileUpload(result.trim());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not
        // call onPostExecute, so neither the toast nor the listener fires.
        this.cancel(true);
        dialog.dismiss();

        UtilsAndroid.logDebug(mActivity, "SysFileUploader: onCancel");
    }
}
