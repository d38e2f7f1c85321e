/*
 * Shows one event category as a tinted icon and a title. Tapping it opens the event search screen
 * for that category. setEventCategory fills both views and installs the click handler; until it
 * receives a non-null category the view has no click action.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.view.event.EventSearchResultActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class EventCategoryView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;

    private Category category;

    /**
     * Both constructors inflate the same layout and look up the same two children; any change to
     * the layout ids must be made in both.
     */
    public EventCategoryView(Context context, AttributeSet atts) {
        super(context, atts);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.event_category_view, this, true);

        iconView = findViewById(R.id.event_category_view_image);
        titleView = findViewById(R.id.event_category_view_title);
    }

    public EventCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.event_category_view, this, true);

        iconView = findViewById(R.id.event_category_view_image);
        titleView = findViewById(R.id.event_category_view_title);
    }

    public void setEventCategory(Category category) {
        // A null category leaves the view, its stored category and any earlier click handler
        // unchanged.
        if (category != null) {

            this.category = category;

            // An empty name or icon string keeps the previous title or image.
            if (!category.getName().isEmpty()) titleView.setText(category.getName());
            if (!category.getIcon().isEmpty()) {
                String url = category.getIcon();
                // dontAnimate makes the icon appear at once instead of cross-fading, which matters
                // for views reused in a scrolling list.
                RequestOptions options = new RequestOptions().dontAnimate();
                com.bumptech.glide.Glide.with(getContext()).
                        load(url)
                        .apply(options)
                        .into(new DrawableImageViewTarget(iconView) {

                            // Overriding setResource applies the accent tint to every drawable
                            // Glide delivers to this view, so remote icons of any colour show in
                            // the accent colour.
                            @Override
                            protected void setResource(Drawable drawable) {
                                iconView.setImageDrawable(drawable);
                                iconView.setColorFilter(ContextCompat
                                        .getColor(getContext(), R.color.accent_color_light));
                            }
                        });
            }

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEARCH, null, getContext(), EventSearchResultActivity.class);
                    // The category is read from the field when tapped, so a later setEventCategory
                    // call changes the search target without a new listener.
                    intent.putExtra("action_msg", EventCategoryView.this.category.getName());
                    intent.putExtra("intent_extra_data_key", EventCategoryView.this.category.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
