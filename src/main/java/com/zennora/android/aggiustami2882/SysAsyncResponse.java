/*
 * AppBrowser implements this, and SysActivity gives the activity to each file uploader as this
 * receiver.
 */
package com.zennora.android.aggiustami2882;

public interface SysAsyncResponse {
        void asyncTaskFinishFileUpload(String result);
}
