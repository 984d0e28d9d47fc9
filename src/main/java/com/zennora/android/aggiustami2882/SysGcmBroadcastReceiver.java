package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Class GOOGLE CLOUD MESSAGING broadcast receiver - has to be declared in manifest
 */
public class SysGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that SysGcmMessageHandler will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), SysGcmMessageHandler.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
