/*
 * Handles a Facebook Graph user response. The JSON is parsed into a FacebookGraphUser with Gson,
 * and the first and last names are stored in the owner's prefs. It then starts an AvatarDownloader
 * for the user id, whose onPostExecute saves the resulting bitmap as the profile image. The email
 * is stored as the username when present. A null JSON object or a null parse result changes
 * nothing.
 */
package app.data;

import android.graphics.Bitmap;

import com.zendalix.enjoin.model.FacebookGraphUser;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;

import org.json.JSONObject;

final class ProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final ProfileController owner;

    ProfileCallback(ProfileController owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(JSONObject userObject,GraphResponse response){

            if (userObject != null) {
                Gson gson = new Gson();
                FacebookGraphUser userFb =
                        gson.fromJson(userObject.toString(), FacebookGraphUser.class);
                if (userFb != null) {
                    owner.prefs.setFirstname(userFb.getFirst_name());
                    owner.prefs.setLastname(userFb.getLast_name());
                    //set image
                    new AvatarDownloader(userFb.getId()){
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // Writes through a new UserPrefs on the owner's context, not through
                            // owner.prefs.
                            new UserPrefs(owner.context).setProfileImage(bitmap);
                        }
                    }.execute();
                    //set email address if available
                    if (userFb.getEmail() != null) {
                        // The email replaces the stored username only when the response includes
                        // one; otherwise the previous username stays.
                        owner.prefs.setUsername(userFb.getEmail());
                    }
                }
            }
    }
}
