// Stand-in for the Facebook SDK's CallbackManager: the sign-in stand-in opens no activity, so no
// activity result is ever Facebook's to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
