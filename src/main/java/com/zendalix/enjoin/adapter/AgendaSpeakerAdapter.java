/*
 * Shows each AgendaSpeaker as a row with a name, a position and company line, and a round avatar
 * loaded with Glide. Rows are built from the agenda_detail_speaker layout, and each created row
 * gets an AgendaSpeakerClickListener made from this adapter and its holder. The listener set
 * through setOnSelectSpeakerListener sits in a package-visible field next to the list.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.AgendaSpeaker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class AgendaSpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held as passed in, not copied.
     */
    ArrayList<AgendaSpeaker> speakers;
    OnSelectSpeakerListener speakerListener;

    private final class SpeakerViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        TextView nameView;
        TextView positionView;

        SpeakerViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.agenda_detail_speaker_name);
            this.positionView = (TextView) view.findViewById(R.id.agenda_detail_speaker_position);
            this.imageView = (CircleImageView) view.findViewById(R.id.agenda_detail_speaker_image);
        }
    }

    public interface OnSelectSpeakerListener {
        void onClick(View view, AgendaSpeaker agendaSpeaker);
    }

    /**
     * Replaces any earlier listener; null is stored as given.
     */
    public final void setOnSelectSpeakerListener(OnSelectSpeakerListener speakerListener) {
        this.speakerListener = speakerListener;
    }

    public AgendaSpeakerAdapter(Context context, ArrayList<AgendaSpeaker> speakers) {
        new ArrayList<>();
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public final int getItemCount() {
        return this.speakers.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of another type are left unbound.
        if (holder instanceof SpeakerViewHolder) {
            SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
            speakerViewHolder.nameView.setText(this.speakers.get(position).getName());
            // Shows "position, company", or whichever of the two is present.
            if (this.speakers.get(position).getPosition() != null) {
                // With position "Chair" and company "Board" the text is "Chair, Board"; an empty
                // company gives just "Chair", and an empty non-null position with that company
                // gives ", Board".
                StringBuilder positionBuilder = new StringBuilder("");
                positionBuilder.append(this.speakers.get(position).getPosition());
                String text = positionBuilder.toString();
                if (this.speakers.get(position).getCompany() != null && !this.speakers.get(position).getCompany().isEmpty()) {
                    StringBuilder companyBuilder = new StringBuilder(text).append(", ");
                    companyBuilder.append(this.speakers.get(position).getCompany());
                    text = companyBuilder.toString();
                }
                speakerViewHolder.positionView.setText(text);
            } else if (this.speakers.get(position).getCompany() != null) {
                StringBuilder companyBuilder = new StringBuilder("");
                companyBuilder.append(this.speakers.get(position).getCompany());
                speakerViewHolder.positionView.setText(companyBuilder.toString());
            } else {
                // Setting empty text clears whatever a recycled row showed before.
                speakerViewHolder.positionView.setText("");
            }
            // With no image, the placeholder replaces any photo left from a recycled row.
            if (this.speakers.get(position).getImage() != null && !this.speakers.get(position).getImage().isEmpty()) {
                // The placeholder shows while the image loads.
                com.bumptech.glide.Glide.with(this.context).load(this.speakers.get(position).getImage()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder_avatar)).into(speakerViewHolder.imageView);
            } else {
                // Clearing cancels any load still pending for this view, so an earlier speaker's
                // photo cannot arrive after the placeholder is set.
                com.bumptech.glide.Glide.with(this.context).clear(speakerViewHolder.imageView);
                speakerViewHolder.imageView.setImageResource(R.drawable.placeholder_avatar);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = android.view.LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.agenda_detail_speaker, recyclerView, false);
        SpeakerViewHolder speakerViewHolder = new SpeakerViewHolder(itemView);
        // The click listener is attached once per created holder, not on every bind.
        itemView.setOnClickListener(new AgendaSpeakerClickListener(this, speakerViewHolder));
        return speakerViewHolder;
    }
}
