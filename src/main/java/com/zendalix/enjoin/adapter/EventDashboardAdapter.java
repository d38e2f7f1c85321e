/*
 * Builds one dashboard grid from games, integer-coded common items and the event's social links.
 * Position arithmetic drives everything: the game count (zero when games is null) and the
 * common-item count split positions into sections, and getItemCount, getItemViewType and
 * onBindViewHolder each redo that split. The social section is rebuilt from whichever Social
 * getters are non-null, in the fixed order facebook, website, twitter, instagram, youtube, email,
 * telephone, mobilephone, and the same offset indexes both the icon list and
 * SocialLinks.getSocialLabels. The view type computed here is handed to EventDashboardClickTask
 * when each row is created.
 */
package com.zendalix.enjoin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Game;
import com.zendalix.enjoin.model.Social;

import java.util.ArrayList;

import app.data.DashboardLabels;
import app.data.SocialLinks;

// Items are laid out as games first, then common items, then the social links that are set.
public final class EventDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Codes 1 to 9 and 11 have icons, with 5 and 11 sharing the map icon; null entries are allowed
     * and shown as empty rows.
     */
    private ArrayList<Integer> commonItems;
    OnDashboardItemClickListener dashboardItemClickListener;
    /**
     * May be null, which every method treats as zero games.
     */
    ArrayList<Game> games;
    /**
     * Must not be null: getItemCount calls its getters directly.
     */
    private Social social;

    /**
     * One callback per section: common items, games and social links.
     */
    public interface OnDashboardItemClickListener {
        void onCommonItemClick(int i);

        void onGameItemClick(int i);

        void onSocialItemClick(int i);
    }

    public final class DashboardViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        DashboardViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.event_dashboard_item_imageview);
            this.labelView = (TextView) view.findViewById(R.id.event_dashboard_item_textview);
        }
    }

    public EventDashboardAdapter(Context context, ArrayList<Integer> commonItems, Social social, ArrayList<Game> games) {
        this.context = context;
        this.commonItems = commonItems;
        this.social = social;
        this.games = games;
    }

    @Override
    public final int getItemCount() {
        int count;
        // With 2 games, 4 common items and only facebook and email set, the count is 4 + 1 + 1 + 2
        // = 8.
        int size = this.commonItems.size();
        String facebook = this.social.getFacebook();
        int gameCount = 0;
        if (facebook != null) {
            count = size + 1;
        } else {
            count = size + 0;
        }
        if (this.social.getWebsite() != null) {
            count++;
        }
        if (this.social.getTwitter() != null) {
            count++;
        }
        if (this.social.getInstagram() != null) {
            count++;
        }
        if (this.social.getYoutube() != null) {
            count++;
        }
        if (this.social.getEmail() != null) {
            count++;
        }
        if (this.social.getTelephone() != null) {
            count++;
        }
        if (this.social.getMobilephone() != null) {
            count++;
        }
        if (this.games != null) {
            gameCount = this.games.size();
        }
        return count + gameCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // With 2 games and 3 common items, positions 0–1 are type 2, positions 2–4 are type 0
        // unless that entry is null, and position 5 on is type 1.
        if (position < (this.games != null ? this.games.size() : 0)) {
            return 2;
        }
        int size = this.commonItems.size();
        if (position < size + (this.games != null ? this.games.size() : 0)) {
            if (this.commonItems.get(position - (this.games != null ? this.games.size() : 0)) != null) {
                return 0;
            }
        }
        // Type 1 covers social rows and null common items alike.
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DashboardViewHolder) {
            // Game rows come first, so a position below the game count indexes games directly.
            if (position < (this.games != null ? this.games.size() : 0)) {
                // The placeholder shows until the game's icon has loaded; the label is the game's
                // name.
                com.bumptech.glide.Glide.with(this.context).load(this.games.get(position).getIcon()).apply((new com.bumptech.glide.request.RequestOptions().dontAnimate()).placeholder(R.drawable.placeholder)).into(((DashboardViewHolder) holder).iconView);
                ((DashboardViewHolder) holder).labelView.setText(this.games.get(position).getName());
            } else {
                if (position < (this.games != null ? this.games.size() : 0) + this.commonItems.size()) {
                    // Offset back by the game count: with 2 games, position 3 reads
                    // commonItems.get(1).
                    if (this.commonItems.get(position - (this.games != null ? this.games.size() : 0)) != null) {
                        Drawable drawable = null;
                        // Any code not listed leaves drawable null, so the icon view keeps
                        // whatever image the row had before while the label is still updated.
                        switch (this.commonItems.get(position - (this.games != null ? this.games.size() : 0)).intValue()) {
                            case 1:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailinfo, this.context.getTheme());
                                break;
                            case 2:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailgallery, this.context.getTheme());
                                break;
                            case 3:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailagenda, this.context.getTheme());
                                break;
                            case 4:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailpromotion, this.context.getTheme());
                                break;
                            case 5:
                            case 11:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailmap, this.context.getTheme());
                                break;
                            case 6:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailexhibitor, this.context.getTheme());
                                break;
                            case 7:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailattendee, this.context.getTheme());
                                break;
                            case 8:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailreview, this.context.getTheme());
                                break;
                            case 9:
                                drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.event_detailquestionnaire, this.context.getTheme());
                                break;
                        }
                        if (drawable != null) {
                            // Wrapped so DrawableCompat can tint it on older API levels too, in
                            // text_primary_color like the social icons.
                            Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
                            androidx.core.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, androidx.core.content.ContextCompat.getColor(this.context, R.color.text_primary_color));
                            ((DashboardViewHolder) holder).iconView.setImageDrawable(wrappedDrawable);
                        }
                        ((DashboardViewHolder) holder).labelView.setText(DashboardLabels.getLabel(this.context, this.commonItems.get(position - (this.games != null ? this.games.size() : 0)).intValue()));
                        // Returning skips the social branch below, which would otherwise compute a
                        // negative index into the social lists.
                        return;
                    }
                    // A common item that is null is shown as an empty row.
                    ((DashboardViewHolder) holder).iconView.setImageDrawable(null);
                    ((DashboardViewHolder) holder).labelView.setText("");
                    // Returning keeps null common items out of the social branch.
                    return;
                }
                // Only social links reach here.
                Resources resources = this.context.getResources();
                // Icons in the same order as the labels of the social links that are set.
                ArrayList<Integer> socialIcons = new ArrayList<>();
                if (this.social.getFacebook() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailfacebook));
                }
                if (this.social.getWebsite() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailwebsite));
                }
                if (this.social.getTwitter() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailtwitter));
                }
                if (this.social.getInstagram() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailinstagram));
                }
                if (this.social.getYoutube() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailyoutube));
                }
                if (this.social.getEmail() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailemail));
                }
                if (this.social.getTelephone() != null) {
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailtel));
                }
                if (this.social.getMobilephone() != null) {
                    // The mobile phone link reuses the telephone icon.
                    socialIcons.add(Integer.valueOf(R.drawable.event_detailtel));
                }
                // With 2 games, 4 common items and facebook and email set, position 7 gives index
                // 7 - 4 - 2 = 1, the email icon. Unlike the common icons, this one is loaded with
                // no theme.
                Drawable socialDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(resources, socialIcons.get(position - this.commonItems.size() - (this.games != null ? this.games.size() : 0)).intValue(), null);
                if (socialDrawable != null) {
                    Drawable wrappedSocialDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(socialDrawable);
                    androidx.core.graphics.drawable.DrawableCompat.setTint(wrappedSocialDrawable, androidx.core.content.ContextCompat.getColor(this.context, R.color.text_primary_color));
                    ((DashboardViewHolder) holder).iconView.setImageDrawable(wrappedSocialDrawable);
                }
                ((DashboardViewHolder) holder).labelView.setText(SocialLinks.getSocialLabels(this.context, this.social).get(position - this.commonItems.size() - (this.games != null ? this.games.size() : 0)));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // All three view types share one layout; only the bind differs.
        View itemView = android.view.LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.event_dashboard_item, recyclerView, false);
        DashboardViewHolder dashboardViewHolder = new DashboardViewHolder(itemView);
        // RecyclerView reuses a holder only for the same view type, so the type fixed into the
        // click task here still matches later binds.
        itemView.setOnClickListener(new EventDashboardClickTask(this, dashboardViewHolder, viewType));
        return dashboardViewHolder;
    }

    /**
     * Replaces any earlier listener, which sits in a package-visible field.
     */
    public final void setDashboardItemClickListener(OnDashboardItemClickListener onDashboardItemClickListener) {
        this.dashboardItemClickListener = onDashboardItemClickListener;
    }
}
