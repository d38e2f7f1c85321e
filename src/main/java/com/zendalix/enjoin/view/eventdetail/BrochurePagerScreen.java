/*
 * Shows a set of brochure pages in a swipeable pager. onCreate needs a "brochureSetId" extra,
 * attaches a PagesAdapter over an empty brochures list and then fetches the list for that set. On
 * success the list is replaced, the pager is refreshed and moved to the requested start page. On a
 * failed call or an unsuccessful response a toast is shown and the activity finishes. Each page is
 * a BrochurePageFragment built from the event name, the set id and that brochure's image, name,
 * position and the total count.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.booth.BrochurePageFragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.ErrorUtils;
import com.zendalix.enjoin.customview.HackyViewPager;
import com.zendalix.enjoin.model.Brochure;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrochurePagerScreen extends AppCompatActivity {

    /**
     * Starts empty so getCount returns 0 until the response arrives; the response body then
     * replaces the list.
     */
    private ArrayList<Brochure> brochures;
    private String brochureSetId;
    private String eventName;

    /**
     * Taken from the "startPage" extra, 0 by default, and applied only when it lies inside the
     * loaded list.
     */
    private int startPage;

    private HackyViewPager pager;
    private FragmentStatePagerAdapter pagerAdapter;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Apply an empty override configuration on top of the base context
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brochure_screen);

        // Without a set id there is nothing to load, so the activity closes.
        if (getIntent() != null && getIntent().hasExtra("brochureSetId")) {
            Bundle extras = getIntent().getExtras();
            eventName = extras.getString("eventName");
            brochureSetId = extras.getString("brochureSetId");
            startPage = extras.getInt("startPage", 0);

            brochures = new ArrayList<>();

            pager = (HackyViewPager) findViewById(R.id.brochure_pager);
            // The adapter is attached before the request, so the pager starts with zero pages.
            pagerAdapter = new PagesAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);

            app.data.AppHelpers.eventApi(getApplicationContext()).getBrochureList(brochureSetId).enqueue(new Callback<ArrayList<Brochure>>() {
                @Override
                public final void onFailure(Call<ArrayList<Brochure>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_internet_connection_problem), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public final void onResponse(Call<ArrayList<Brochure>> call, Response<ArrayList<Brochure>> response) {
                    if (response.isSuccessful()) {
                        brochures = response.body();
                        // Makes the pager read getCount again and build pages from the new list.
                        pagerAdapter.notifyDataSetChanged();
                        // With 4 brochures, a startPage of 3 opens the last page, while 4 or more
                        // stays on the first page.
                        if (startPage < brochures.size() && brochures.size() > 0) {
                            pager.setCurrentItem(startPage);
                        }
                    } else {
                        // The error response goes to ErrorUtils before the toast is shown and the
                        // activity finishes.
                        new ErrorUtils(BrochurePagerScreen.this).handleError(response);

                        Toast.makeText(getApplicationContext(), getString(R.string.toast_invalid_code), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Reads the outer brochures field on every call, so it follows the list replaced in
     * onResponse; pages are made on demand for each position.
     */
    private final class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return brochures.size();
        }

        @Override
        public final Fragment getItem(int position) {
            String eventName = BrochurePagerScreen.this.eventName;
            String brochureSetId = BrochurePagerScreen.this.brochureSetId;
            String brochureImage = brochures.get(position).getImage();
            String brochureName = brochures.get(position).getName();
            int brochureSize = brochures.size();

            Fragment fragment = new BrochurePageFragment();
            // Capacity 6 matches the six entries put below.
            Bundle bundle = new Bundle(6);
            bundle.putString("eventName", eventName);
            bundle.putString("BrochureSetId", brochureSetId);
            bundle.putString("BrochureImage", brochureImage);
            bundle.putString("BrochureName", brochureName);
            // Position is the zero-based page index and Size is the list length, for example 2 and
            // 5 for the third of five pages.
            bundle.putInt("Position", position);
            bundle.putInt("Size", brochureSize);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

}
