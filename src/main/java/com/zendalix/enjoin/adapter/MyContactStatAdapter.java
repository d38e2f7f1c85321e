/*
 * Shows contact statistic rows, each with a title and a count badge, from a list of MyContactItem.
 * Every inflated row gets a MyContactStatClickListener built from this adapter and its holder. The
 * listener is kept in a package-private field after setOnItemClickListener.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.MyContactItem;

import java.util.ArrayList;

public final class MyContactStatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * ArrayList<MyContactItem> items
     * mycontactで用いるデータアイテムクラス
     */
    ArrayList<MyContactItem> items;

    private final class StatViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView countView;

        StatViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.my_contact_stat_title);

            countView = (TextView) itemView.findViewById(R.id.my_contact_stat_count);

        }

    }

    OnContactItemClickListener onContactItemClickListener;

    public MyContactStatAdapter(ArrayList<MyContactItem> items) {

        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.my_contact_stat_item, parent, false);
        RecyclerView.ViewHolder viewHolder = null;

        if (view != null) {

            viewHolder = new MyContactStatAdapter.StatViewHolder(view);

            // Attached once per inflated row, so recycled rows keep their listener.
            view.setOnClickListener(new MyContactStatClickListener(this, (StatViewHolder) viewHolder));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StatViewHolder) {

            StatViewHolder statHolder = (MyContactStatAdapter.StatViewHolder) holder;

            //アイテムの文字列設定
            statHolder.titleView.setText(items.get(position).getTitle());

            //アイテムのカウント設定
            if (items.get(position).getCount() > 0) {

                //99件を超える場合は99+と表示
                if (items.get(position).getCount() > 99) {

                    // Counts are capped for display: 150 shows "99+" and 42 shows "42".
                    statHolder.countView.setText("99+");

                } else {

                    statHolder.countView.setText(String.valueOf(items.get(position).getCount()));
                }

                statHolder.countView.setVisibility(View.VISIBLE);

            } else {

                // Zero or negative counts hide the badge with INVISIBLE, which keeps its space so
                // the row layout does not shift.
                statHolder.countView.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public int getItemCount() {
        // The list is read with no null check, so the constructor must receive a non-null list.
        return this.items.size();
    }


    public interface OnContactItemClickListener {

        /**
         * Receives only the row position, so the listener must look up the item itself.
         */
        void onClick(int position);

    }

    // Event onClick listener
    public void setOnItemClickListener(OnContactItemClickListener listener) {
        this.onContactItemClickListener = listener;
    }
}
