/*
 * Adapter for category filters. Each row shows a category's name and, when the category has one,
 * its icon loaded with Glide and tinted with a selector colour list. Rows reuse inflated views
 * through a holder kept in the view's tag.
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

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.TintImageView;
import com.zendalix.enjoin.model.Category;

import java.util.ArrayList;

public final class CategoryFilterAdapter extends BaseAdapter {
    private ArrayList<Category> categories;
    private Context context;

    public CategoryFilterAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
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
        // The position doubles as the item id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // This holder is used only for a newly inflated view; on reuse it is replaced by the one
        // in the tag.
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder();
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_search_filter_item, parent, false);
            FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.event_search_filter_item_layout);
            categoryViewHolder.icon = (TintImageView) convertView.findViewById(R.id.event_search_filter_item_image);
            categoryViewHolder.title = (TextView) convertView.findViewById(R.id.event_search_filter_item_title);
            convertView.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // A null list or a position past its end skips binding and returns the view as it was.
        if (categories != null && categories.size() > position) {
            // When the icon is null, neither the Glide load nor the tint runs for this row.
            if (categories.get(position).getIcon() != null) {
                Glide.with(context).load(categories.get(position).getIcon()).into(categoryViewHolder.icon);
                categoryViewHolder.icon.setColorFilter(ContextCompat.getColorStateList(context, R.color.tint_event_search_filter_item_selector));
            }
            categoryViewHolder.title.setText(categories.get(position).getName());
        }
        return convertView;
    }

    public final class CategoryViewHolder {
        TintImageView icon;
        TextView title;
    }
}
