/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the me-
 * request answers on the main thread, after executeAsync returns, with the asked "fields" that the
 * token's user has.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * No network request is made in this stub: each asked field is read from the token's user
     * Bundle and fields it lacks are left out, unlike the SDK, which asks the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                FacebookRequestError error = null;
                try {
                    for (String field : mParameters.getString("fields", "id").split(",")) {
                        String value = mAccessToken.mUser.getString(field.trim());
                        if (value != null) {
                            object.put(field.trim(), value);
                        }
                    }
                } catch (JSONException e) {
                    error = new FacebookRequestError(e.getMessage());
                }
                mCallback.onCompleted(object, new GraphResponse(object, error));
            }
        });
    }
}
