// Stand-in for Google sign-in options (not served here).
package com.google.android.gms.auth.api.signin;

/**
 * The builder here records nothing: requestEmail and requestIdToken are ignored, unlike Play
 * services, whose options carry them.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
