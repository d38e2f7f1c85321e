/*
 * Header row inflated from the title_view layout, with an image, a title text and an optional
 * "more" label. setTitle(Title) is the main entry: it copies the name and image, and it shows the
 * label with a link-opening click listener when the title supplies an action. setImage loads the
 * image with Glide and hides the image view when the string is empty or the load fails.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.model.Title;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class TitleView extends RelativeLayout
{
    private ImageView imageView;
    private TextView titleView;
    private TextView moreView;

    public TitleView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor calls this. Inflating with attachToRoot true adds the layout's views as
     * children of this layout, so findViewById finds them here.
     */
    private void initViews() {
        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(com.zendalix.enjoin.R.layout.title_view, this, true);
        imageView = findViewById(com.zendalix.enjoin.R.id.title_view_image);
        titleView = findViewById(com.zendalix.enjoin.R.id.title_view_title);
        moreView = findViewById(com.zendalix.enjoin.R.id.title_view_more);
    }

    public void setTitle(final String title) {
        if (titleView != null) titleView.setText(title);
    }

    public void setImage(final String image) {
        // A null or empty string hides the image view instead of starting a load.
        if (image != null && !image.isEmpty()) {
            // fitCenter scales the image to fit inside the view and keeps its aspect ratio,
            // dontAnimate skips the fade-in, and the placeholder shows while the image loads.
            final RequestBuilder<Drawable> load = Glide.with(this.getContext()).load(image).apply(new RequestOptions().fitCenter().dontAnimate().placeholder(com.zendalix.enjoin.R.drawable.placeholder));
            load.listener(new RequestListener<Drawable>() {
                @Override
                public final boolean onLoadFailed(final GlideException ex, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                    // The image view is hidden on failure; returning false still lets Glide apply
                    // its own error handling to the target.
                    imageView.setVisibility(View.GONE);
                    return false;
                }
                
                @Override
                public final boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                    return false;
                }
            });
            // The view is made visible before the load so the placeholder can show, and so an
            // earlier GONE is undone when the view is reused.
            imageView.setVisibility(View.VISIBLE);
            load.into(imageView);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }

    public void setTitle(final Title title) {
        if (title != null) {
            // A null name or image leaves the previous text or image in place rather than clearing
            // it, while an empty image string hides the image.
            if (title.getName() != null) {
                this.setTitle(title.getName());
            }
            if (title.getImage() != null) {
                this.setImage(title.getImage());
            }
            final String buttonName = title.getButtonName();
            // A null or empty action leaves no click listener, so the label shows but does nothing;
            // without a button name the label is hidden.
            final String buttonAction = title.getButtonAction();
            if (buttonName != null && !buttonName.isEmpty()) {
                moreView.setText(buttonName);
                if (buttonAction != null && !buttonAction.isEmpty()) {
                    moreView.setOnClickListener(new ActionClickListener(this, buttonAction));
                }
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
