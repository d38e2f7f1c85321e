package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalix.enjoin.model.AgendaInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The agenda sessions the user bookmarked, kept on the device.
 */
public final class FavoriteStore {

    private static final String KEY = "agenda_ids";

    private final SharedPreferences preferences;

    public FavoriteStore(Context context) {
        preferences = context.getSharedPreferences("favorite_agendas", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String agendaId) {
        return agendaId != null && preferences.getStringSet(KEY, new HashSet<String>()).contains(agendaId);
    }

    /** Bookmarks the session, or removes the bookmark when it is already there. */
    public void loadAgenda(AgendaInfo agenda) {
        // A copy, because the set getStringSet returns must not be changed, and writing back that
        // same instance may not be saved.
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        // remove fails only when the id is absent, so the bookmark is toggled.
        if (!ids.remove(agenda.getId())) {
            ids.add(agenda.getId());
        }
        preferences.edit().putStringSet(KEY, ids).apply();
    }
}
