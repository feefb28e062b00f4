// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String displayName;
    private final String email;

    /**
     * Made by a test or the example, to give to GoogleSignIn.setTestAccount.
     */
    public GoogleSignInAccount(String idToken, String displayName, String email) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
