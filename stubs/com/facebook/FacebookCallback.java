/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the callback
 * of a sign-in or a share.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
