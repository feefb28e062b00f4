// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in gives the account that a test or the example set with setTestAccount; with none set,
 * or when the sign-in screen gave no result, it fails as cancelled. An id token is given only
 * when the options asked for one, and the email only when they asked for it.
 */
public final class GoogleSignIn {
    private static GoogleSignInAccount testAccount;
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /**
     * Tests and the example only: the account the next sign-in gives (null: cancelled).
     */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    /**
     * What the sign-in screen hands back to onActivityResult when the user picked an account.
     */
    public static Intent resultIntent(Intent signInIntent) {
        return new Intent(signInIntent).putExtra("signedIn", true);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept in memory only, so unlike Play services, which stores the last signed-in account, this
     * stub forgets it when the process ends.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra("signedIn", false) || testAccount == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String idToken = data.getStringExtra("serverClientId") != null ? testAccount.getIdToken() : null;
        String email = data.getBooleanExtra("email", false) ? testAccount.getEmail() : null;
        lastAccount = new GoogleSignInAccount(idToken, testAccount.getDisplayName(), email);
        return Tasks.forResult(lastAccount);
    }
}
