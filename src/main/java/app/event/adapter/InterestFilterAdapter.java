/*
 * Adapter for an interest picker that shows each category's icon and name and marks the categories
 * whose id appears in selectedIds. getView inflates or reuses a row through a tagged holder, loads
 * the icon with Glide, and then applies either the selected or the unselected style. The selection
 * list is read on every getView call, so the style follows its contents whenever rows are rebound.
 */
package app.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.TintImageView;
import com.zendalix.enjoin.model.Category;

import java.util.ArrayList;

public final class InterestFilterAdapter extends BaseAdapter {
    private ArrayList<Category> categories;
    private Context context;
    /**
     * Ids of the chosen categories, matched against Category.getId() with contains.
     */
    private ArrayList<String> selectedIds;

    /**
     * The raw ArrayList parameters are assigned to typed fields without a check, so their elements
     * must already be Category and String.
     */
    public InterestFilterAdapter(FragmentActivity fragmentActivity, ArrayList categories, ArrayList selectedIds) {
        this.context = fragmentActivity;
        this.selectedIds = selectedIds;
        this.categories = categories;
    }

    @Override
    public final int getCount() {
        return categories.size();
    }

    @Override
    public final Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        InterestViewHolder interestViewHolder = new InterestViewHolder();
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.interest_filter_item, parent, false);
            interestViewHolder.layout = (FrameLayout) convertView.findViewById(R.id.interest_filter_item_layout);
            interestViewHolder.icon = (TintImageView) convertView.findViewById(R.id.interest_filter_item_image);
            interestViewHolder.title = (TextView) convertView.findViewById(R.id.interest_filter_item_title);
            convertView.setTag(interestViewHolder);
        } else {
            interestViewHolder = (InterestViewHolder) convertView.getTag();
        }
        if (categories != null && categories.size() > position) {
            // The image is reloaded only when the icon is not null and the icon view's tag is null
            // or differs from this icon.
            if ((interestViewHolder.icon.getTag() == null || !interestViewHolder.icon.getTag().equals(categories.get(position).getIcon())) && categories.get(position).getIcon() != null) {
                Glide.with(context).load(categories.get(position).getIcon()).into(interestViewHolder.icon);
                interestViewHolder.icon.setColorFilter(ContextCompat.getColorStateList(context, R.color.tint_filter_item_selector));
            }
            interestViewHolder.title.setText(categories.get(position).getName());
            // With a null selectedIds the background, text colour and activated state are left as
            // they were.
            if (selectedIds != null) {
                if (selectedIds.contains(categories.get(position).getId())) {
                    interestViewHolder.layout.setBackgroundResource(R.drawable.filter_button_transparent_with_border_pressed);
                    interestViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
                    interestViewHolder.icon.setActivated(true);
                } else {
                    interestViewHolder.layout.setBackgroundResource(R.drawable.filter_button_transparent_with_border_selector);
                    interestViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.text_primary_color));
                    interestViewHolder.icon.setActivated(false);
                }
            }
        }
        return convertView;
    }

    public final class InterestViewHolder {
        FrameLayout layout;
        TintImageView icon;
        TextView title;
    }
}
