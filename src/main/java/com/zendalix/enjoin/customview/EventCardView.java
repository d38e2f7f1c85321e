/*
 * Builds a rounded, flat event card from an inflated layout and fills it from an EventListItem:
 * cover image, title, date range, province name and a canceled marker. setEventListItem and
 * setOverflowMenuClick both store the item in the shared eventItem field. The overflow menu reads
 * that field only when an entry is tapped, so it acts on whichever item was set last. The menu
 * entries share the event, email a report, copy its link, or open a calendar insert screen.
 */
package com.zendalix.enjoin.customview;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.DisplayHelpers;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;

import java.util.Calendar;
import java.util.Date;

import analytics.Analytics;
import app.data.AppHelpers;
import logging.Logger;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import app.data.LocaleHelper;

public class EventCardView extends CardView {

    private ImageView imageView;
    private TextView titleView;
    private TextView dateView;
    private TextView venueView;
    private TintImageView overflowView;
    private TextView canceledView;

    /**
     * Written by both setEventListItem and setOverflowMenuClick and read lazily by the menu
     * handlers, so the most recent call of either decides which event the menu acts on.
     */
    private EventListItem eventItem;

    /**
     * Both constructors inflate before binding; bindViews looks the children up by id, so swapping
     * the two calls would leave every field null.
     */
    public EventCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        bindViews();
    }

    public EventCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        bindViews();
    }

    private void initView() {

        // Inflating with attachToRoot true makes the layout's views children of this card, which
        // is why findViewById on the card itself can find them.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.event_card_view, this, true);

        // The corner radius is given in pixels, so 8 dp is converted first; on a density of 2.0
        // that is 16 px.
        setRadius(DisplayHelpers.dpToPx(getContext(), 8));

        // setElevation exists only from API 21, so older devices keep the CardView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
        }
    }

    private void bindViews() {
        imageView = findViewById(R.id.event_card_image);
        titleView = findViewById(R.id.event_card_title);
        dateView = findViewById(R.id.event_card_date);
        venueView = findViewById(R.id.event_card_venue);
        canceledView = findViewById(R.id.event_card_canceled);
        overflowView = findViewById(R.id.event_card_overflow);
        // A colour state list rather than one colour lets the overflow icon change tint with its
        // pressed or selected state.
        overflowView.setColorFilter(ContextCompat.getColorStateList(getContext(), R.color.tint_primary_accent_selector));
    }

    /**
     * Each field is updated only when its source value is present. A missing name leaves the
     * previous title and missing dates leave the previous date text, while a missing venue clears
     * the venue line and a missing cover shows the placeholder.
     */
    public void setEventListItem(EventListItem e) {

        this.eventItem = e;

        TextView tv = dateView;

        if (e != null) {
            if (e.isCanceled()) {
                // OR adds only the strike-through bit and the AND with its complement below
                // removes only that bit, so other paint flags such as anti-aliasing are kept.
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        if (e.isCanceled()) {
            canceledView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space reserved, so the card layout does
            // not shift between canceled and active events.
            canceledView.setVisibility(INVISIBLE);
        }

        if (e.getCover() != null) {
            setImage(e.getCover());
        } else {
            imageView.setImageResource(R.drawable.placeholder);
        }
        if (e.getName() != null) {
            setTitle(e.getName());
        }
        // Both timestamps must be positive; a zero or negative start or end skips formatting
        // entirely. The last argument selects a format variant in AppHelpers.
        if (e.getStartdate() > 0.0 && e.getEnddate() > 0.0) {
            Double start = e.getStartdate();
            Double end = e.getEnddate();
            dateView.setText(AppHelpers.formatDateRange(start, end,
                    LocaleHelper.getLocale(getContext()), 2));
        }
        // Each link of the venue → address → province chain is null-checked, and any gap produces
        // an empty string, so a recycled card does not show another event's province.
        if (e.getVenue() != null && e.getVenue().getAddress() != null
                && e.getVenue().getAddress().getProvince_name() != null) {
            setVenue(e.getVenue().getAddress().getProvince_name());
        } else {
            setVenue("");
        }

    }

    /**
     * A null URL does nothing, so the image view keeps whatever it showed before.
     */
    public void setImage(String url) {
        if (url != null) {
            // The placeholder shows while the request runs. dontTransform skips Glide's scaling
            // transformations, AUTOMATIC lets Glide choose what to cache on disk, and HIGH moves
            // this request ahead of normal-priority loads.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.placeholder)
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .priority(com.bumptech.glide.Priority.HIGH);

            RequestBuilder<Drawable> rb = com.bumptech.glide.Glide
                    .with(getContext())
                    .load(url)
                    .apply(options);

            // Both callbacks return false, which tells Glide the event was not handled, so it
            // still puts the loaded drawable or the error result into the target.
            rb.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    setImageLoaded(true);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    setImageLoaded(true);
                    return false;
                }
            });
            rb.into(imageView);
        }
    }

    private void setImageLoaded(boolean loaded) {
    }

    /**
     * Only 1 to 3 lines are accepted; any other value falls back to one line, so 2 gives 2 lines
     * while 0 or 5 give 1.
     */
    public void setMaxNumberLineTitle(int max) {
        if (max > 0 && max <= 3) {
            titleView.setMaxLines(max);
        } else {
            titleView.setMaxLines(1);
        }
    }

    /**
     * Attaching the listener and making the icon visible happen together, so the overflow icon
     * appears only on cards that have a menu.
     */
    public void setOverflowMenuClick(EventListItem e) {

        this.eventItem = e;

        overflowView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup is anchored to the tapped icon, so it opens next to it.
                PopupMenu menu = new PopupMenu(getContext(), v);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each handled entry returns true to consume the tap, even when its guard
                        // skipped the action.
                        switch (item.getItemId()) {

                            case R.id.action_event_card_overflow_share: {

                                EventListItem e = eventItem;

                                if (e != null) {

                                    String formattedDate = AppHelpers.formatDateRange(
                                            e.getStartdate(),
                                            e.getEnddate(),
                                            LocaleHelper.getLocale(getContext()));

                                    // The shared text is the name, the formatted date range, the
                                    // venue name or an empty line, a blank line, the event URL, a
                                    // blank line and a caption string.
                                    String tempText = e.getName() + "\n" + formattedDate
                                            + "\n" + (e.getVenue() != null ? e.getVenue().getName() : "") + "\n\n"
                                            + e.getUrl() + "\n\n"
                                            + getResources().getString(R.string.caption_event_info_share);

                                    // The share is tracked before the intent starts, so it is
                                    // counted even when no app can receive it.
                                    Analytics.getInstance(getContext()).trackShare(e);

                                    try {

                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        share.setType("text/plain");
                                        share.putExtra(Intent.EXTRA_TEXT, tempText);
                                        // An extra carrying the app id string resource is added
                                        // next to the plain text; receivers that do not know the
                                        // key ignore it.
                                        share.putExtra("com.facebook.platform.extra.APPLICATION_ID",
                                                getResources().getString(R.string.facebook_app_id));
                                        // NEW_TASK lets startActivity succeed when the view's
                                        // context is not an Activity.
                                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getContext().startActivity(share);

                                    } catch (ActivityNotFoundException ane) {
                                        Logger.error("ActivityNotfoundException", ane);
                                    }
                                }
                            }
                            return true;

                            case R.id.action_event_card_overflow_report: {

                                EventListItem e = eventItem;

                                // A report needs the event name because it forms the email
                                // subject, "[" + report label + "]" + name.
                                if (e != null && e.getName() != null) {

                                    try {

                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.fromParts("mailto",
                                                "support@mail.example", null));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "["
                                                + getContext().getString(R.string.action_report_event) + "]"
                                                + e.getName());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The chooser asks the user to pick a mail app each time
                                        // instead of using a default.
                                        getContext().startActivity(Intent
                                                .createChooser(intent, "Report event via..."));
                                    } catch (ActivityNotFoundException ane) {
                                    }

                                }
                            }
                            return true;

                            case R.id.action_event_card_overflow_copy_link: {

                                EventListItem e = eventItem;

                                // Copying needs a URL; the clip stores it as a URI under the label
                                // "URI", and the toast repeats the URL after the copy caption.
                                if (e != null && e.getUrl() != null) {
                                    ClipboardManager clipboard = (ClipboardManager) getContext()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    Uri uri = Uri.parse(e.getUrl());
                                    ClipData clip = ClipData.newUri(getContext()
                                            .getContentResolver(), "URI", uri);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(
                                            getContext(),
                                            getContext().getString(R.string.toast_copy_link)
                                                    + " " + e.getUrl(),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                            return true;

                            case R.id.action_event_card_overflow_add_to_calendar: {

                                EventListItem e = eventItem;

                                if (e != null) {
                                    Calendar cal = Calendar.getInstance();
                                    // Start and end are seconds; the cast to long happens before
                                    // the multiplication, so fractions are dropped, e.g. 3600.9
                                    // becomes 3600 × 1000 = 3,600,000 ms.
                                    cal.setTime(new Date((long) e.getStartdate() * 1000L));
                                    long startTime = cal.getTimeInMillis();

                                    cal = Calendar.getInstance();
                                    cal.setTime(new Date((long) e.getEnddate() * 1000L));
                                    long endTime = cal.getTimeInMillis();

                                    try {
                                        Intent calIntent = new Intent(Intent.ACTION_EDIT);
                                        // This item MIME type plus ACTION_EDIT opens the calendar
                                        // app's new-event screen prefilled with the times, title
                                        // and URL, rather than saving the event directly.
                                        calIntent.setType("vnd.android.cursor.item/event");
                                        calIntent.putExtra(CalendarContract
                                                .EXTRA_EVENT_BEGIN_TIME, startTime);
                                        calIntent.putExtra(CalendarContract
                                                .EXTRA_EVENT_END_TIME, endTime);
                                        calIntent.putExtra(CalendarContract
                                                .Events.TITLE, e.getName());
                                        calIntent.putExtra(CalendarContract
                                                .Events.DESCRIPTION, e.getUrl());
                                        calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getContext().startActivity(calIntent);
                                    } catch (ActivityNotFoundException ane) {
                                        Logger.error("ActivityNotFoundException", ane);
                                    }
                                }
                            }
                            return true;

                        }

                        // Ids this switch does not handle return false so the menu can pass them
                        // on.
                        return false;
                    }
                });
                // Entries come from a menu resource whose ids must match the cases above; an entry
                // with any other id does nothing here.
                menu.inflate(R.menu.event_card_overflow_menu);
                menu.show();
            }
        });
        overflowView.setVisibility(VISIBLE);
    }

    public void setShowDateVenue(boolean show) {
        // The null checks let this run even when the layout lacks either view.
        if (dateView != null) dateView.setVisibility(show ? VISIBLE : GONE);
        if (venueView != null) venueView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setVenue(String venue) {
        venueView.setText(venue);
    }
}
