/*
 * Shows one promotion: a title, an HTML description, a paged strip of brochure images, an optional
 * booth panel and a redeem panel chosen by the promotion's type. Identifiers come from the
 * arguments set by newInstance, or from saved state after recreation. The PromotionDetail is
 * either restored or fetched through the event API, and PromotionDetailCallback stores it and
 * calls bindPromotionDetail. Binding needs the views found in onViewCreated, which runs before
 * onActivityCreated, where binding or the fetch begins. Taps on links, the booth logo, the locate
 * button and the redeem button start other screens and send analytics events.
 */
package app.booth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import app.data.UserPrefs;
import logging.Logger;
import dialog.LoginPromptDialog;
import app.popup.RedeemPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.PromotionDetail;
import com.zendalix.enjoin.view.core.EventDetailScreen;
import com.zendalix.enjoin.view.core.InternalWebviewScreen;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailFragment extends Fragment {

    /**
     * The argument keys written here are the same ones onCreate reads and onSaveInstanceState
     * writes, so all three must stay in step.
     */
    public static PromotionDetailFragment newInstance(String from, String eventId, String eventName, String promotionId, boolean showBooth) {
        PromotionDetailFragment fragment = new PromotionDetailFragment();

        Bundle args = new Bundle();
        args.putString("OpenPromotionFrom", from);
        args.putString("eventId", eventId);
        args.putString("eventName", eventName);
        args.putString("pro_id", promotionId);
        args.putBoolean("show_booth", showBooth);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * eventName, openPromotionFrom and promotionDetail are package-visible because
     * PromotionDetailCallback and BrochureClickListener read or write them.
     */
    String eventName;
    String openPromotionFrom;
    PromotionDetail promotionDetail;
    private String promotionId;
    private String eventId;
    private boolean showBooth;

    private TextView titleView;
    private WebView descriptionView;
    private LinearLayout viewPagerLayout;
    private LinearLayout boothPanel;
    private LinearLayout redeemPanel;
    /**
     * Package-visible so PromotionDetailCallback can hide it on every outcome.
     */
    LinearLayout loadingScreen;

    public PromotionDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fields are filled from saved state in onActivityCreated instead, so
        // arguments are read only on first creation.
        if (savedInstanceState == null) {
            //Get Arguments
            Bundle args = getArguments();
            if (args != null) {
                promotionId = args.getString("pro_id");
                eventId = args.getString("eventId");
                eventName = args.getString("eventName");
                // A missing flag defaults to false, which hides the booth panel.
                showBooth = args.getBoolean("show_booth", false);
                openPromotionFrom = args.getString("OpenPromotionFrom");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Restore Saved Instance State
        if (savedInstanceState != null) {
            promotionId = savedInstanceState.getString("pro_id");
            eventId = savedInstanceState.getString("eventId");
            eventName = savedInstanceState.getString("eventName");
            showBooth = savedInstanceState.getBoolean("show_booth", false);
            openPromotionFrom = savedInstanceState.getString("OpenPromotionFrom");
            // A restored detail skips the network call below; it is only present if it had loaded
            // before state was saved.
            promotionDetail = savedInstanceState.getParcelable("promotion_detail");
        }

        // The request runs asynchronously; the loading screen stays visible until it answers, and
        // on success the callback calls bindPromotionDetail.
        if (promotionDetail == null) {
            //Load Data & Display
            app.data.AppHelpers.eventApi(getActivity()).getPromotionInfo(promotionId)
                    .enqueue(new PromotionDetailCallback(this, getActivity()));
        } else {
            bindPromotionDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_promotion_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        titleView = (TextView) v.findViewById(R.id.promotion_detail_title);
        descriptionView = (WebView) v.findViewById(R.id.promotion_detail_description);
        viewPagerLayout = (LinearLayout) v.findViewById(R.id.promotion_detail_viewpager_layout);
        boothPanel = (LinearLayout) v.findViewById(R.id.promotion_detail_booth_panel);
        redeemPanel = (LinearLayout) v.findViewById(R.id.promotion_detail_redeem_panel);
        loadingScreen = (LinearLayout) v.findViewById(R.id.loading_screen);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Null values are left out, and a missing key reads back as null, so the restored fields
        // match what was saved.
        if (promotionId != null) {
            outState.putString("pro_id", promotionId);
        }
        if (eventId != null) {
            outState.putString("eventId", eventId);
        }
        if (eventName != null) {
            outState.putString("eventName", eventName);
        }
        outState.putBoolean("show_booth", showBooth);
        if (openPromotionFrom != null) {
            outState.putString("OpenPromotionFrom", openPromotionFrom);
        }
        if (promotionDetail != null) {
            // Saving the loaded detail lets onActivityCreated bind it again after recreation
            // without a new request.
            outState.putParcelable("promotion_detail", promotionDetail);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Must only run after promotionDetail is set and onViewCreated has found the views. Each
     * section shows or hides its own panel according to the detail, and the method ends by hiding
     * the loading screen.
     */
    void bindPromotionDetail() {
        if (promotionDetail.getBrochures() == null || promotionDetail.getBrochures().isEmpty()) {
            viewPagerLayout.setVisibility(View.GONE);
        } else {
            ViewPager pager = (ViewPager) viewPagerLayout.findViewById(R.id.promotion_detail_viewpager);
            // Keeps up to three pages on each side of the current one alive, so nearby brochure
            // images are not rebuilt while swiping.
            pager.setOffscreenPageLimit(3);
            //Margin
            int horizontalPaddingDivisor = 10;
            // Side padding is a tenth of the screen width and the page gap a twentieth, so a 1080
            // px screen gives 108 px padding and 54 px gaps. With clipToPadding off, the
            // neighbouring pages show inside that padding.
            pager.setPadding(app.data.DisplayHelpers.screenWidth(getContext()) / horizontalPaddingDivisor, 0,
                    app.data.DisplayHelpers.screenWidth(getContext()) / horizontalPaddingDivisor, 0);
            pager.setPageMargin(app.data.DisplayHelpers.screenWidth(getContext()) / (horizontalPaddingDivisor*2));
            pager.setClipToPadding(false);

            if (viewPagerLayout != null) {
                pager.setAdapter(new BrochureAdapter());
            }
            viewPagerLayout.setVisibility(View.VISIBLE);
        }

        // A null or empty name hides the title view rather than leaving blank text.
        if (promotionDetail.getName() != null && promotionDetail.getName().length() > 0) {
            titleView.setText(promotionDetail.getName());
        } else {
            titleView.setVisibility(View.GONE);
        }
        // A null description becomes "" so a single length check decides whether the WebView is
        // shown.
        final String description;
        if (promotionDetail.getDescription() != null && promotionDetail.getDescription().length() > 0) {
            description = promotionDetail.getDescription();
        } else {
            description = "";
        }
        if (description.length() > 0) {
            if (descriptionView != null) {
                // Every link tapped in the description opens in InternalWebviewScreen, and
                // returning true stops this WebView from navigating itself. The WebResourceRequest
                // overload serves newer Android versions and the String one older versions.
                descriptionView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                        super.shouldOverrideUrlLoading(view, request);
                        Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                        intent.putExtra("url", request.getUrl().toString());
                        PromotionDetailFragment.this.startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        super.shouldOverrideUrlLoading(view, url);
                        // An empty URL opens nothing but still returns true, so the WebView stays
                        // on the description.
                        if (!url.isEmpty()) {
                            Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                            intent.putExtra("url", url);
                            PromotionDetailFragment.this.startActivity(intent);
                        }
                        return true;
                    }
                });
                descriptionView.setWebChromeClient(new WebChromeClient());
                // Scripts are off for the promotion description; the booth description below turns
                // them on.
                descriptionView.getSettings().setJavaScriptEnabled(false);
                // The prepended style blocks set the body font and size, and scale images down to
                // the view's width while keeping their aspect ratio.
                String styles = "<style>@import url('https://fonts.googleapis.com/css?family=Prompt:400,600')</style>";
                styles += "<style>body {font-family: 'Prompt';font-size: 10pt;}</style>";
                styles += "<style>img{display: inline;height: auto;max-width: 100%;}</style>";
                descriptionView.loadDataWithBaseURL(null, styles + description, "text/html", "UTF-8", null);
            }
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // The panel is shown whenever showBooth is set; its name, logo, description and place are
        // filled only when the promotion has a booth.
        if (showBooth) {
            TextView boothName = (TextView) boothPanel.findViewById(R.id.promotion_detail_booth_name);
            ImageView boothLogo = (ImageView) boothPanel.findViewById(R.id.promotion_detail_booth_logo);
            WebView boothDescription = (WebView) boothPanel.findViewById(R.id.promotion_detail_booth_description);
            TextView place = (TextView) boothPanel.findViewById(R.id.promotion_detail_place);
            Button locateThisExhibitor = (Button) boothPanel.findViewById(R.id.promotion_detail_locate_this_exhibitor);

            if (promotionDetail.getBooth() != null) {
                // load image
                if (isAdded() && !getActivity().isFinishing()) {
                    // Glide is only started for an attached fragment whose activity is not
                    // finishing, since the request is bound to that activity.
                    Glide.with(getActivity())
                            .load(promotionDetail.getBooth().getLogo())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.square_placeholder))
                            .into(boothLogo);
                }
                // A tap opens the booth screen only when the booth has an id.
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing BoothScreen in the task to the front
                // and closes the activities above it, instead of stacking another one.
                boothLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (promotionDetail.getBooth().getId() != null && isAdded()) {
                            Intent i = new Intent(getActivity(), BoothScreen.class);
                            i.putExtra("booth_id", promotionDetail.getBooth().getId());
                            i.putExtra("eventId", eventId);
                            i.putExtra("eventName", eventName);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PromotionDetailFragment.this.startActivity(i);
                            // Analytics are sent after the screen starts and only if the event is
                            // enabled; a JSON error just drops the event.
                            if (isAdded() && Analytics.isEnabled(getString(R.string.event_view_booth))) {
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put(getString(R.string.param_source), getString(R.string.source_promotion_detail));
                                    properties.put(getString(R.string.param_event), eventName);
                                    properties.put(getString(R.string.param_promotion), promotionId);
                                    Analytics.getInstance(getActivity()).track(getString(R.string.event_view_booth), properties);
                                } catch (final JSONException e) {
                                    Logger.error("Unable to add properties to JSONObject", e);
                                }
                            }
                        }
                    }

                });
                boothName.setText(promotionDetail.getBooth().getName());
                if (boothDescription != null) {
                    // Links whose host equals the app's own host stay in this WebView, because
                    // returning false lets it load them; all other links open in
                    // InternalWebviewScreen.
                    boothDescription.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                            super.shouldOverrideUrlLoading(view, request);
                            Uri uri = Uri.parse(request.getUrl().toString());
                            if (getString(R.string.app_url_host).equals(uri.getHost())) {
                                return false;
                            }
                            Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                            intent.putExtra("url", request.getUrl().toString());
                            PromotionDetailFragment.this.startActivity(intent);
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                            super.shouldOverrideUrlLoading(view, url);
                            Uri uri = Uri.parse(url);
                            if (getString(R.string.app_url_host).equals(uri.getHost())) {
                                return false;
                            }
                            Intent intent = new Intent(getContext(), InternalWebviewScreen.class);
                            intent.putExtra("url", url);
                            PromotionDetailFragment.this.startActivity(intent);
                            return true;
                        }
                    });
                    boothDescription.setWebChromeClient(new WebChromeClient());
                    boothDescription.getSettings().setJavaScriptEnabled(true);
                    boothDescription.loadDataWithBaseURL(null, promotionDetail.getBooth().getDescription(), "text/html", "UTF-8", null);
                }

                // Without a subvenue, both the place text and the locate button are hidden.
                if (promotionDetail.getBooth().getSubvenue() != null) {
                    place.setText(promotionDetail.getBooth().getSubvenue().getName());
                    place.setVisibility(View.VISIBLE);

                    // A latitude or longitude of exactly 0.0 counts as no position and hides the
                    // button; for example 13.7 and 0.0 hides it.
                    if (promotionDetail.getBooth().getLatitude() != 0.0 && promotionDetail.getBooth().getLongitude() != 0.0) {
                        locateThisExhibitor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Checked at tap time because the fragment may have been detached
                                // after the listener was set.
                                if (isAdded()) {
                                    Intent intent = new Intent(getActivity(), EventDetailScreen.class);
                                    intent.putExtra("toolbar_title", eventName);
                                    intent.putExtra("event_id", eventId);
                                    intent.putExtra("dashboard_id", 11);
                                    intent.putExtra("booth_id", promotionDetail.getBooth().getId());
                                    startActivity(intent);
                                    if (Analytics.isEnabled(getString(R.string.event_view_indoor_map))) {
                                        try {
                                            JSONObject properties = new JSONObject();
                                            properties.put(getString(R.string.param_source), getString(R.string.source_promotion_detail));
                                            properties.put(getString(R.string.param_event), eventName);
                                            properties.put(getString(R.string.param_promotion), promotionId);
                                            Analytics.getInstance(getActivity()).track(getString(R.string.event_view_indoor_map), properties);
                                        } catch (final JSONException e) {
                                            Logger.error("Unable to add properties to JSONObject", e);
                                        }
                                    }
                                }
                            }
                        });
                        locateThisExhibitor.setVisibility(View.VISIBLE);
                    } else {
                        locateThisExhibitor.setVisibility(View.GONE);
                    }
                } else {
                    place.setVisibility(View.GONE);
                    locateThisExhibitor.setVisibility(View.GONE);
                }
            }

            boothPanel.setVisibility(View.VISIBLE);
        } else {
            boothPanel.setVisibility(View.GONE);
        }

        // Type "I" hides the redeem panel. "R" needs a logged-in user before a redeem code is
        // shown. "F" shows a free code to anyone. Any other type hides the panel. The match
        // ignores case, so "r" counts as "R".
        if (promotionDetail.getType().equalsIgnoreCase("I")) {
            redeemPanel.setVisibility(View.GONE);
        } else if (promotionDetail.getType().equalsIgnoreCase("R")) {
            ((Button)redeemPanel.findViewById(R.id.promotion_detail_get_redeem_code)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isAdded()) {
                        UserPrefs prefs = new UserPrefs(getActivity());
                        // A guest gets the login prompt dialog, created with the redeem source
                        // string, instead of a code.
                        if (prefs.isUserLogin()) {
                            new RedeemPopup(getActivity()).showRedeemCode(promotionDetail.getId());
                            if (Analytics.isEnabled(getString(R.string.event_get_redeem_code))) {
                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put(getString(R.string.param_event), eventName);
                                    properties.put(getString(R.string.param_promotion), promotionId);
                                    Analytics.getInstance(getActivity()).track(getString(R.string.event_get_redeem_code), properties);
                                } catch (final JSONException e) {
                                    Logger.error("Unable to add properties to JSONObject", e);
                                }
                            }
                        } else {
                            LoginPromptDialog popup = LoginPromptDialog.newInstance(getString(R.string.source_redeem), null);
                            popup.show(getActivity().getSupportFragmentManager(), popup.getTag());
                        }
                    }
                }
            });
            redeemPanel.setVisibility(View.VISIBLE);
        } else if (promotionDetail.getType().equalsIgnoreCase("F")) {
            ((Button)redeemPanel.findViewById(R.id.promotion_detail_get_redeem_code)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isAdded()) {
                        // Unlike type R, the free code needs no login check.
                        new RedeemPopup(getActivity()).showFreeCode();
                    }
                }
            });
            redeemPanel.setVisibility(View.VISIBLE);
        } else {
            redeemPanel.setVisibility(View.GONE);
        }

        // Hidden here as well as in the callback, so binding restored state also removes the
        // loading screen.
        loadingScreen.setVisibility(View.GONE);
    }

    /**
     * Pages the brochure images of the current promotionDetail. It reads the outer fragment's
     * fields directly, so each page reflects whatever detail is set when that page is built.
     */
    final class BrochureAdapter extends PagerAdapter {

        /**
         * An explicit field so that BrochureClickListener, a separate class, can reach the
         * fragment's fields and start activities from it.
         */
        final PromotionDetailFragment fragment = PromotionDetailFragment.this;

        public BrochureAdapter() {

        }

        /**
         * A non-empty image URL is loaded with a placeholder and an empty one shows the "none"
         * placeholder. A null image leaves the view blank and without a click listener. The view
         * is both added to the container and returned as the page key.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());

            View view = inflater.inflate(R.layout.promotion_detail_viewpager_item, container, false);

            ImageView imageView = (ImageView)view.findViewById(R.id.promotion_deatil_viewpager_item_img);
            if (promotionDetail.getBrochures() != null) {
                if (promotionDetail.getBrochures().get(position).getImage() != null) {
                    if (!promotionDetail.getBrochures().get(position).getImage().isEmpty()) {
                        Glide.with(PromotionDetailFragment.this.getActivity())
                                .load(promotionDetail.getBrochures().get(position).getImage())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.placeholder_promotion)
                                        .fitCenter()
                                        .dontAnimate())
                                .into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.placeholder_promotion_none);
                    }

                    view.setOnClickListener(new BrochureClickListener(this, position));
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // No brochure list means zero pages, although bindPromotionDetail already hides the
            // pager in that case.
            return (promotionDetail.getBrochures() != null ? promotionDetail.getBrochures().size() : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so it can be removed from the container directly.
            container.removeView((View)object);
        }

    }

}
