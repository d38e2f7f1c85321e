/*
 * Lists contact groups through BaseAdapter. Each row shows the group's name, how many contacts it
 * holds, and a people caption. A count of zero is drawn in a fixed colour, counts above 99 read
 * "99+", and nonzero counts use the accent colour. A group whose contact list is null hides both
 * the count and the caption. The groups list itself must be non-null.
 */
package app.event.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.ContactList;

import java.util.ArrayList;

public final class ContactGroupAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactList> groups;

    public ContactGroupAdapter(Context context, ArrayList<ContactList> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public final int getCount() {
        return this.groups.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.groups.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row only when no recycled view is given.
        if (view == null) {
            view = View.inflate(this.context, R.layout.profile_stat_list_item, null);
        }
        // A null group returns the view untouched, so a recycled row keeps whatever it showed
        // before.
        if (this.groups.get(i) != null) {
            TextView textView = (TextView) view.findViewById(R.id.profile_stat_list_item_name);
            TextView textView2 = (TextView) view.findViewById(R.id.profile_stat_list_item_count);
            TextView textView3 = (TextView) view.findViewById(R.id.profile_stat_list_item_unit);
            // A null name leaves the previous text in place.
            if (this.groups.get(i).getName() != null) {
                textView.setText(this.groups.get(i).getName());
            }
            if (this.groups.get(i).getContacts() != null) {
                int size = this.groups.get(i).getContacts().size();
                if (size == 0) {
                    textView2.setText(String.valueOf(size));
                    // Zero counts use this fixed colour value for both the count and the caption,
                    // instead of the accent colour.
                    textView2.setTextColor(-3355444);
                    textView3.setTextColor(-3355444);
                } else {
                    // For example, 150 contacts display "99+", while 99 display "99".
                    if (size > 99) {
                        textView2.setText("99+");
                    } else {
                        textView2.setText(String.valueOf(size));
                    }
                    textView2.setTextColor(ContextCompat.getColor(this.context, R.color.accent_color));
                    textView3.setTextColor(ContextCompat.getColor(this.context, R.color.accent_color));
                }
                // These views are shown again because a recycled row may have had them hidden by
                // the null-list branch.
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);
            } else {
                textView2.setVisibility(View.GONE);
                textView3.setVisibility(View.GONE);
            }
            textView3.setText(this.context.getString(R.string.caption_people));
        }
        return view;
    }
}
