/*
 * Lets the user pick interest categories in a grid and saves them to the server. Once the host
 * activity exists, onActivityCreated fills the selection from UserPrefs and then fetches the
 * category list. The reply rebuilds the categories and clears the selection, and for an existing
 * account it refills the selection from the server's flags. Tapping a cell toggles its id in the
 * selection that the adapter shares, enables apply only at three or more picks and updates the
 * toolbar count. The new_account argument decides between toolbar title and subtitle and sets the
 * button label.
 */
package app.ui.account;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.PushInterests;
import com.zendalix.enjoin.model.UserInterest;


import app.data.ApiCallback;
import app.data.UserPrefs;
import app.event.adapter.InterestFilterAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Response;

public class UserInterestFragment extends Fragment {

    private AppCompatActivity activity;
    /**
     * These two lists are handed to InterestFilterAdapter, so they are only cleared and refilled
     * in place, never reassigned, and notifyDataSetChanged makes the grid reread them.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * emptyView and applyButton are package-private because RetryClickListener and
     * SaveInterestsCallback use them directly.
     */
    LinearLayout emptyView;
    private InterestFilterAdapter adapter;
    Button applyButton;

    private LinearLayout loadingView;
    private boolean isNewAccount;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a missing flag counts as an existing account.
        isNewAccount = getArguments().getBoolean("new_account", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_interest_login, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        emptyView = (LinearLayout) v.findViewById(R.id.user_interest_empty_view);
        GridView gridview = (GridView) v.findViewById(R.id.filter_screen_gridview);
        adapter = new InterestFilterAdapter(getActivity(), categories, selectedIds);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Toggles the tapped id: if it is already selected it is removed, otherwise it is
                // added, so taps alone never put the same id in twice.
                if (selectedIds.contains(categories.get(position).getId())) {
                    selectedIds.remove(categories.get(position).getId());
                } else {
                    selectedIds.add(categories.get(position).getId());
                }

                // Example: with two ids selected, a third tap makes the size 3 and enables apply;
                // tapping one of them again brings it back to 2 and disables it.
                if (selectedIds.size() > 0) {

                    //at least three selected ids are needed
                    if(selectedIds.size() < 3){
                        applyButton.setEnabled(false);
                    }else{
                        applyButton.setEnabled(true);
                    }

                    if (activity != null && activity.getSupportActionBar() != null) {

                        // New accounts write the toolbar through setTitle() and others through setSubtitle(), the
                        // same split used in onActivityCreated.
                        if(isNewAccount) {
                            // The count sits in a red font tag parsed by Html.fromHtml; with 4
                            // picks the toolbar shows the following caption, a red 4, then the
                            // topics caption.
                            String str = getResources().getString(R.string.toolbar_you_are_following) + "<font color='#EE0000'> " + String.valueOf(selectedIds.size()) + " </font>" + getResources().getString(R.string.toolbar_topics);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                activity.getSupportActionBar().setTitle(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                activity.getSupportActionBar().setTitle(Html.fromHtml(str));
                            }
                        }else{
                            String str = getResources().getString(R.string.toolbar_you_are_following) + "<font color='#EE0000'> " + String.valueOf(selectedIds.size()) + " </font>" + getResources().getString(R.string.toolbar_topics);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                activity.getSupportActionBar().setSubtitle(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                activity.getSupportActionBar().setSubtitle(Html.fromHtml(str));
                            }
                        }
                    }
                } else {
                    // With nothing selected the button is turned off and the choose-a-topic prompt
                    // takes the place of the count.
                    selectedIds.clear();
                    applyButton.setEnabled(false);

                    //show the prompt again
                    if (activity != null && activity.getSupportActionBar() != null) {

                        if(isNewAccount){
                            activity.getSupportActionBar().setTitle(getResources().getString(R.string.toolbar_please_choose_interest_topic));
                        }else{
                            activity.getSupportActionBar().setSubtitle(getResources().getString(R.string.toolbar_please_choose_interest_topic));
                        }
                    }
                }

                // Lets the adapter reread the shared selection so the tapped cell is redrawn.
                adapter.notifyDataSetChanged();

            }
        });

        // Assigned after the grid listener is registered, which works because that listener reads
        // applyButton only when a cell is tapped.
        applyButton = (Button) v.findViewById(R.id.filter_screen_apply_button);
        applyButton.setEnabled(false);

        if(isNewAccount){
            applyButton.setText(getResources().getString(R.string.action_next));
        }else{
            applyButton.setText(getResources().getString(R.string.action_apply_interest));
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so that repeated taps cannot send twice; SaveInterestsCallback
                // enables it again if the request fails.
                view.setEnabled(false);
                final HashSet<String> set = new HashSet<String>();
                // Copying into a HashSet drops duplicate ids before they are sent and stored.
                set.addAll(selectedIds);

                if (isAdded()) {
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage(getResources().getString(R.string.progress_update_interest));
                    dialog.show();

                    ArrayList<String> json = new ArrayList<String>();
                    json.addAll(set);
                    PushInterests push = new PushInterests();
                    push.setInterests(json);
                    // The request is queued asynchronously; the callback closes the dialog and, on
                    // success, finishes the host.
                    app.data.AppHelpers.userApi(getActivity()).pushUserInterest(push).enqueue(new SaveInterestsCallback(UserInterestFragment.this, getActivity(), dialog, set));
                }

                // Runs right after queuing and before any reply arrives, so the local selection
                // holds the new set even if the server later rejects it.
                UserPrefs prefs = new UserPrefs(getActivity());
                prefs.clearInterest();
                prefs.setInterest(set);

            }
        });

        loadingView = (LinearLayout) v.findViewById(R.id.loading_screen);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached for the tap and load handlers, which check for null because it stays unset until
        // this runs.
        activity = (AppCompatActivity) getActivity();

        if(activity != null && activity.getSupportActionBar() != null) {
            if(isNewAccount){
                activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                activity.getSupportActionBar().setTitle(getResources().getString(R.string.toolbar_please_choose_interest_topic));
            }else{
                activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                activity.getSupportActionBar().setTitle(getString(R.string.toolbar_title_user_interest));
            }
        }

        // The stored selection is loaded first so the shared list holds it while the fetch is
        // pending; the fetch reply then replaces it.
        UserPrefs prefs = new UserPrefs(getActivity());
        selectedIds.clear();
        selectedIds.addAll(prefs.getInterest());

        loadUserInterests();
    }


    /**
     * Package-private so RetryClickListener can call it. It does nothing while detached; otherwise
     * it shows the loading view and empties categories before fetching, so a retry never adds the
     * same cells twice.
     */
    final void loadUserInterests() {
        if (isAdded()) {
            loadingView.setVisibility(View.VISIBLE);
            categories.clear();
            app.data.AppHelpers.userApi(getActivity()).getUserInterest().enqueue(new ApiCallback<ArrayList<UserInterest>>(getActivity()) {
                @Override
                public void onApiSuccess(Response<ArrayList<UserInterest>> response) {
                    // The server reply wins: earlier picks, including those taken from UserPrefs,
                    // are dropped here.
                    selectedIds.clear();
                    ArrayList<UserInterest> interests = response.body();
                    for (int i = 0; i < interests.size(); i++) {
                        categories.add(new Category(interests.get(i).getId(), interests.get(i).getName(), interests.get(i).getIcon()));

                        //keep the interests already selected, except for a new account
                        if(!isNewAccount) {
                            if (interests.get(i).isIs_select()) {
                                selectedIds.add(interests.get(i).getId());

                                //at least three selected ids are needed
                                if(selectedIds.size() >= 3){
                                    applyButton.setEnabled(true);
                                }else{
                                    applyButton.setEnabled(false);
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    //show the number of followed topics in the toolbar
                    if(!isNewAccount){
                        // isAdded guards getResources, which needs an attached fragment; with no
                        // picks the toolbar keeps what onActivityCreated set.
                        if(selectedIds.size() > 0 && isAdded()) {
                            if(activity != null && activity.getSupportActionBar() != null) {
                                String str = getResources().getString(R.string.toolbar_you_are_following) + "<font color='#EE0000'> " + String.valueOf(selectedIds.size()) + " </font>" + getResources().getString(R.string.toolbar_topics);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    activity.getSupportActionBar().setSubtitle(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(Html.fromHtml(str));
                                }
                            }
                        }
                    }

                    loadingView.setVisibility(View.GONE);

                }

                @Override
                public void onApiError(Response<ArrayList<UserInterest>> response) {
                    // On failure the retry button is wired to reload and hide this view; the
                    // loading view is hidden in both cases.
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        Button button = (Button) emptyView.findViewById(R.id.user_interest_empty_retry_button);
                        button.setOnClickListener(new RetryClickListener(UserInterestFragment.this));
                    }
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ArrayList<UserInterest>> call, Throwable t) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        Button button = (Button) emptyView.findViewById(R.id.user_interest_empty_retry_button);
                        // Does the same as RetryClickListener, written inline.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadUserInterests();
                                emptyView.setVisibility(View.GONE);
                            }
                        });
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Posted on the default EventBus by SaveInterestsCallback after a successful save; it has no
     * fields and only signals that the saved interests changed.
     */
    public static final class InterestsUpdatedEvent {

    }


}
