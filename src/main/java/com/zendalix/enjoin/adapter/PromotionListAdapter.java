/*
 * Binds a list of promotions to rows that show the name, a tag-stripped description and an
 * optional cover image. Row taps go through PromotionClickListener to the listener set with
 * setClickListener. The list passed in is kept by reference and grows through addPromotions, which
 * notifies only the appended range. PromotionClickListener reads the list and listener fields
 * directly, so both are package-visible.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Promotion;

import java.util.ArrayList;

public final class PromotionListAdapter extends RecyclerView.Adapter {

    /**
     * The list is stored as given, so addPromotions also appends to the caller's list; it must be
     * non-null, because getItemCount reads its size without a check.
     */
    ArrayList<Promotion> promotions;
    /**
     * This stays null until setClickListener is called, and PromotionClickListener reads it at tap
     * time.
     */
    OnPromotionListClickListener clickListener;
    private Context context;
    public PromotionListAdapter(Context context, ArrayList<Promotion> promotions) {
        this.promotions = promotions;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return promotions.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PromotionViewHolder holder = (PromotionViewHolder) viewHolder;

        holder.header.setText(promotions.get(position).getName());

        String desc = promotions.get(position).getDescription();
        // Strips tags, then a '<' left open to the end of a line, then any text up to a stray
        // leading '>'; &nbsp; is dropped and &amp; decoded.
        desc = desc.replaceAll("<(.*?)\\>", "");//Removes all items in brackets
        desc = desc.replaceAll("<(.*?)\\\n", "");
        desc = desc.replaceFirst("(.*?)\\>", "");//Removes leading text up to the first closing bracket
        desc = desc.replaceAll("&nbsp;", "");
        desc = desc.replaceAll("&amp;", "&");
        // For example, "<b>Hi</b> &amp; bye&nbsp;" becomes "Hi & bye". Because &amp; is decoded
        // last, "&amp;nbsp;" shows as "&nbsp;" instead of being removed.
        holder.content.setText(desc);

        // A null thumbnail hides the cover, an empty one shows the no-image placeholder, and any
        // other value is loaded by Glide with a loading placeholder. Visibility is set in each
        // branch because a recycled holder keeps whatever the previous row set.
        if(promotions.get(position).getThumbnail() != null) {
            if(promotions.get(position).getThumbnail().length() > 0) {
                com.bumptech.glide.Glide.with(context).load(promotions.get(position).getThumbnail())
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder_promotion))
                        .into(holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.placeholder_promotion_none);
            }
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.cover.setVisibility(View.GONE);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_list_item, parent, false);
        PromotionViewHolder viewHolder = new PromotionViewHolder(view);
        // There is one listener per holder, and it reads the position at tap time, so it stays
        // correct after the holder is rebound.
        view.setOnClickListener(new PromotionClickListener(this, viewHolder));

        return viewHolder;
    }

    public final void addPromotions(ArrayList<Promotion> promotions){

        // The new rows start at the current count.
        int startIndex = getItemCount();
        this.promotions.addAll(promotions);
        // For example, 10 existing rows plus 5 new ones gives notifyItemRangeInserted(10, 5).
        notifyItemRangeInserted(startIndex,promotions.size());
    }

    public final void setClickListener(OnPromotionListClickListener clickListener){
        this.clickListener = clickListener;
    }

    public final class PromotionViewHolder extends RecyclerView.ViewHolder{

        public TextView header,content;
        public ImageView cover;

        PromotionViewHolder(View view) {
            super(view);

            cover = (ImageView)view.findViewById(R.id.promotion_list_item_cover);
            header = (TextView) view.findViewById(R.id.promotion_list_item_header);
            content = (TextView) view.findViewById(R.id.promotion_list_item_content);

        }
    }

    public interface OnPromotionListClickListener{
        void onClick(View view, int index, String id);
    }
}
