/*
 * Helpers that join app resources, stored preferences and HTTP calls. They check a task type
 * against a resource list, obtain a GCM registration id on a background thread, save it and report
 * it to the server, fetch the user id, and build a user agent that carries the app version. Each
 * server call goes through UtilsHttp.getStream with cookies on and basic-auth credentials from
 * string resources. That method returns an empty string on any failure, and the code here treats
 * an empty string as no data.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Arrays;

public class UtilsApp {

	/**
	 * Cached GCM client shared by every call in the process, created lazily inside the background
	 * task from the application context.
	 */
	private static GoogleCloudMessaging mGoogleCloudMessaging;

	public static boolean shouldUploadImage(final Activity activity, final String taskType) {
		UtilsAndroid.logDebug(activity, "UtilsApp: ShouldUploadImage: taskType: " + taskType);

		// The match is exact and case-sensitive against the upload_image_tasks array, so an
		// unlisted or differently cased task type gives false.
		final String[] image_tasks = activity.getResources().getStringArray(R.array.upload_image_tasks);
		return Arrays.asList(image_tasks).contains(taskType);
	}

	public static void updateGcmRegistrationId(final Activity activity) {
		// Runs off the main thread because registration and the HTTP request both block; callers
		// get nothing back, and the outcome is only logged in onPostExecute.
		new AsyncTask<Void, Void, Boolean>() {

			private boolean result = false;

			@Override
			protected Boolean doInBackground(final Void... params) {
				if (!UtilsAndroid.networkIsConnected(activity)) {
					result = false;
					UtilsAndroid.logDebug(activity, "UtilsApp: getGcmRegistrationId: doInBackground: no network connection.");
				} else {
					// An empty default means no id is stored yet and one must be registered; once
					// an id is saved, later calls skip registration and only resend it.
					String gcm_registration_id = UtilsSharedPreferences.getString(activity, "gcm_registration_id", "");
					if (gcm_registration_id.length() == 0) {
						try {
							if (mGoogleCloudMessaging == null) {
								UtilsAndroid.logDebug(activity, "UtilsApp: getGcmRegistrationId: doInBackground: init GoogleCloudMessaging");
								mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
							}
							gcm_registration_id = mGoogleCloudMessaging.register(activity.getString(R.string.gcm_project_number));
							UtilsAndroid.logDebug(activity, "UtilsApp: getGcmRegistrationId: doInBackground: gcm_registration_id: " + gcm_registration_id);
						} catch (IOException e) {
							Log.e(UtilsAndroid.LOG_TAG, "UtilsApp: getGcmRegistrationId: doInBackground: " + e.getMessage(), e);
						}
					} else {
						UtilsAndroid.logDebug(activity, "UtilsApp: getGcmRegistrationId: doInBackground: gcm_registration_id already present");
					}
					if (gcm_registration_id.length() > 0) {
						// The id is saved before the server call, so it is kept even when the
						// request fails; result becomes true whenever an id exists, whatever
						// getStream returns.
						UtilsSharedPreferences.putString(activity, "gcm_registration_id", gcm_registration_id);

						final String url = activity.getString(R.string.app_url) + "droid_token/" + gcm_registration_id;
						UtilsAndroid.logDebug(activity, "UtilsApp: updateGcmRegistrationId: doInBackground: url: " + url);

						final String response = UtilsHttp.getStream(url, true, activity.getString(R.string.httpd_auth_user), activity.getString(R.string.httpd_auth_password), activity);
						UtilsAndroid.logDebug(activity, "UtilsApp: updateGcmRegistrationId: doInBackground: response: " + response);
						result = true;
					} else {
						UtilsAndroid.logDebug(activity, "UtilsApp: updateGcmRegistrationId: doInBackground: gcm_registration_id empty");
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				UtilsAndroid.logDebug(activity, "UtilsApp: updateGcmRegistrationId: onPostExecute: result: " + result);
			}
		}.execute(null, null, null);
	}

	/**
	 * Performs the HTTP request on the calling thread, so callers must be off the main thread; an
	 * empty body, which also covers any request failure, yields 0.
	 */
	public static int getUserId(final Activity activity) {
		final int user_id;
		final String url = activity.getString(R.string.app_url) + "Users/App/GetId";
		UtilsAndroid.logDebug(activity, "UtilsApp: getUserId: url: " + url);
		final String data = UtilsHttp.getStream(url, true, activity.getString(R.string.httpd_auth_user), activity.getString(R.string.httpd_auth_password), activity);
		if (data.length() > 0) {
			UtilsAndroid.logDebug(activity, "UtilsApp: getUserId: data: " + data);
			// getStream already trims the body, so "42\n" becomes "42" and parses to 42; a
			// non-numeric body throws NumberFormatException, which is not caught here.
			user_id = Integer.parseInt(data);
		} else {
			UtilsAndroid.logDebug(activity, "UtilsApp: getUserId: no data");
			user_id = 0;
		}
		return user_id;
	}

	public static String getAppVersionName(final Activity activity) {
		String app_version_name = "";
		try {
			app_version_name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(UtilsAndroid.LOG_TAG, "UtilsApp: getAppVersionName" + e.getMessage(), e);
		}
		UtilsAndroid.logDebug(activity, "UtilsApp: getAppVersionName: app_version_name:" + app_version_name);
		return app_version_name;
	}

	public static String getCustomUserAgentString(final Activity activity) {
		// If the property is unset, string concatenation in the overload writes the text "null"
		// before the suffix.
		final String user_agent = System.getProperty("http.agent");
		return getCustomUserAgentString(activity, user_agent);
	}

	public static String getCustomUserAgentString(final Activity activity, final String userAgent) {
		final String app_version_name = getAppVersionName(activity);
		// For example, userAgent "X" and version "1.2" give "X WebApp/1.2".
		return userAgent + " WebApp/" + app_version_name;
	}
}
