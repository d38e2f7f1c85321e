/*
 * Binds one RecyclerView row per event ticket. The first row also shows a header with the event's
 * cover, title, date, time and venue. Every row shows the logged-in user's picture and name, plus
 * that ticket's id, name, price, n/N position, remark and QR code. Binding reads the event and
 * ticket list held by the adapter and the user data from UserPrefs; when no user is logged in, the
 * ticket part of each row is left untouched. QR images are built off the main thread by QrCodeTask
 * and set on the row's ImageView only if that view still exists.
 */
package app.event.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.EventTicket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.data.LocaleHelper;
import app.data.UserPrefs;

/**
 * Holds the event shown in the header and the list of tickets; the list reference is stored as
 * passed.
 */
public final class TicketAdapter extends RecyclerView.Adapter {
    EventListItem event;
    Context context;
    private ArrayList<EventTicket> tickets;

    public TicketAdapter(FragmentActivity context, EventListItem event, ArrayList<EventTicket> tickets) {
        this.context = context;
        this.event = event;
        this.tickets = tickets;
    }

    @Override
    public final int getItemCount() {
        // One row per ticket; the event header lives inside the first ticket's row rather than in
        // a row of its own.
        return tickets.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_item, parent, false);
        TicketViewHolder vh = new TicketViewHolder(v);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
        if (tickets.size() > 0) {
            // Only adapter position 0 shows the event header. Every later row hides it explicitly,
            // so a recycled view that was row 0 does not keep showing it.
            if (ticketViewHolder.getAdapterPosition() > 0) {
                ticketViewHolder.headLayout.setVisibility(View.GONE);
            } else {
                ticketViewHolder.headLayout.setVisibility(View.VISIBLE);
                if (event != null) {
                    if (event.getCover() != null) {
                        // The view's tag holds the cover URL last loaded into it, so a rebind with
                        // the same URL skips a new Glide request. An untagged view or a different
                        // URL loads again.
                        if (ticketViewHolder.headImage.getTag() == null || !ticketViewHolder.headImage.getTag().equals(event.getCover())) {
                            Glide.with(context)
                                    .load(event.getCover())
                                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate().fitCenter())
                                    .into(ticketViewHolder.headImage);
                            ticketViewHolder.headImage.setTag(event.getCover());
                        }
                    }
                    if (event.getName() != null) ticketViewHolder.headTitle.setText(event.getName());

                    // Date and time are filled only when both timestamps are positive; otherwise
                    // both views keep their previous state.
                    if (event.getStartdate() > 0 && event.getEnddate() > 0) {
                        String headDateString = context.getString(R.string.caption_date) + " : " + app.data.AppHelpers.formatDateRange(event.getStartdate(), event.getEnddate(), LocaleHelper.getLocale(context));
                        ticketViewHolder.headDate.setText(headDateString);
                        String headTimeString = app.data.AppHelpers.formatTimeRange(event.getStartdate(), event.getEnddate(), LocaleHelper.getLocale(context));
                        // A null or empty time range hides the time line instead of showing only
                        // its caption.
                        if (headTimeString != null && !headTimeString.isEmpty()) {
                            headTimeString = context.getString(R.string.caption_time) + " : " + headTimeString;
                            ticketViewHolder.headTime.setText(headTimeString);
                            ticketViewHolder.headTime.setVisibility(View.VISIBLE);
                        } else {
                            ticketViewHolder.headTime.setVisibility(View.GONE);
                        }
                    }
                    // With no venue the place line is hidden, so a recycled row does not keep an
                    // earlier venue.
                    if (event.getVenue() != null) {
                        String headPlaceString = context.getString(R.string.caption_place) + " : " + event.getVenue().getName();
                        ticketViewHolder.headPlace.setText(headPlaceString);
                        ticketViewHolder.headPlace.setVisibility(View.VISIBLE);
                    } else {
                        ticketViewHolder.headPlace.setVisibility(View.GONE);
                    }
                    // Taps on the cover image go to SearchEventClickListener, which receives this
                    // adapter.
                    ticketViewHolder.headImage.setOnClickListener(new SearchEventClickListener(this));
                }
            }
            // User data is read from preferences on every bind; everything below depends on a
            // logged-in user.
            UserPrefs userPrefs = new UserPrefs(this.context);
            if (userPrefs.isUserLogin()) {
                // With no stored profile bitmap, the default avatar drawable is used.
                if (userPrefs.getProfileImage() != null)
                    ticketViewHolder.tailProfileImage.setImageBitmap(userPrefs.getProfileImage());
                else
                    // default profile drawable
                    ticketViewHolder.tailProfileImage.setImageResource(R.drawable.placeholder_avatar);

                // The full name needs both parts; if either part is missing, the username is shown
                // instead.
                if (userPrefs.getFirstname() != null && userPrefs.getLastname() != null) {
                    String tailUsernameString = userPrefs.getFirstname() + " " + userPrefs.getLastname();
                    ticketViewHolder.tailUsername.setText(tailUsernameString);
                } else {
                    ticketViewHolder.tailUsername.setText(userPrefs.getUsername());
                }

                // position is the index RecyclerView passes to this bind, while the header check
                // and the n/N label use getAdapterPosition.
                if (tickets.get(position) != null) {
                    if (tickets.get(position).getTicketId() != null) {
                        ticketViewHolder.tailTicketId.setText(tickets.get(position).getTicketId());
                        ticketViewHolder.tailTicketId.setVisibility(View.VISIBLE);
                    } else {
                        ticketViewHolder.tailTicketId.setVisibility(View.GONE);
                    }

                    if (tickets.get(position).getTicketName() != null) {
                        ticketViewHolder.tailTicketName.setText(tickets.get(position).getTicketName());
                        ticketViewHolder.tailTicketName.setVisibility(View.VISIBLE);
                    } else {
                        ticketViewHolder.tailTicketName.setVisibility(View.GONE);
                    }

                    // A paid ticket shows its price only when the price is not negative and a
                    // currency is set. For example, 1500 in an English-style default locale gives
                    // the price caption, then ": 1,500 ", then the currency.
                    if (!tickets.get(position).isFreeTicket()) {
                        if (tickets.get(position).getPrice() >= 0 && tickets.get(position).getCurrency() != null) {
                            // Grouping follows the device default locale, not the LocaleHelper
                            // locale used for the dates above.
                            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                            String number = format.format(tickets.get(position).getPrice());
                            String tailPriceString = context.getString(R.string.caption_price) + ": " + number + " " + tickets.get(position).getCurrency();
                            ticketViewHolder.tailPrice.setText(tailPriceString);
                            ticketViewHolder.tailPrice.setVisibility(View.VISIBLE);
                        } else {
                            ticketViewHolder.tailPrice.setVisibility(View.GONE);
                        }
                    } else {
                        String tailPriceString = context.getString(R.string.caption_price) + ": " + context.getString(R.string.caption_free);
                        ticketViewHolder.tailPrice.setText(tailPriceString);
                        ticketViewHolder.tailPrice.setVisibility(View.VISIBLE);
                    }

                    // Gives a 1-based position over the total; for example, the third of five
                    // tickets gives "3/5".
                    String tailPositionString = (ticketViewHolder.getAdapterPosition() + 1) + "/" + tickets.size();
                    if (tickets.get(position).getTicketId() != null) {
                        // A QR image is generated whenever the view does not show this ticket's
                        // code yet; the tag holds the ticket id of the code shown.
                        if (!tickets.get(position).getTicketId().equals(ticketViewHolder.tailQrCode.getTag())) {
                            // The tag is set before the task starts, so another bind with the same
                            // id finds a match and does not start a second task.
                            ticketViewHolder.tailQrCode.setTag(tickets.get(position).getTicketId());
                            QrCodeTask qrCodeTask = new QrCodeTask(ticketViewHolder.tailQrCode);
                            // The String[] passed here is the array the task casts in
                            // doBackground; the ticket id is the QR content.
                            qrCodeTask.execute(new String[]{tickets.get(position).getTicketId()});
                        }
                        // The click listener receives the ticket and its n/N label.
                        ticketViewHolder.tailQrCode.setOnClickListener(new QrCodeClickListener(this, tickets.get(position), tailPositionString));
                    } else {
                        // With no id, the placeholder is shown and the tag cleared, so the next
                        // ticket bound here with an id always gets a fresh QR image.
                        ticketViewHolder.tailQrCode.setImageResource(R.drawable.placeholder);
                        ticketViewHolder.tailQrCode.setTag(null);
                    }

                    // The n/N label only appears when there is more than one ticket.
                    if (tickets.size() > 1) {
                        ticketViewHolder.tailPosition.setText(tailPositionString);
                        ticketViewHolder.tailPosition.setVisibility(View.VISIBLE);
                    } else {
                        ticketViewHolder.tailPosition.setVisibility(View.GONE);
                    }
                    // A non-empty detail text is shown as a tappable button when a URL is also
                    // set, and as plain text otherwise. Without detail text, the default hint to
                    // show the QR code at entry is shown.
                    if (tickets.get(position).getDetailText() != null && !tickets.get(position).getDetailText().isEmpty()) {
                        // Both remark views are cleared first, so a recycled row never keeps the
                        // previous ticket's remark in the view that ends up hidden.
                        ticketViewHolder.tailRemarkText.setText("");
                        ticketViewHolder.tailRemarkButton.setText("");
                        String detailText = tickets.get(position).getDetailText();
                        String detailButtonUrl = tickets.get(position).getDetailButtonUrl();
                        if (tickets.get(position).getDetailButtonUrl() != null && !tickets.get(position).getDetailButtonUrl().isEmpty()) {
                            ticketViewHolder.tailRemarkButton.setText(tickets.get(position).getDetailText());
                            // OpenWebviewAction receives this adapter, the detail text and the URL
                            // to open.
                            ticketViewHolder.tailRemarkButton.setOnClickListener(new OpenWebviewAction(this, detailText, detailButtonUrl));
                            ticketViewHolder.tailRemarkButton.setVisibility(View.VISIBLE);
                            ticketViewHolder.tailRemarkText.setVisibility(View.GONE);
                        } else {
                            ticketViewHolder.tailRemarkButton.setVisibility(View.GONE);
                            ticketViewHolder.tailRemarkText.setText(tickets.get(position).getDetailText());
                            ticketViewHolder.tailRemarkText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ticketViewHolder.tailRemarkText.setText(context.getString(R.string.caption_show_this_qr_code_to_enter_event));
                        ticketViewHolder.tailRemarkText.setVisibility(View.VISIBLE);
                        ticketViewHolder.tailRemarkButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Encodes one string as a 240x240 black-and-white QR bitmap in the background. The result goes
     * to the target ImageView on the main thread only if that view has not been garbage-collected,
     * because the task holds the view only through a weak reference.
     */
    final class QrCodeTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewRef;

        public QrCodeTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // The cast holds because execute is called with a String[], which arrives here as the
            // varargs array itself.
            String content = ((String[]) objects)[0];
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix qrCodeBitmapMatrix = null;
            try {
                // An encoding failure is logged and leaves the matrix null. The task then returns
                // an unfilled bitmap rather than null.
                qrCodeBitmapMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 240, 240, null);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // RGB_565 has no alpha and uses two bytes per pixel, which is enough for black and
            // white modules.
            Bitmap qrCodeBitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.RGB_565);
            if (qrCodeBitmapMatrix != null) {
                for (int x = 0; x < 240; x++) {
                    for (int y = 0; y < 240; y++) {
                        // The matrix was requested at 240x240, matching the bitmap, so every x,y
                        // read stays in range. Set bits become black pixels and all others white.
                        qrCodeBitmap.setPixel(x, y, qrCodeBitmapMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrCodeBitmapMatrix.clear();
            }
            return qrCodeBitmap;
        }

        @Override
        protected final void onPostExecute(Object o) {
            Bitmap qrCodeBitmap = (Bitmap) o;
            // Setting the bitmap runs on the main thread, which is why it happens here and not in
            // doInBackground.
            if (qrCodeBitmap != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(qrCodeBitmap);
                }
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public final class TicketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headLayout;
        ImageView headImage;
        TextView headTitle;
        TextView headDate;
        TextView headTime;
        TextView headPlace;
        TextView tailPrice;
        CircleImageView tailProfileImage;
        ImageView tailQrCode;
        TextView tailUsername;
        TextView tailTicketId;
        TextView tailTicketName;
        TextView tailPosition;
        TextView tailRemarkText;
        TextView tailRemarkButton;

        public TicketViewHolder(View itemView) {
            super(itemView);
            this.headLayout = (LinearLayout) itemView.findViewById(R.id.ticket_head);
            this.headImage = (ImageView) itemView.findViewById(R.id.ticket_head_image);
            this.headTitle = (TextView) itemView.findViewById(R.id.ticket_head_title);
            this.headDate = (TextView) itemView.findViewById(R.id.ticket_head_date);
            this.headTime = (TextView) itemView.findViewById(R.id.ticket_head_time);
            this.headPlace = (TextView) itemView.findViewById(R.id.ticket_head_place);
            this.tailPrice = (TextView) itemView.findViewById(R.id.ticket_tail_price);
            LinearLayout tail = (LinearLayout) itemView.findViewById(R.id.ticket_tail);
            this.tailProfileImage = (CircleImageView) itemView.findViewById(R.id.ticket_tail_profile_image);
            this.tailQrCode = (ImageView) itemView.findViewById(R.id.ticket_tail_qr_code);
            this.tailUsername = (TextView) itemView.findViewById(R.id.ticket_tail_username);
            this.tailTicketId = (TextView) itemView.findViewById(R.id.ticket_tail_ticket_id);
            this.tailTicketName = (TextView) itemView.findViewById(R.id.ticket_tail_ticket_name);
            this.tailPosition = (TextView) itemView.findViewById(R.id.ticket_tail_position);
            this.tailRemarkText = (TextView) itemView.findViewById(R.id.ticket_tail_remark_text);
            this.tailRemarkButton = (TextView) itemView.findViewById(R.id.ticket_tail_remark_button);
        }
    }
}
