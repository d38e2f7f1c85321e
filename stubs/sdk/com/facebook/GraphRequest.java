// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the /me request answers, on the main looper, with the
// local account of the token (1000001 Fay Book with e-mail; 1000002 Noel Mail without one).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * executeAsync never sends a request: the object comes from a fixed local account for the token's
 * user id, and the parameters set here are never read, unlike the SDK, whose request asks for the
 * fields they name.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        JSONObject me = token == null || token.isExpired() ? null : me(token.getUserId());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }

    static JSONObject me(String id) {
        boolean fay = "1000001".equals(id);
        if (!fay && !"1000002".equals(id)) return null;
        try {
            JSONObject o = new JSONObject().put("id", id).put("first_name", fay ? "Fay" : "Noel")
                    .put("last_name", fay ? "Book" : "Mail").put("name", fay ? "Fay Book" : "Noel Mail");
            return fay ? o.put("email", "fay.book@example.com") : o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
