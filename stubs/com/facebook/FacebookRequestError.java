/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the error of
 * a graph request.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;

    public FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
