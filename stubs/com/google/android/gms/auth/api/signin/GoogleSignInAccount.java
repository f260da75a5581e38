// Stand-in for a Google signed-in account (not served here).
package com.google.android.gms.auth.api.signin;

/**
 * A plain holder with a public constructor, unlike Play services, where accounts come only from a
 * sign-in.
 */
public class GoogleSignInAccount {
    private final String id, idToken, email, displayName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
