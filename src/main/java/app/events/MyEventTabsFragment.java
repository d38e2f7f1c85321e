/*
 * Hosts two tabs, driven by a pair of radio buttons, that show either a JoinedPastFragment or a
 * PastEventsFragment in the R.id.myevent_container area. Each tap replaces the child with a new
 * instance through the child fragment manager and records the choice in selectedTab, which is
 * saved under "join_past" and read back when the fragment is recreated. onViewCreated finds the
 * buttons and wires their listeners, and onActivityCreated, which the framework calls after it,
 * loads the child for the current tab and sets the buttons' font.
 */
package app.events;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendalix.enjoin.R;

public class MyEventTabsFragment extends Fragment {


    private RadioButton upcomingButton;
    private RadioButton pastButton;

    private boolean switching = false;

    /**
     * 0 shows JoinedPastFragment and checks the upcoming button, 1 shows PastEventsFragment and
     * checks the past button; any other value loads no child.
     */
    private int selectedTab = 0;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // A restored state brings back the tab shown before recreation, while a first creation
        // keeps tab 0.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("join_past", 0);
        }


        if (selectedTab == 0) {

            // These lifecycle checks keep a transaction from being committed while the host is
            // finishing or this fragment is being removed.
            if (isAdded() && !getActivity().isFinishing() && !isRemoving()) {

                Fragment f = new JoinedPastFragment();

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.myevent_container, f, null);
                ft.commit();

                // The buttons are already assigned here, because onViewCreated runs before
                // onActivityCreated.
                upcomingButton.setChecked(true);
            }

        } else if (selectedTab == 1) {

            if (isAdded() && !getActivity().isFinishing() && !isRemoving()) {

                Fragment f = new PastEventsFragment();

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.myevent_container, f, null);
                ft.commit();

                pastButton.setChecked(true);
            }

        }

        Typeface font = ResourcesCompat.getFont(getContext(),
                R.font.prompt_regular_family);

        upcomingButton.setTypeface(font);
        pastButton.setTypeface(font);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View serviceView = inflater.inflate(R.layout.fragment_my_event, container, false);


        return serviceView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The key must match the one read in onActivityCreated.
        outState.putInt("join_past", selectedTab);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        upcomingButton = view.findViewById(R.id.myevent_upcoming_button);
        upcomingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded() || getActivity().isFinishing() || isRemoving()) {
                    return;
                }

                if(switching) {
                    return;
                }


                switching = true;

                // A new child is made on each tap, so switching tabs starts the child over; a new
                // PastEventsFragment, for example, loads again from page 1.
                Fragment f = new JoinedPastFragment();

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.myevent_container, f, null);
                ft.commit();

                switching = false;


                // The tab just chosen has its button disabled, so a repeat tap cannot replace the
                // child again, and the other button is re-enabled.
                upcomingButton.setEnabled(false);
                pastButton.setEnabled(true);


                selectedTab = 0;

            }
        });


        pastButton = view.findViewById(R.id.myevent_past_button);
        pastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded() || getActivity().isFinishing() || isRemoving()) {
                    return;
                }

                if(switching) {
                    return;
                }

                switching = true;
                Fragment f = new PastEventsFragment();


                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.myevent_container, f, null);
                ft.commit();

                switching = false;


                upcomingButton.setEnabled(true);
                pastButton.setEnabled(false);

                selectedTab = 1;

            }
        });

    }










}
