// Stand-in for the Facebook SDK's LoginManager: signs in the one local person of Config.properties
// (FacebookId) without any dialog; the token is "fb-token-<FacebookId>", which the server
// stand-in's Facebook grant accepts. onSuccess goes, on the main looper, to the callback
// registered last.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }

    /**
     * The CallbackManager is ignored here; the SDK delivers results through it from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        String id = FacebookSdk.person().getProperty("FacebookId");
        AccessToken token = new AccessToken("fb-token-" + id, id);
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }
}
