/*
 * Shows an event's indoor floor plans with booth pins, a floor spinner and a booth detail panel.
 * onCreate reads the arguments, onViewCreated binds the views, and onActivityCreated wires taps
 * and the spinner before loading floors. Floors come either from ResponseCache through fetchBooths
 * or from the network through FloorListCallback and onFloorsLoaded. Both paths rebuild the spinner
 * data in populateFloors and select a floor. The spinner listener then downloads that floor's
 * layout image through Glide into FloorplanImageTarget.
 */
package com.zendalix.enjoin.view.event;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import app.data.DashboardLabels;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.customview.IndoorMapSubsamplingScaleImageView;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.model.Floorplan;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import cache.ResponseCache;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class IndoorMapFragment extends Fragment {

  /**
   * Floors from the network or the cache; fetchBooths replaces the list wholesale, while
   * FloorListCallback refills it in place.
   */
  ArrayList<EventFloor> floors = new ArrayList<>();
  IndoorMapSubsamplingScaleImageView mapView;
  /**
   * Maps each floor id to its Floorplan in floor order; loadFloorplan casts the values, so only
   * Floorplan objects belong here.
   */
  LinkedHashMap floorplans = new LinkedHashMap<>();
  String eventId;
  String eventName;



  /**
   * Created in onActivityCreated; booth data is stored under "event/booth?id=" plus eventId.
   */
  ResponseCache cache;
  private LinearLayout loadingLayout;
  ContentLoadingProgressBar loadingProgress;
  FrameLayout detailPanel;
  private Spinner floorSpinner;
  private ArrayAdapter<String> floorAdapter;
  /**
   * Backing list of floorAdapter. It is created in onActivityCreated, so populateFloors must not
   * run before then.
   */
  private ArrayList<String> floorNames;
  /**
   * Stays index-aligned with floorNames, so spinner position i selects floorIds.get(i).
   */
  private ArrayList<String> floorIds = new ArrayList<>();
  String boothId;
  /**
   * -1 means no floor has been chosen for boothId; any other value is the spinner index to select.
   * It survives recreation through the "selcted_floor" key.
   */
  private int selectedFloor = -1;

  /**
   * Fills the detail panel with the booth's logo, name and categories, shows the favourite icon
   * only for wishlisted booths, and makes a panel click open that booth. Does nothing until
   * onViewCreated has bound the panel.
   */
  static void showBoothDetail(IndoorMapFragment fragment, EventBooth showBooth) {
    if (fragment.detailPanel != null) {
      ImageView logo = (ImageView) fragment.detailPanel.findViewById(R.id.event_indoor_map_detail_logo);
      TextView title = (TextView) fragment.detailPanel.findViewById(R.id.event_indoor_map_detail_title);
      TextView subTitle = (TextView) fragment.detailPanel.findViewById(R.id.event_indoor_map_detail_subtitle);
      ImageView favourite = (ImageView) fragment.detailPanel.findViewById(R.id.event_indoor_map_detail_favorite);

      Glide.with(fragment.getActivity()).load(showBooth.getLogo()).into(logo);
      String categoryStr = "";
      // Categories named "Food" and "Drinks" give the subtitle "Food, Drinks"; a booth with no
      // categories leaves it empty.
      if(showBooth.getCategories().size() > 0) {
        categoryStr = showBooth.getCategories().get(0).getName();
        for(int i=1; i < showBooth.getCategories().size(); i++) {
          categoryStr = categoryStr + ", " + showBooth.getCategories().get(i).getName();
        }
      }
      title.setText(showBooth.getName());
      subTitle.setText(categoryStr);
      if(showBooth.isWishlist()) {
        favourite.setVisibility(View.VISIBLE);
      } else {
        favourite.setVisibility(View.GONE);
      }

      fragment.detailPanel.setOnClickListener(new IndoorMapBoothClickListener(fragment, showBooth));
    }
  }

  /**
   * Shows the progress bar, then downloads the floor's layout to a local File through Glide and
   * hands it to FloorplanImageTarget along with the floor id. Skipped when the fragment is
   * detached or the floor has no layout; floorId must be a key in floorplans.
   */
  static void loadFloorplan(IndoorMapFragment fragment, String floorId) {
    if (fragment.isAdded() && ((Floorplan) fragment.floorplans.get(floorId)).getLayout() != null) {
      fragment.loadingProgress.setVisibility(View.VISIBLE);
      RequestBuilder<File> mapTask = Glide.with(fragment.getActivity())
        .downloadOnly();

      mapTask.load(((Floorplan) fragment.floorplans.get(floorId)).getLayout());
      mapTask.into(new FloorplanImageTarget(fragment, floorId));
    }
  }




  /**
   * Clears and rebuilds floorIds, floorNames and floorplans from floors so all three stay
   * index-aligned, then notifies the spinner adapter. selectedFloor becomes the index of the last
   * floor whose booths include boothId, for example 2 if booth "b7" is on the third floor. With no
   * match it keeps its earlier value.
   */
  private void populateFloors() {
    floorIds.clear();
    floorplans.clear();
    floorNames.clear();
    for(int i=0; i<floors.size(); i++) {
      floorNames.add(floors.get(i).getName());
      floorIds.add(floors.get(i).getId());
      floorplans.put(floors.get(i).getId(),
        new Floorplan(floors.get(i).getFloor(),
          floors.get(i).getNortheast(),
          floors.get(i).getSouthwest(),
          floors.get(i).getLayout()
        )
      );
      for (int j = 0; j < floors.get(i).getBooths().size(); j++) {
        if(boothId != null && floors.get(i).getBooths().get(j).getId().equals(boothId)) {
          selectedFloor = i;
        }
      }
    }
    floorAdapter.notifyDataSetChanged();
  }

  /**
   * Parses the cached booth JSON on an io thread with FloorListTypeToken. On the main thread it
   * then replaces floors, rebuilds the spinner data and selects either the booth's floor or the
   * first floor. A parse exception or a null result ends in onError, which still hides the loading
   * layout.
   */
  final void fetchBooths() {
    Callable<ArrayList<EventFloor>> asyncCallable = new Callable<ArrayList<EventFloor>>() {
      public final ArrayList<EventFloor> call() throws Exception {
        // Reads the cached booth JSON off the main thread; populateFloors runs later on the main
        // thread.
        ArrayList<EventFloor> indoorFloors = (ArrayList)(new Gson()).fromJson(cache.get("event/booth?id=" + eventId), (new FloorListTypeToken()).getType());

        return indoorFloors;
      }
    };
    Observable.fromCallable(asyncCallable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<EventFloor>>() {
      public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
      }

      public void onError(Throwable error) {
        loadingLayout.setVisibility(View.GONE);
      }

      public void onNext(ArrayList<EventFloor> feeds) {
        floors = feeds;
        populateFloors();
        // populateFloors above runs in any case; only the spinner selection waits for an attached
        // fragment with a map view.
        if (mapView != null && isAdded()) {
          if (selectedFloor == -1) {
            if (floorIds.size() > 0) {
              // Changing the spinner selection fires its item-selected listener, and that listener
              // is what loads the floor plan.
              floorSpinner.setSelection(0);
            }
          } else {
            floorSpinner.setSelection(selectedFloor);
          }

        }
      }

      public void onSubscribe(Disposable d) {
      }
    });
  }

  /**
   * Called by FloorListCallback after it refills floors. It selects the floor the same way
   * fetchBooths does, and it hides the loading layout even when the fragment is detached.
   */
  final void onFloorsLoaded() {
    populateFloors();
    if (isAdded()) {
      int position;
      if (selectedFloor == -1) {
        if (floorIds.size() > 0) {
          floorSpinner.setSelection(0);
        }
      } else {
        position = selectedFloor;
        floorSpinner.setSelection(position);
      }

    }
    loadingLayout.setVisibility(View.GONE);
  }



  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The cache must exist before the expiry check and fetchBooths below use it.
    cache = new ResponseCache(getActivity());

    if (isAdded() && getActivity() instanceof AppCompatActivity && ((AppCompatActivity)
      getActivity()).getSupportActionBar() != null) {

      if(this.eventName != null) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(this.eventName);
      }
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle( DashboardLabels.getLabel(getActivity(), 5));
    }

    if (savedInstanceState != null) {
      // Restores the index written in onSaveInstanceState; the key must be spelt the same in both
      // places.
      selectedFloor = savedInstanceState.getInt("selcted_floor");
    }

    GestureDetector detector = new GestureDetector(
      getActivity(),
      new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
          if ( mapView.isReady() ) {
            boolean draw = true;
            float r = app.data.DisplayHelpers.dpToPx(getContext(),16 );

            PointF sCoord = mapView.viewToSourceCoord(event.getX(), event.getY());

            Map<PointF, EventBooth> points = mapView.getLocationList();
            if (points != null && points.size() > 0) {
              for (Map.Entry<PointF, EventBooth> loc : points.entrySet()) {
                // Get a coordinate and radius for the pin base
                float inset = 1f;
                // Below zoom 1 the hit box grows. At zoom 0.5 the inset is 1 + 0.5 * 10 = 6, so a
                // 16dp radius of 48px (at density 3) becomes 288 source pixels.
                if (mapView.getZoomLevel() < 1f) {
                  inset += (1 - mapView.getZoomLevel()) * 10;
                }

                float vX = Math.abs(sCoord.x  - loc.getKey().x );
                float vY = Math.abs(sCoord.y  - loc.getKey().y );
                float rY = r * inset;

                // A square test on both axis distances, not a circular one.
                if (vX <= rY && vY <= rY) {
                  // Tapped on pin, don't draw
                  draw = false;
                  mapView.animateToBooth(loc.getValue().getId(), 0f);
                  showBoothDetail(IndoorMapFragment.this, loc.getValue());
                  break;
                }
              }
            }

            // A pin hit leaves draw false and shows the panel; any other tap hides it.
            detailPanel.setVisibility(draw? View.GONE: View.VISIBLE);
            return true;
          }

          return true;
        }
      });

    // The detector only receives events through this listener, so tap handling on the map depends
    // on it.
    mapView.setOnTouchListener(new GestureTouchListener(detector));

    floorNames = new ArrayList<>();
    // The adapter wraps floorNames directly, so notifyDataSetChanged in populateFloors is enough
    // to show rebuilt names.
    floorAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.custom_spinner_item_event_indoor_map, floorNames);
    floorAdapter.setDropDownViewResource(R.layout.custom_spinner_item_event_indoor_map_dropdown);
    floorSpinner.setAdapter(floorAdapter);
    floorSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        if (detailPanel != null) {
          detailPanel.setVisibility(View.INVISIBLE);
        }
        // The bounds check skips positions without a floor id, for example before populateFloors
        // has filled floorIds.
        if (floorIds.size() > 0 && position < floorIds.size()) {
          loadFloorplan(IndoorMapFragment.this, floorIds.get(position));
          mapView.zoomToFitBooths();
        }

      }

      public void onNothingSelected(android.widget.AdapterView<?> parent) {
      }
    });

    loadingLayout.setVisibility(View.VISIBLE);
    // Reads from the cache while the entry is unexpired or the fragment is detached. Otherwise it
    // requests from the network when no floors are held yet, and reuses the held floors through
    // onFloorsLoaded when they are.
    if (!isAdded() || !this.cache.isExpired("event/booth?id=" + eventId)) {
      fetchBooths();
    } else {
      EventInterface eventApi = app.data.AppHelpers.eventApi(getActivity());
      if (floors.size() == 0) {
        eventApi.getEventBooths(eventId).enqueue(new FloorListCallback(this, getActivity()));
      } else {
        onFloorsLoaded();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The fragment must be created with arguments; a missing "booth_id" leaves boothId null, so no
    // floor is chosen for a booth.
    Bundle bundle = getArguments();
    eventId = bundle.getString("eventId");
    eventName = bundle.getString("eventName");
    boothId = bundle.getString("booth_id");
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // attachToRoot is false because the fragment framework adds the view to the container itself.
    return inflater.inflate(R.layout.event_indoor_map_image_screen, container, false);
  }

  @Override
  public void onPause() {
    super.onPause();
  }



  @Override
  public void onResume() {
    super.onResume();
  }



  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The key must be spelt the same as where onActivityCreated reads it.
    outState.putInt("selcted_floor", selectedFloor);
    super.onSaveInstanceState(outState);
  }



  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onActivityCreated runs after this method and relies on these views being bound.
    loadingLayout = view.findViewById(R.id.loading_screen);
    mapView = view.findViewById(R.id.MapView);
    loadingProgress = view.findViewById(R.id.loading_progress);
    detailPanel = view.findViewById(R.id.event_indoor_map_detail_panel);
    floorSpinner = view.findViewById(R.id.event_indoor_map_spinner);
  }
}
