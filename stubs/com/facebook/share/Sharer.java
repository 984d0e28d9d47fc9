/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): a share and
 * its result.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
