/*
 * A card that inflates a brochure item layout into itself and shows a caption over a background
 * image. The image comes from a URL loaded with Glide or directly from a drawable resource.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.zendalix.enjoin.R;

import com.bumptech.glide.request.RequestOptions;

public class PromotionBrochureView extends CardView {
    private TextView captionText;
    private ImageView backgroundImage;

    /**
     * Each constructor inflates the layout with attachment on, so the caption and image views
     * exist as soon as construction ends.
     */
    public PromotionBrochureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.booth_promotion_brochure_item, this, true);
        captionText = findViewById(R.id.booth_promotion_brochure_text);
        backgroundImage = findViewById(R.id.booth_promotion_brochure_background);
    }

    public PromotionBrochureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.booth_promotion_brochure_item, this, true);
        captionText = findViewById(R.id.booth_promotion_brochure_text);
        backgroundImage = findViewById(R.id.booth_promotion_brochure_background);
    }

    public void setCaption(String caption) {
        captionText.setText(caption);
    }

    /**
     * A null or empty URL shows a fixed placeholder without starting a load. Otherwise a loading
     * placeholder is shown and the image is fitted to the centre.
     */
    public void setBackground(String url) {
        if (url != null && url.length() > 0) {
            Glide.with(getContext()).load(url).apply(new RequestOptions().fitCenter().placeholder(R.drawable.placeholder_promotion)).into(backgroundImage);
        } else {
            backgroundImage.setImageResource(R.drawable.placeholder_promotion_none);
        }
    }

    /**
     * Changes only the inner image, not the card's own background.
     */
    public void setBackground(int background) {
        backgroundImage.setImageResource(background);
    }
}
