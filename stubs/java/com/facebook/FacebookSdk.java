// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, and reads the one
// local person the sign-in stand-in signs in from assets/Config.properties (FacebookId,
// FacebookFirstName, FacebookLastName, FacebookEmail).
package com.facebook;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Properties person() {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("Config.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new FacebookException(e.getMessage());
        }
        return p;
    }
}
