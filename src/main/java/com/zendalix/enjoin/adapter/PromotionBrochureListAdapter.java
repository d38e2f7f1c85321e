/*
 * Shows promotions as brochure tiles, each with a caption and a thumbnail background. When a
 * promotion has no thumbnail, a default drawable is used. Each inflated tile gets a
 * PromotionBrochureClickListener built from this adapter and its holder. A null list gives zero
 * rows, so bind is never called on it.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.customview.PromotionBrochureView;
import com.zendalix.enjoin.model.Promotion;

import java.util.ArrayList;

public final class PromotionBrochureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 一覧表示に用いるプロモーションのデータ
     */
    ArrayList<Promotion> items;

    public PromotionBrochureListAdapter(ArrayList<Promotion> promotionItems) {

        this.items = promotionItems;

    }

    private final class BrochureViewHolder extends RecyclerView.ViewHolder {

        PromotionBrochureView brochureView;

        BrochureViewHolder(View itemView) {
            super(itemView);

            brochureView = (PromotionBrochureView) itemView.findViewById(R.id.promotion_brochure_view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_brochure_item, parent, false);

        RecyclerView.ViewHolder viewHolder = new BrochureViewHolder(layout);

        // Created once per holder, so recycled tiles reuse their listener.
        layout.setOnClickListener(new PromotionBrochureClickListener(this, (BrochureViewHolder)viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BrochureViewHolder) {

            BrochureViewHolder brochureHolder = (BrochureViewHolder) holder;

            brochureHolder.brochureView.setCaption(this.items.get(position).getName());

            if (this.items.get(position).getThumbnail() != null) {

                // The thumbnail and the fallback drawable resource id both go through the view's
                // setBackground, whose overloads decide how each one is drawn.
                brochureHolder.brochureView.setBackground(this.items.get(position).getThumbnail());

            } else {

                // サムネイルがない場合はデフォルト画像
                brochureHolder.brochureView.setBackground(R.drawable.placeholder_promotion_none);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list counts as empty instead of failing.
        if (this.items != null) {

            count = this.items.size();
        }

        return count;
    }

    public interface PromotionBrochureListClickListener {

        void onClick(int position);

    }

    /**
     * Null until setOnItemClickListener is called.
     */
    PromotionBrochureListClickListener onItemClickListener;

    // Event onClick listener
    public void setOnItemClickListener(PromotionBrochureListClickListener listener) {
        this.onItemClickListener = listener;
    }
}
