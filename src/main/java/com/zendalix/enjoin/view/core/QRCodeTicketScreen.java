/*
 * Shows an event ticket full screen: its QR code, ticket id, ticket name and a position string,
 * all taken from intent extras. onCreate reads the extras, closes at once when the event item or
 * ticket is missing, and starts QrCodeBitmapTask to render the ticket id as a 512 by 512 QR bitmap
 * off the main thread. The task's onPostExecute then sets the image on the main thread if the view
 * still exists. Any touch on the ticket layout closes the screen.
 */
package com.zendalix.enjoin.view.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.EventTicket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.lang.ref.WeakReference;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeTicketScreen extends AppCompatActivity {

    private EventListItem eventItem;
    private EventTicket ticket;

    private String position;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(new android.content.res.Configuration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_code_ticket_screen);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full window brightness while this screen is showing.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);

        LinearLayout ticketLayout = findViewById(R.id.qr_code_ticket);
        ticketLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch event, including the first touch down, closes the ticket.
                finish();
                return true;
            }
        });

        eventItem = getIntent().getParcelableExtra("eventListItem");
        ticket = getIntent().getParcelableExtra("ticket");
        position = getIntent().getStringExtra("position");

        if (eventItem == null || ticket == null) {
            finish();
            // The return keeps the view setup below from running with a missing ticket.
            return;
        }

        ImageView qrCodeImageView = findViewById(R.id.qr_code_ticket_image);
        if (qrCodeImageView != null) {
            // The ticket id is both the QR payload and the text shown below the code.
            new QrCodeBitmapTask(qrCodeImageView).execute(ticket.getTicketId());
        }

        TextView ticketCodeTextView = findViewById(R.id.qr_code_ticket_no);
        ticketCodeTextView.setText(ticket.getTicketId());

        TextView ticketTypeTextView =  findViewById(R.id.qr_code_ticket_type);
        ticketTypeTextView.setText(ticket.getTicketName());

        TextView ticketPositionTextView = findViewById(R.id.qr_code_ticket_position);
        ticketPositionTextView.setText(position);
    }


    final class QrCodeBitmapTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * A weak reference, so a task still running does not keep the view alive after the screen
         * closes.
         */
        private final WeakReference<ImageView> imageViewRef;

        public QrCodeBitmapTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String[] params) {

            String payload = params[0];
            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix bitMatrix = null;
            try {
                // 512 by 512 pixels with no encode hints. On a WriterException bitMatrix stays
                // null and the loop below is skipped.
                bitMatrix = writer.encode(payload, BarcodeFormat.QR_CODE, 512, 512, null);
            } catch (WriterException we) {
                we.printStackTrace();
            }

            // RGB_565 has no alpha channel and uses two bytes per pixel, enough for black and
            // white.
            Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);

            if (bitMatrix!=null) {
                // One setPixel per module pixel: 512 × 512 = 262,144 calls, all on the background
                // thread.
                for (int x = 0; x < 512; x++) {
                    for (int y = 0; y < 512; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                bitMatrix.clear();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap qrCodeBitmap) {
            if (qrCodeBitmap != null) {
                // The view may have been collected once the activity has gone; the bitmap is then
                // dropped.
                final ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(qrCodeBitmap);
                }
            }
        }
    }
}
