/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the error of
 * a sign-in or a share.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
