// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The sign-in screen's intent. Its result (an Intent from GoogleSignIn.resultIntent, or none
     * when cancelled) goes to the activity's onActivityResult.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("email", options.email);
    }

    /**
     * Completes at once here, unlike Play services, whose task completes only after the sign-out
     * has run.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
