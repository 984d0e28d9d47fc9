/*
 * Stand-in for the Facebook SDK (its sign-in and sharing services can't be had here): the token of
 * a signed-in user, holding that user's data (id, name, email).
 */
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    final Bundle mUser;

    public AccessToken(Bundle user) {
        mUser = user == null ? new Bundle() : user;
    }
}
