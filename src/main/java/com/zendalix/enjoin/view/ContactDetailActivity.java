/*
 * Shows one contact loaded from the server and sends the user's rating, comment, purchase time,
 * purchase authority and note back as an add or an update, or removes the contact. onCreate reads
 * the extras and starts the detail request; show fills the views from the result, and save and
 * remove read them back and pick the server call. Both changes go through Done, which on success
 * posts a sticky EventBus event, then shows a toast and closes the activity. The contact field is
 * shared between the load and the save.
 */
package com.zendalix.enjoin.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.UserInterface;
import com.zendalix.enjoin.model.Contact;

import org.greenrobot.eventbus.EventBus;

import app.data.ApiCallback;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * One person's contact card (extras contactId, contactMode "add" or "update", eventId): shows the
 * person and the rating, comment, purchase time and authority and note the user keeps, and adds,
 * updates or removes the contact. Changes are posted sticky (ContactDetailHelper,
 * EventContactListScreen.ContactDeletedEvent) for the contact list.
 */
public class ContactDetailActivity extends AppCompatActivity {
    private String contactId;
    private String eventId;
    /**
     * True only when contactMode is exactly "add". Any other value, or none at all, makes save
     * call updateContact and leaves the remove button visible.
     */
    private boolean adding;
    /**
     * Set by the detail request. It stays null unless that request succeeds with a body, and save
     * posts its update only when it is non-null.
     */
    private Contact contact;
    private UserInterface service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.toolbar_title_contact);

        contactId = getIntent().getStringExtra("contactId");
        eventId = getIntent().getStringExtra("eventId");
        adding = "add".equals(getIntent().getStringExtra("contactMode"));
        service = app.data.AppHelpers.userApi(this);

        // In add mode the remove button is hidden, so remove can run only in update mode.
        findViewById(R.id.contact_detail_remove).setVisibility(adding ? View.GONE : View.VISIBLE);
        // The buttons are wired before the detail request returns, so save can run while contact
        // is still null. The server call still goes out, but no ContactDetailHelper is posted.
        findViewById(R.id.contact_detail_save).setOnClickListener(v -> save());
        findViewById(R.id.contact_detail_remove).setOnClickListener(v -> remove());

        service.getContactDetail(contactId, eventId).enqueue(new ApiCallback<Contact>(this) {
            @Override
            public void onApiSuccess(Response<Contact> response) {
                contact = response.body();
                // A successful call with no body leaves the form empty but still hides the loading
                // screen.
                if (contact != null) {
                    show(contact);
                }
                findViewById(R.id.loading_screen).setVisibility(View.GONE);
            }

            @Override
            public void onApiError(Response<Contact> response) {
                // A server error hides the loading screen without a message; the form stays empty
                // and can still be saved.
                findViewById(R.id.loading_screen).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
                failed();
            }
        });
    }

    private void show(Contact c) {
        ((TextView) findViewById(R.id.contact_detail_name)).setText(c.getName());
        ((TextView) findViewById(R.id.contact_detail_position)).setText(c.getPosition());
        ((TextView) findViewById(R.id.contact_detail_company)).setText(c.getCompany());
        // The placeholder avatar shows while the image loads.
        Glide.with(this).load(c.getImage()).apply(new RequestOptions().placeholder(R.drawable.placeholder_avatar))
                .into((ImageView) findViewById(R.id.contact_detail_image));
        ((RatingBar) findViewById(R.id.contact_detail_rating)).setRating(c.getRate());
        text(R.id.contact_detail_comment).setText(c.getComment());
        text(R.id.contact_detail_purchase_time).setText(c.getPurchase_time());
        text(R.id.contact_detail_purchase_authority).setText(c.getPurchase_authority());
        text(R.id.contact_detail_note).setText(c.getNote());
    }

    private EditText text(int id) {
        return (EditText) findViewById(id);
    }

    private void save() {
        // getRating returns a float and the cast drops the fraction, so 3.5 stars are sent as 3.
        int rate = (int) ((RatingBar) findViewById(R.id.contact_detail_rating)).getRating();
        String comment = text(R.id.contact_detail_comment).getText().toString();
        String purchaseTime = text(R.id.contact_detail_purchase_time).getText().toString();
        String purchaseAuthority = text(R.id.contact_detail_purchase_authority).getText().toString();
        String note = text(R.id.contact_detail_note).getText().toString();
        // The same five values go to addContact in add mode and to updateContact otherwise.
        Call<ResponseBody> call = adding
                ? service.addContact(contactId, eventId, rate, comment, purchaseTime, purchaseAuthority, note)
                : service.updateContact(contactId, eventId, rate, comment, purchaseTime, purchaseAuthority, note);
        call.enqueue(new Done(R.string.toast_contact_saved) {
            @Override
            void posted() {
                // Copies the sent values into the loaded contact so that the posted object matches
                // what was just saved; the list screen reads only the rate from it.
                if (contact != null) {
                    contact.setRate(rate);
                    contact.setComment(comment);
                    contact.setPurchase_time(purchaseTime);
                    contact.setPurchase_authority(purchaseAuthority);
                    contact.setNote(note);
                    EventBus.getDefault().postSticky(new ContactDetailHelper(contact, eventId));
                }
            }
        });
    }

    private void remove() {
        service.removeContact(contactId, eventId).enqueue(new Done(R.string.toast_contact_removed) {
            @Override
            void posted() {
                // Uses the contactId extra rather than the loaded contact, so the removal is
                // announced even if the detail request failed.
                EventBus.getDefault().postSticky(new EventContactListScreen.ContactDeletedEvent(contactId, eventId));
            }
        });
    }

    /**
     * Shared by the load failure and Done.onFailure. It hides the loading screen and reports a
     * connection problem, and leaves the activity open.
     */
    private void failed() {
        findViewById(R.id.loading_screen).setVisibility(View.GONE);
        Toast.makeText(this, R.string.toast_internet_connection_problem, Toast.LENGTH_SHORT).show();
    }

    /** A change the server accepted: post it, tell the user and close. */
    private abstract class Done extends ApiCallback<ResponseBody> {
        private final int message;

        Done(int message) {
            super(ContactDetailActivity.this);
            this.message = message;
        }

        /**
         * Posts the change for the list screen. EventBus keeps a sticky event, so the list screen
         * still receives it when it registers again in onStart after this activity closes.
         */
        abstract void posted();

        @Override
        public void onApiSuccess(Response<ResponseBody> response) {
            // Posting comes before finish, so the event is queued while this activity still
            // exists; the toast then uses the activity as its context.
            posted();
            Toast.makeText(ContactDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            finish();
        }

        /**
         * A server error does nothing here: no toast, no posted event, and the activity stays
         * open.
         */
        @Override
        public void onApiError(Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            failed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sticky event: a contact's kept fields were saved (the contact as now stored, and its event). */
    public static class ContactDetailHelper {
        /**
         * The same Contact object that save updated, not a copy.
         */
        public final Contact contact;
        public final String eventId;

        public ContactDetailHelper(Contact contact, String eventId) {
            this.contact = contact;
            this.eventId = eventId;
        }
    }
}
