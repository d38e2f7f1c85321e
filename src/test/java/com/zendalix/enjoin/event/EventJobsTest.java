/*
 * Robolectric tests that drive the event screens against the local API server that
 * TestSupport.server() starts at the top of every test. Each test opens a dashboard or a detail
 * page through the EventPages helpers, waits for the loaded text, then taps and checks the intent
 * the screen launched. Where a tap changes data (join, bookmark, wish list, contact), the result
 * is checked a second time by querying the API directly. Sign-in happens either up front through
 * EventPages.signIn or from the prompt a guest gets, after which the screen is expected to reload
 * for that user.
 */
package com.zendalix.enjoin.event;

import static com.zendalix.enjoin.TestSupport.visibleTexts;
import static com.zendalix.enjoin.TestSupport.waitFor;
import static com.zendalix.enjoin.event.EventPages.app;
import static com.zendalix.enjoin.event.EventPages.url;
import static com.zendalix.enjoin.event.EventPages.api;
import static com.zendalix.enjoin.event.EventPages.open;
import static com.zendalix.enjoin.event.EventPages.started;
import static com.zendalix.enjoin.event.EventPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.TestSupport;
import com.zendalix.enjoin.customview.IndoorMapSubsamplingScaleImageView;
import com.zendalix.enjoin.model.EventTicket;
import com.zendalix.enjoin.view.ContactDetailActivity;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.core.TicketScreen;
import com.zendalix.enjoin.view.event.EventScreen;
import com.zendalix.enjoin.view.eventdetail.AgendaDetailScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.zendalix.enjoin.view.eventdetail.BoothSearchActivity;
import com.zendalix.enjoin.view.eventdetail.PhotoViewActivity;
import com.zendalix.enjoin.view.eventdetail.PromotionDetailScreen;
import com.zendalix.enjoin.view.eventdetail.QuestionaireActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import apistub.ApiServer;
import java.util.Arrays;
import java.util.List;

