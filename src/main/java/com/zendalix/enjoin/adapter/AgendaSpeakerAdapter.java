package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.AgendaSpeaker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists speakers with name, a position/company line and an optional photo.
 */
public final class AgendaSpeakerAdapter extends RecyclerView.Adapter<RecyclerView.a0_2> {
    private Context context;
    ArrayList<AgendaSpeaker> speakers;

    private final class SpeakerViewHolder extends RecyclerView.a0_2 {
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

    public AgendaSpeakerAdapter(Context context, ArrayList<AgendaSpeaker> speakers) {
        // This list is created and dropped at once; the adapter uses the caller's list, not a
        // copy.
        new ArrayList<>();
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public final int c() {
        return this.speakers.size();
    }

    @Override
    public final void o(RecyclerView.a0_2 holder, int position) {
        if (holder instanceof SpeakerViewHolder) {
            SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
            speakerViewHolder.nameView.setText(this.speakers.get(position).getName());
            // Shows "position, company", or whichever of the two is present.
            if (this.speakers.get(position).getPosition() != null) {
                StringBuilder positionBuilder = android.support.v4.media.d_2.a("");
                positionBuilder.append(this.speakers.get(position).getPosition());
                String text = positionBuilder.toString();
                // An empty company is skipped here, so the text never ends in a bare ", ".
                if (this.speakers.get(position).getCompany() != null && !this.speakers.get(position).getCompany().isEmpty()) {
                    StringBuilder companyBuilder = android.support.v4.media.e_2.a(text, ", ");
                    companyBuilder.append(this.speakers.get(position).getCompany());
                    text = companyBuilder.toString();
                }
                speakerViewHolder.positionView.setText(text);
            } else if (this.speakers.get(position).getCompany() != null) {
                StringBuilder companyBuilder = android.support.v4.media.d_2.a("");
                companyBuilder.append(this.speakers.get(position).getCompany());
                speakerViewHolder.positionView.setText(companyBuilder.toString());
            } else {
                speakerViewHolder.positionView.setText("");
            }
            // With no image, the view keeps whatever it showed before, which may be a photo from a
            // recycled row.
            if (this.speakers.get(position).getImage() != null && !this.speakers.get(position).getImage().isEmpty()) {
                com.bumptech.glide.b_2.m(this.context).n(this.speakers.get(position).getImage()).a0(new l1.e_2().O(2131231201)).e0(speakerViewHolder.imageView);
            }
        }
    }

    @Override
    public final RecyclerView.a0_2 p(RecyclerView recyclerView, int viewType) {
        View itemView = androidx.fragment.app.m_2.b(recyclerView, R.layout.agenda_detail_speaker, recyclerView, false);
        SpeakerViewHolder speakerViewHolder = new SpeakerViewHolder(itemView);
        // Each row's click listener is bound to its own holder, so it can resolve the clicked
        // position when the click happens.
        itemView.setOnClickListener(new AgendaSpeakerClickListener(this, speakerViewHolder));
        return speakerViewHolder;
    }
}
