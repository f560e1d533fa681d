// Stand-in for the Play Games sign-in result: signed in.
package com.google.android.gms.games;

public class AuthenticationResult {

    public boolean isAuthenticated() {
        return true;
    }
}
