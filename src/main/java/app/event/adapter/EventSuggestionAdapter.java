/*
 * Adapter for search suggestions that shows each event's name and the name of its first category
 * in one row. Rows reuse inflated views through a holder kept in the view's tag.
 */
package app.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.EventListItem;

import java.util.ArrayList;

public final class EventSuggestionAdapter extends ArrayAdapter<EventListItem> {
    public EventSuggestionAdapter(Context context, ArrayList<EventListItem> arrayList) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default view.
        super(context, 0, arrayList);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SuggestionViewHolder suggestionViewHolder = new SuggestionViewHolder();
        if (view == null) {
            // The inflater comes from the parent's context, since this adapter keeps no context
            // field of its own.
            view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_search_suggestion_item, viewGroup, false);
            suggestionViewHolder.categoryName = (TextView) view.findViewById(R.id.event_search_suggestion_item_category);
            suggestionViewHolder.eventName = (TextView) view.findViewById(R.id.event_search_suggestion_item_eventname);
            view.setTag(suggestionViewHolder);
        } else {
            suggestionViewHolder = (SuggestionViewHolder) view.getTag();
        }
        // A null item leaves both texts as they were on a reused view.
        EventListItem eventListItem = getItem(i);
        if (eventListItem != null) {
            // A null or empty category list leaves the category text unset.
            if (eventListItem.getCategories() != null && !eventListItem.getCategories().isEmpty()) {
                // Only the first category is shown, e.g. an event with categories [A, B] displays
                // A.
                suggestionViewHolder.categoryName.setText(eventListItem.getCategories().get(0).getName());
            }
            suggestionViewHolder.eventName.setText(eventListItem.getName());
        }
        return view;
    }

    private final class SuggestionViewHolder {
        TextView categoryName;
        TextView eventName;

        SuggestionViewHolder() {
        }
    }
}