import storage.EventReminderScheduler;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * Runs before every test, so each test starts from the app state EventPages.freshApp sets up.
     */
    @Before
    public void freshApp() throws Exception {
        EventPages.freshApp();
    }

    @After
    public void defaultSpinners() {
        // Clears this Robolectric property after every test, so a value set during one test cannot
        // change spinner selection in the next.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Returns the GoogleMap of a SupportMapFragment; the cast fails with ClassCastException for
     * any other fragment type.
     */
    static GoogleMap map(Fragment fragment) {
        // getMapAsync hands the map to a callback, and a lambda can only capture effectively final
        // locals. The one-element array carries the map out of the callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
        // Polls until the callback has run, because the map can arrive after getMapAsync returns.
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    @Test
    public void dashboardShowsEventTilesAsListedVenueMapDirectionsAndOpensPages() throws Exception {
        TestSupport.server();
        EventScreen screen = EventPages.dashboard("Harbour");
        List<String> texts = visibleTexts(screen);
        // The list itself is the failure message, so a miss prints every text the screen showed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Tech Expo", "Harbour Hall",
                "1 Harbour Road Northland 10101, Examplia", "Technology", "Going")));
        RecyclerView grid = screen.findViewById(R.id.event_dashboard_screen_gridview);
        List<String> tiles = new ArrayList<>();
        // Reads the label of each laid-out grid child in adapter order. The equality below
        // therefore checks the order of the tiles, not just which tiles are present.
        for (int i = 0; i < grid.getChildCount(); i++) {
            tiles.add(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.event_dashboard_item_textview)).getText().toString());
        }
        // "Indoor map" appears twice, so tile labels are not unique on this dashboard.
        assertEquals(Arrays.asList("Harbour Tech Expo quiz", "Gallery", "Agenda", "Promotions", "Indoor map", "Exhibitors", "Attendees",
                "Reviews", "Questionnaire", "Indoor map", "Facebook", "Website", "Email", "Telephone"), tiles);

        // The venue on the map stand-in; a tap on it asks for directions.
        Fragment dashboard = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The lite map sits in the child fragment manager of the fragment hosted in
        // android.R.id.content, not in the activity's own manager.
        GoogleMap map = map(dashboard.getChildFragmentManager().findFragmentById(R.id.event_dashboard_map_lite));
        Marker venue = map.getMarkers().get(0);
        assertEquals("Harbour Hall", venue.getTitle());
        // Compares with a 1e-9 tolerance because latitudes are doubles.
        assertEquals(13.745, venue.getPosition().latitude, 1e-9);
        map.performMapClick(venue.getPosition());
        // The directions link puts the venue's latitude 13.745 and longitude 100.534 into daddr,
        // separated by a comma.
        assertEquals("http://maps.google.com/maps?daddr=13.745,100.534", started(screen).getDataString());

        // The tiles open their pages and links; the description preview opens the info page.
        tap(screen, "Website");
        // The Website tile passes its address in the "url" extra rather than as the intent's data.
        assertEquals("https://e1.example.org", started(screen).getStringExtra("url"));
        tap(screen, "Exhibitors");
        Intent page = started(screen);
        assertEquals(EventDetailScreen.class.getName(), page.getComponent().getClassName());
        assertEquals("e1", page.getStringExtra("event_id"));
        // Dashboard id 6 is the Exhibitors page. The exhibitors test below opens the same id
        // through EventPages.page(6, ...).
        assertEquals(6, page.getIntExtra("dashboard_id", 0));
        // The preview is driven by a touch event at (10, 10) inside the view through
        // EventPages.touch, not by performClick. It leads to dashboard id 1, the info page.
        EventPages.touch(screen.findViewById(R.id.event_dashboard_screen_expand_info), 10, 10);
        assertEquals(1, started(screen).getIntExtra("dashboard_id", 0));

        // The custom tile opens the event's game: a quiz here (a page, type L, at the food fair).
        tap(screen, "Harbour Tech Expo quiz");
        Intent game = started(screen);
        // The quiz game is a native screen and receives the game's name as an extra.
        assertEquals(QuestionaireActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Harbour Tech Expo quiz", game.getStringExtra("name"));
        // A second dashboard covers the other kind of game: there the tile carries a web address
        // for event e3 in the "url" extra.
        EventScreen fair = EventPages.dashboard("Spring");
        tap(fair, "Spring Food Fair treasure hunt");
        assertEquals(url("game?id=e3"), started(fair).getStringExtra("url"));
    }

    @Test
    public void goingAsksGuestToSignInJoinsAndOffersTicketsOrTheWebPage() throws Exception {
        TestSupport.server();
        EventScreen screen = EventPages.dashboard("Winter");
        tap(screen, "Going");
        // A guest's first tap on Going only shows the sign-in prompt and does not join.
        assertTrue(EventPages.dialogShows("Want to check in? Sign in first."));
        // Cara signs in from the prompt; the dashboard reloads for her and she joins.
        EventPages.signInFromPrompt(screen, "cara@example.com", "carapass1");
        tap(screen, "Going");
        waitFor("joined", () -> visibleTexts(screen).contains("I am going"));
        assertFalse(visibleTexts(screen).contains("Going"));
        // Advances the main looper clock by 1.6 s, so messages posted with a delay up to that long
        // have run before the dialog is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertTrue(EventPages.dialogShows("You are going to this event"));
        // Confirms on the server that event e5 now lists ticket t51 for the signed-in user.
        List<EventTicket> tickets = api().getTicketList("e5").execute().body();
        assertEquals("t51", tickets.get(0).getTicketId());

        // A joined register event offers its tickets; a ticket event not joined, its web page.
        EventScreen fair = EventPages.dashboard("Spring");
        tap(fair, "View ticket");
        Intent ticket = started(fair);
        assertEquals(TicketScreen.class.getName(), ticket.getComponent().getClassName());
        // Opens the ticket screen from the captured intent and waits for its data to load.
        Activity tickets2 = open(ticket);
        waitFor("ticket", () -> visibleTexts(tickets2).contains("Day pass"));
        EventScreen festival = EventPages.dashboard("Riverside");
        tap(festival, "Get ticket");
        Intent web = started(festival);
        assertEquals(InternalWebviewScreen.class.getName(), web.getComponent().getClassName());
        // For an event the user has not joined, the ticket button opens the event's ticket page in
        // the in-app web view.
        assertEquals(url("ticket?id=e2"), web.getStringExtra("url"));
    }

    @Test
    public void saveNeedsSignInThenSavesSchedulesOffersCalendarUnsavesAndShares() throws Exception {
        TestSupport.server();
        EventScreen guest = EventPages.dashboard("Harbour");
        // A guest's bookmark click only raises the sign-in prompt.
        guest.findViewById(R.id.event_dashboard_screen_bookmark).performClick();
        waitFor("sign-in prompt", () -> EventPages.dialogShows("Want to bookmark your favourite event? Sign in first."));

        EventPages.signIn("cara@example.com", "carapass1");
        EventScreen screen = EventPages.dashboard("Harbour");
        // Created before saving, so the same scheduler can be asked whether a reminder exists
        // after the save and after the unsave.
        EventReminderScheduler reminders = new EventReminderScheduler(app());
        screen.findViewById(R.id.event_dashboard_screen_bookmark).performClick();
        // Saving offers "Add to my calendar"; that option sends an ACTION_EDIT intent carrying the
        // event title.
        tap(screen, "Add to my calendar");
        Intent calendar = started(screen);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Harbour Tech Expo", calendar.getStringExtra("title"));
        // Checks the bookmark flag on the server, and below that a reminder for e1 was scheduled
        // on the device.
        assertTrue(api().getEventDashboard("e1").execute().body().is_bookmarked());
        assertTrue(reminders.isScheduled("e1"));

        // Lets pending work from the save run before the second click, which unsaves and must
        // cancel the reminder.
        TestSupport.settle(700);
        screen.findViewById(R.id.event_dashboard_screen_bookmark).performClick();
        waitFor("unsaved", () -> !reminders.isScheduled("e1"));
        assertFalse(api().getEventDashboard("e1").execute().body().is_bookmarked());

        // The share menu item launches a chooser that wraps the actual send intent in
        // EXTRA_INTENT.
        shadowOf(screen).clickMenuItem(R.id.action_event_dashboard_share);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the title and a newline and contain the event's public
        // link.
        assertTrue(text, text.startsWith("Harbour Tech Expo\n") && text.contains(url("e?id=e1")));
    }

    @Test
    public void infoShowsVenueDescriptionPictureDirectionsAndContactLinks() throws Exception {
        TestSupport.server();
        EventScreen dashboard = EventPages.dashboard("Winter");
        // The YouTube tile opens the channel address as the intent's data.
        tap(dashboard, "YouTube");
        assertEquals("https://www.youtube.com/channel/winterbooks", started(dashboard).getDataString());
        EventPages.touch(dashboard.findViewById(R.id.event_dashboard_screen_expand_info), 10, 10);
        EventDetailScreen info = open(started(dashboard));
        waitFor("info", () -> visibleTexts(info).contains("Library Hall"));
        WebView description = info.findViewById(R.id.value_html);
        // The description is loaded as HTML with loadDataWithBaseURL, so the markup is checked in
        // the data passed to the web view.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Two days at <b>Library Hall</b>"));

        // The venue picture gets its click listener only once its data has arrived, so the test
        // waits for one before clicking.
        waitFor("venue picture", () -> info.findViewById(R.id.eventinfo_map_image).hasOnClickListeners());
        info.findViewById(R.id.eventinfo_map_image).performClick();
        Intent picture = started(info);
        assertEquals(PhotoViewActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(url("images/floor.png"), picture.getStringExtra("url"));
        info.findViewById(R.id.eventinfo_place_navigate).performClick();
        assertTrue(started(info).getDataString().startsWith("http://maps.google.com/maps?daddr="));
        // Each pair holds a view id name and the target that clicking that view should open, after
        // URI decoding.
        String[][] links = {{"contact_website", "https://e5.example.org"}, {"contact_email", "mailto:info@e5.example.org"},
                {"contact_phone", "tel://+1 555 0100"}, {"contact_facebook", "https://fb.example/e5"},
                {"contact_twitter", "https://twitter.example/winterbooks"}, {"contact_instagram", "https://instagram.example/winterbooks"}};
        for (String[] link : links) {
            // getIdentifier resolves the id name at run time. It returns 0 for an unknown name, in
            // which case findViewById gives null and the click throws.
            info.findViewById(info.getResources().getIdentifier(link[0], "id", info.getPackageName())).performClick();
            Intent intent = started(info);
            // Some links open through the intent's data and the website through the "url" extra,
            // so whichever is set is compared.
            String target = intent.getDataString() != null ? intent.getDataString() : intent.getStringExtra("url");
            assertEquals(link[0], link[1], android.net.Uri.decode(target));
        }
    }

    @Test
    public void agendaGroupsByDayMarksBookmarksAndOpensItems() throws Exception {
        TestSupport.server();
        // Page ids used in this class: 2 gallery, 3 agenda, 4 promotions, 5 floor-plan image, 6
        // exhibitors, 7 attendees, 8 reviews, 11 booth-locating map. The third argument is a booth
        // id, used only by page 11 here.
        EventDetailScreen agenda = EventPages.page(3, "e1", null);
        waitFor("agenda", () -> visibleTexts(agenda).contains("Opening keynote"));
        assertTrue(visibleTexts(agenda).containsAll(Arrays.asList("10:00", "Robots at work panel", "13:00")));
        Spinner days = agenda.findViewById(R.id.event_agenda_spinner);
        // The spinner holds one entry per agenda day; this event has two. Selecting a day replaces
        // the rows shown.
        assertEquals(2, days.getCount());
        days.setSelection(1);
        waitFor("second day", () -> visibleTexts(agenda).contains("Closing talk"));
        assertFalse(visibleTexts(agenda).contains("Opening keynote"));
        days.setSelection(0);
        waitFor("first day", () -> visibleTexts(agenda).contains("Opening keynote"));

        tap(agenda, "Opening keynote");
        Intent item = started(agenda);
        assertEquals("a11", item.getStringExtra("agenda_id"));
        Activity detail = open(item);
        // The register button shows only once the item's details have loaded.
        waitFor("agenda detail", () -> detail.findViewById(R.id.agenda_detail_register_button).isShown());
        detail.findViewById(R.id.agenda_detail_register_button).performClick();
        RecyclerView rows = agenda.findViewById(R.id.event_agenda_recyclerview);
        waitFor("the bookmark on the agenda list", () -> {
            // find returns the matching text view, and the loop climbs its parents until it
            // reaches the row view directly under the RecyclerView. The bookmark icon is then
            // looked up within that row only.
            View row = EventPages.find(rows, "Opening keynote");
            while (row != null && row.getParent() != rows) {
                row = (View) row.getParent();
            }
            // A null row keeps the wait going, for example before the list has re-bound after the
            // registration.
            return row != null && row.findViewById(R.id.eventagenda_listview_item_bookmark).isShown();
        });
    }

    @Test
    public void exhibitorsListWishlistFirstFollowBoothPageChangesSearchAndOpenBooth() throws Exception {
        TestSupport.server();
        // Signed in as a user whose wish list already holds RoboWorks, which the list is expected
        // to show first with its favourite mark.
        EventPages.signIn("ann@example.com", "secret123");
        EventDetailScreen list = EventPages.page(6, "e1", null);
        waitFor("exhibitors", () -> visibleTexts(list).contains("ChipForge"));
        RecyclerView rows = list.findViewById(R.id.booth_list_recyclerview);
        assertEquals("RoboWorks", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.booth_search_title)).getText().toString());
        assertTrue(rows.getChildAt(0).findViewById(R.id.booth_search_item_favorite).isShown());

        tap(list, "Servo Garage");
        Intent boothIntent = started(list);
        // Servo Garage is booth b15. Its page is opened from this intent so the wish-list change
        // can be made there.
        assertEquals("b15", boothIntent.getStringExtra("booth_id"));
        BoothScreen booth = open(boothIntent);
        waitFor("booth page", () -> visibleTexts(booth).contains("Servo Garage"));
        booth.findViewById(R.id.booth_addtoWishlist).performClick();
        // After the booth is added from its page, the list reorders so Servo Garage sits second,
        // right after RoboWorks.
        waitFor("wish list on the list", () -> ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.booth_search_title)).getText().toString().equals("Servo Garage"));

        shadowOf(list).clickMenuItem(R.id.action_event_boothlist_search);
        Intent search = started(list);
        assertEquals(BoothSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen takes the event in an "eventId" extra, not the "event_id" key the
        // dashboard uses.
        assertEquals("e1", search.getStringExtra("eventId"));
    }

    @Test
    public void indoorMapsPickFloorsPlaceBoothsOpenBoothAndLocateIt() throws Exception {
        TestSupport.server();
        // The floor-plan image page.
        EventDetailScreen plan = EventPages.page(5, "e1", null);
        Spinner floors = plan.findViewById(R.id.event_indoor_map_spinner);
        // The floor spinner fills only after the floors arrive; event e1 has two.
        waitFor("floors", () -> floors.getCount() == 2);
        IndoorMapSubsamplingScaleImageView image = plan.findViewById(R.id.MapView);
        // Waits until the image view has three booth locations drawn on the current floor.
        waitFor("booths placed", () -> EventPages.drawn(image).getLocationList().size() == 3);

        // The map stand-in page, locating a booth on the second floor.
        EventDetailScreen locate = EventPages.page(11, "e1", "b14");
        Spinner floors2 = locate.findViewById(R.id.event_indoor_map_spinner);
        // Opened with booth b14, the page selects that booth's floor, spinner position 1 of 2.
        waitFor("floor of the booth", () -> floors2.getCount() == 2 && floors2.getSelectedItemPosition() == 1);
        Fragment page = locate.getSupportFragmentManager().findFragmentById(R.id.event_detail_container);
        GoogleMap map = map(page.getChildFragmentManager().findFragmentById(R.id.MapView));
        waitFor("booth markers", () -> map.getMarkers().size() == 2);
        // The camera is expected to centre on latitude 13.7444 on this floor.
        assertEquals(13.7444, map.getCameraPosition().target.latitude, 1e-6);
        Marker cloudnest = null;
        for (Marker m : map.getMarkers()) {
            if ("Cloudnest".equals(m.getTitle())) {
                cloudnest = m;
            }
        }
        map.performMarkerClick(cloudnest);
        // Lets the marker click update the detail panel before its text is read.
        TestSupport.settle(200);
        assertTrue(visibleTexts(locate).contains("Cloudnest"));
        // Clicking the panel opens the selected booth, b14.
        locate.findViewById(R.id.event_indoor_map_detail_panel).performClick();
        Intent booth = started(locate);
        assertEquals(BoothScreen.class.getName(), booth.getComponent().getClassName());
        assertEquals("b14", booth.getStringExtra("booth_id"));

        // The page's view built again once the stored floors are out of date still lists the
        // floors, on the booth's floor.
        new cache.ResponseCache(app()).removeAll("event/booth");
        // commitNow runs each transaction at once, so the detach finishes before the attach
        // rebuilds the fragment's view.
        locate.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        locate.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Spinner floors3 = locate.findViewById(R.id.event_indoor_map_spinner);
        waitFor("floors again", () -> floors3.getCount() == 2 && floors3.getSelectedItemPosition() == 1);
    }

    @Test
    public void galleryShowsPicturesByPageAndOpensOne() throws Exception {
        TestSupport.server();
        EventDetailScreen gallery = EventPages.page(2, "e1", null);
        RecyclerView grid = gallery.findViewById(R.id.event_gallery_recyclerview);
        // The grid's adapter has one row more: the load-more footer.
        waitFor("first page", () -> grid.getAdapter().getItemCount() >= 11);
        // Scrolling to position 9 brings the end of the first page into view, which starts the
        // next page load.
        grid.scrollToPosition(9);
        // Thirteen items is twelve pictures plus the footer.
        waitFor("next page as the grid scrolls", () -> grid.getAdapter().getItemCount() == 13);
        // The first picture opens in the photo viewer with its image address in the "url" extra.
        grid.getChildAt(0).performClick();
        Intent photo = started(gallery);
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(url("images/gallery.png"), photo.getStringExtra("url"));
    }

    @Test
    public void reviewsListAndOpenTheirLinkInTheBrowser() throws Exception {
        TestSupport.server();
        EventDetailScreen reviews = EventPages.page(8, "e1", null);
        waitFor("reviews", () -> visibleTexts(reviews).contains("Harbour Tech Expo in pictures"));
        android.widget.ListView list = reviews.findViewById(R.id.event_review_listview);
        // Clicks row 0 through the ListView's item click path, passing 0 as position and id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = started(reviews);
        assertEquals(InternalWebviewScreen.class.getName(), web.getComponent().getClassName());
        assertEquals(url("review?id=e1-r1"), web.getStringExtra("url"));
    }

    @Test
    public void attendeesByPageGuestPromptedSignedInAddsContact() throws Exception {
        TestSupport.server();
        EventDetailScreen guest = EventPages.page(7, "e1", null);
        // A guest can read the attendee list; only opening an attendee asks for sign-in.
        waitFor("attendees", () -> visibleTexts(guest).containsAll(Arrays.asList("Ann Archer", "Fay Book", "Ben Carter", "Cara Diaz")));
        tap(guest, "Ann Archer");
        assertTrue(EventPages.dialogShows("Want to see and add a contact? Sign in first."));
        // Dan signs in from the prompt; the list reloads, and Ann opens to be added as a contact.
        EventPages.signInFromPrompt(guest, "dan@example.com", "danpass12");
        tap(guest, "Ann Archer");
        ContactDetailActivity contact = open(started(guest));
        waitFor("contact", () -> visibleTexts(contact).contains("Ann Archer"));
        contact.findViewById(R.id.contact_detail_save).performClick();
        // The contact screen finishes itself once the save has gone through.
        waitFor("saved", contact::isFinishing);
        // Confirms on the server that user u1 is now a contact for event e1.
        assertNotNull(app.data.AppHelpers.userApi(app()).getContactDetail("u1", "e1").execute().body().getContactId());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void promotionsByPageOpenTheirPage() throws Exception {
        TestSupport.server();
        // The page size is shrunk to 2 here and restored in the finally block, so later tests see
        // the previous size even if an assertion fails.
        int pageSize = ApiServer.pageSize;
        ApiServer.pageSize = 2;
        try {
            EventDetailScreen promotions = EventPages.page(4, "e1", null);
            RecyclerView list = promotions.findViewById(R.id.promotion_list_recyclerview);
            waitFor("first page", () -> visibleTexts(promotions).contains("Free sticker pack"));
            assertEquals(3, list.getAdapter().getItemCount()); // two promotions and the load-more footer
            // Scrolls to the footer at position 2, then idles the main looper for 2 s so the
            // smooth scroll completes.
            list.smoothScrollToPosition(2);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // The count goes from 3 to 4: the next page adds one more promotion, so e1 has three,
            // plus the footer.
            waitFor("next page at the end of the list", () -> list.getAdapter().getItemCount() == 4);
            // A late answer for page 1 leaves the page at 2: the next load asks for page 3 and
            // shows nothing twice.
            Fragment fragment = promotions.getSupportFragmentManager().findFragmentById(R.id.event_detail_container);
            // The callback type is loaded by name and built through its first declared constructor
            // with reflection. It is given the fragment, the activity and page 1.
            java.lang.reflect.Constructor<?> callback = Class.forName("com.zendalix.enjoin.view.event.PromotionListCallback").getDeclaredConstructors()[0];
            callback.setAccessible(true);
            ((app.data.ApiCallback<ArrayList<?>>) callback.newInstance(fragment, promotions, 1)).onApiSuccess(retrofit2.Response.success(new ArrayList<>()));
            // Reads the list's loadingListener field by reflection and calls onLoadMore directly,
            // as reaching the end of the list would.
            java.lang.reflect.Field loading = list.getClass().getDeclaredField("loadingListener");
            loading.setAccessible(true);
            ((com.zendalix.enjoin.customview.EmptyRecyclerView.LoadingListener) loading.get(list)).onLoadMore();
            TestSupport.settle(1500);
            // Still three promotions and the footer after the extra load.
            assertEquals(4, list.getAdapter().getItemCount());
            tap(promotions, "Free sticker pack");
            Intent promotion = started(promotions);
            assertEquals(PromotionDetailScreen.class.getName(), promotion.getComponent().getClassName());
            // Tapping "Free sticker pack" opens promotion p12, whose page is then checked for the
            // same title.
            assertEquals("p12", promotion.getStringExtra("promotion_id"));
            Activity page = open(promotion);
            waitFor("promotion page", () -> visibleTexts(page).contains("Free sticker pack"));
        } finally {
            // Restores the page size saved before the try block.
            ApiServer.pageSize = pageSize;
        }
    }
}
