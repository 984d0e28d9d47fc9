/*
 * Performs HTTP GET requests and returns the response body as a trimmed string. getStream builds
 * the request and may add a custom user agent, the WebView cookies for the host and a basic-auth
 * header. It then unwraps gzip bodies and reads them line by line through convertStreamToString.
 * Every error is logged and turns into an empty string.
 */
package com.zennora.android.aggiustami2882;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class UtilsHttp {

	/**
	 * Cookies are looked up by host only, so the path and query of url play no part; this returns
	 * null when no cookie manager is available.
	 */
	public static String getCookieFromAppCookieManager(final String url) throws MalformedURLException {
		final CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager == null) {
			return null;
		}
		return cookieManager.getCookie(new URL(url).getHost());
	}

	public static String convertStreamToString(final InputStream inputStream) {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder sb = new StringBuilder();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n", so CRLF endings become LF and a final newline is added
				// even if the body had none; getStream's trim removes it.
				sb.append(line).append("\n");
			}
		} catch (final IOException e) {
			Log.e(UtilsAndroid.LOG_TAG, "UtilsHttp: convertStreamToString: " + e.getMessage(), e);
		} finally {
			try {
				// The stream is closed in every case, so callers must not read from it afterwards.
				inputStream.close();
			} catch (final IOException e) {
				Log.e(UtilsAndroid.LOG_TAG, "UtilsHttp: convertStreamToString: " + e.getMessage(), e);
			}
		}
		return sb.toString();
	}

	public static String getStream(final String uri, final boolean useCookie, final String httpd_auth_user, final String httpd_auth_password, final Activity activity) {
		try {
			final URL url = new URL(uri);
			final DefaultHttpClient http_client = new DefaultHttpClient();
			final HttpUriRequest request = new HttpGet(url.toString());
			// Any non-empty value of this resource switches on the custom user agent.
			if (activity.getString(R.string.set_use_ua_version).length() > 0) {
				final String user_agent_string = UtilsApp.getCustomUserAgentString(activity);
				request.setHeader("User-Agent", user_agent_string);
			}
			if (useCookie) {
				request.setHeader("Cookie", getCookieFromAppCookieManager(url.toString()));
			}
			if (httpd_auth_user.length() > 0) {
				// Encodes "user:password" with the platform default charset; NO_WRAP keeps line
				// breaks out of the header value.
				final String basic = Base64.encodeToString((httpd_auth_user + ":" + httpd_auth_password).getBytes(), Base64.NO_WRAP);
				request.setHeader("Authorization", "Basic " + basic);
			}
			final HttpResponse response = http_client.execute(request);

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream input_stream = entity.getContent();

				final Header content_encoding = response.getFirstHeader("Content-Encoding");
				// Only a declared gzip encoding is unwrapped; a body with any other encoding is
				// read as is.
				if (content_encoding != null && content_encoding.getValue().equalsIgnoreCase("gzip")) {
					input_stream = new GZIPInputStream(input_stream);
				}
				return convertStreamToString(input_stream).trim();
			} else {
				Log.e(UtilsAndroid.LOG_TAG, "UtilsHttp: getHttpStream: Error getting http entity");
			}
		} catch (final MalformedURLException e) {
			Log.e(UtilsAndroid.LOG_TAG, "UtilsHttp: getHttpStream: " + e.getMessage(), e);
		} catch (final IOException e) {
			Log.e(UtilsAndroid.LOG_TAG, "UtilsHttp: getHttpStream: " + e.getMessage(), e);
		}
		// Any body is returned whatever the status code; the empty string only means there was no
		// entity or an exception occurred.
		return "";
	}
}
