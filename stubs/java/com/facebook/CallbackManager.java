// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes activity results to the Facebook callbacks registered on it (for a login:
 * {@link com.facebook.login.LoginManager#registerCallback}).
 */
public interface CallbackManager {
    /** Hands an activity result to the callback registered for its request code; false when none is. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
