/*
 * Supplies contact rows to an AdapterView through BaseAdapter. Each row shows the contact's name,
 * position and company, a circular avatar loaded with Glide, and a rating bar. A null list counts
 * as zero rows and getItem returns null.
 */
package app.event.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class ContactAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Contact> contacts;

    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public final int getCount() {
        if (this.contacts != null) {
            return this.contacts.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int i) {
        if (this.contacts != null) {
            return this.contacts.get(i);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // The row id is simply the position, so ids change when the list order changes.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as-is, and otherwise a new row is inflated without a parent.
        // The child views are looked up on every call because no holder is cached.
        if (view == null) {
            view = View.inflate(this.context, R.layout.event_contact_list_item, null);
        }
        ((TextView) view.findViewById(R.id.event_contact_list_item_name)).setText(this.contacts.get(i).getName());
        ((TextView) view.findViewById(R.id.event_contact_list_item_position)).setText(this.contacts.get(i).getPosition());
        ((TextView) view.findViewById(R.id.event_contact_list_item_company)).setText(this.contacts.get(i).getCompany());
        // The avatar placeholder shows while loading, and dontAnimate draws the result without a
        // transition.
        Glide.with(this.context).load(this.contacts.get(i).getImage()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder_avatar).dontAnimate()).into((CircleImageView) view.findViewById(R.id.event_contact_list_item_image));
        // With a maximum of 5, an unrated contact shows 2.5 stars. Dividing by 2.0f keeps the half
        // for odd maxima, where int division would not.
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.event_contact_list_item_rating);
        // Unrated contacts are shown at half of the maximum rating
        ratingBar.setRating(this.contacts.get(i).getRate() == 0.0f ? ratingBar.getMax() / 2.0f : this.contacts.get(i).getRate());
        return view;
    }
}
