// Stand-in for Google Play Games v2 (com.google.android.gms.games), which is not served: the
// members the SDK calls only.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
