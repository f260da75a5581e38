// Stand-in for the Facebook SDK's activity-result router (not served here): no Facebook login
// activity ever runs, so no result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
