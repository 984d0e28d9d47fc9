/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the answer
 * of a graph request.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "GraphResponse{object: " + mJSONObject + ", error: " + mError + "}";
    }
}
