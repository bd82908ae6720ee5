// Stand-in for the Facebook SDK's GraphRequest: newMeRequest answers, on the main looper, with the
// local person from Config.properties (id, name, first_name, last_name, email, and a silhouette picture).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.Properties;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public Bundle getParameters() { return parameters; }
    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /**
     * Neither the access token nor a fields parameter is ever read, so every field comes back. The
     * Graph API answers only with the fields that were requested.
     */
    public void executeAsync() {
        Properties p = FacebookSdk.person();
        JSONObject me = new JSONObject();
        try {
            me.put("id", p.getProperty("FacebookId"));
            me.put("first_name", p.getProperty("FacebookFirstName"));
            me.put("last_name", p.getProperty("FacebookLastName"));
            me.put("name", p.getProperty("FacebookFirstName") + " " + p.getProperty("FacebookLastName"));
            me.put("email", p.getProperty("FacebookEmail"));
            me.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", "").put("is_silhouette", true)));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
