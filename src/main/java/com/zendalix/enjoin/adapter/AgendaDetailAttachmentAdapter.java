/*
 * Shows each Attachment as a row with its name and a line joining its view count with the download
 * caption. Each created row gets an AgendaDetailAttachmentClickListener built from this adapter
 * and its holder, and the adapter's click listener and list are package-visible.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Attachment;

import java.util.ArrayList;

public final class AgendaDetailAttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    OnAttachmentClickListener attachmentClickListener;
    /**
     * Kept as passed in, not copied, so changes the caller makes to this list show up after the
     * adapter is notified.
     */
    ArrayList<Attachment> attachments;

    private final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView downloadView;
        TextView nameView;

        AttachmentViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.agenda_detail_attachment_filename);
            this.downloadView = (TextView) view.findViewById(R.id.agenda_detail_attachment_download);
        }
    }

    public interface OnAttachmentClickListener {
        void onClick(View view, Attachment attachment);
    }

    public AgendaDetailAttachmentAdapter(Context context, ArrayList<Attachment> attachments) {
        new ArrayList<>();
        this.context = context;
        this.attachments = attachments;
    }

    @Override
    public final int getItemCount() {
        return this.attachments.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of another type are left unbound.
        if (holder instanceof AttachmentViewHolder) {
            AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
            attachmentViewHolder.nameView.setText(this.attachments.get(position).getName());
            StringBuilder sb = new StringBuilder();
            // A view count of 12 with a caption of "Download" gives "12 Download".
            sb.append(this.attachments.get(position).getViewCount());
            sb.append(" ");
            sb.append(this.context.getString(R.string.caption_download));
            attachmentViewHolder.downloadView.setText(sb.toString());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View itemView = android.view.LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.agenda_detail_attachment_item, recyclerView, false);
        AttachmentViewHolder attachmentViewHolder = new AttachmentViewHolder(itemView);
        // The click listener is attached once per created holder, not on every bind.
        itemView.setOnClickListener(new AgendaDetailAttachmentClickListener(this, attachmentViewHolder));
        return attachmentViewHolder;
    }

    /**
     * Replaces any earlier listener, which is kept in a package-visible field.
     */
    public final void setAttachmentClickListener(OnAttachmentClickListener onAttachmentClickListener) {
        this.attachmentClickListener = onAttachmentClickListener;
    }
}
