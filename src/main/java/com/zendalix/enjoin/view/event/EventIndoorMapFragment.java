/*
 * Shows an event's floors on a Google map, with the chosen floor's booths drawn as clustered
 * markers and a spinner to switch floors. onCreate reads the event and booth ids from the
 * arguments, and onActivityCreated builds the spinner adapter, checks Play Services and gets the
 * map. onMapReady, or a map this fragment already holds, builds the cluster manager before
 * setupMap runs. setupMap either requests the booths or parses a stored response, and showFloors
 * fills the parallel floorNames, floorIds and floorplans lists and picks a floor. Picking a floor
 * calls showFloorplan, which clears the map and adds that floor's booths to the cluster manager,
 * whose renderer draws each marker from one shared inflated view.
 */
package com.zendalix.enjoin.view.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendalix.enjoin.R;
import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.model.ClusterEventBooth;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.model.Floorplan;
import com.zendalix.enjoin.view.eventdetail.BoothScreen;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import app.data.DashboardLabels;
import cache.ResponseCache;
import logging.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * This fragment is its own listener for the map and the clusters: a map tap hides the detail
 * panel, a booth tap fills it, an info-window tap opens the booth screen and a cluster tap shows a
 * toast.
 */
public class EventIndoorMapFragment extends Fragment implements GoogleMap.OnMapClickListener, OnMapReadyCallback, ClusterManager.OnClusterClickListener<ClusterEventBooth>, ClusterManager.OnClusterItemClickListener<ClusterEventBooth>, ClusterManager.OnClusterItemInfoWindowClickListener<ClusterEventBooth> {

    /**
     * Created in onMapReady or onActivityCreated, and it must exist before setupMap, which makes
     * it the map's marker, info-window and camera-idle handler.
     */
    ClusterManager<ClusterEventBooth> clusterManager;
    GoogleMap googleMap;

    /**
     * Floors with their booths, in the order the spinner shows them; the whole list is replaced
     * when a parsed response arrives.
     */
    ArrayList<EventFloor> floors = new ArrayList<>();
    LinearLayout loadingScreen;

    ResponseCache requestClient;

    String eventId;
    String eventName;

    /**
     * Booth to locate, from the "booth_id" argument; it is null when the map opens without one.
     */
    private  String boothId;
    /**
     * Position of the booth whose id is boothId, set by showFloors; if several booths match, the
     * last one scanned wins.
     */
    LatLng boothLocation;


    FrameLayout detailPanel;
    Spinner floorSpinner;
    /**
     * Floor id to Floorplan, rebuilt by showFloors; showFloorplan expects every id it is given to
     * be a key here.
     */
    LinkedHashMap floorplans = new LinkedHashMap<String,Floorplan>();

    /**
     * Booth id to logo bitmap; the renderer draws the stored bitmap when the id is present and the
     * placeholder otherwise. It is emptied each time a floor is shown.
     */
    LinkedHashMap boothLogos = new LinkedHashMap<String,Bitmap>();

    /**
     * Kept in the same order as floorNames, so spinner position i matches floorIds.get(i) and
     * floors.get(i).
     */
    ArrayList<String> floorIds = new ArrayList<>();
    private ArrayList<String> floorNames;
    private ArrayAdapter<String> floorAdapter;

    /**
     * Index of the floor that holds boothId, or -1 when no booth is being located.
     */
    int selectedFloorIndex = -1;

    private DisplayMetrics displayMetrics;


    /**
     * Only finds the views here; onActivityCreated and later code use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingScreen = (LinearLayout)view.findViewById(R.id.loading_screen);
        detailPanel = (FrameLayout)view.findViewById(R.id.event_indoor_map_detail_panel);
        floorSpinner = (Spinner)view.findViewById(R.id.event_indoor_map_spinner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestClient = new ResponseCache(getActivity());

        if(isAdded() && getActivity() instanceof AppCompatActivity) {

            androidx.appcompat.app.ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(supportActionBar != null) {

                if(eventName != null) {
                    supportActionBar.setSubtitle(eventName);
                }

                supportActionBar.setTitle(DashboardLabels.getLabel(getActivity(), 5));
            }
        }

        // The adapter wraps floorNames, so the loaders only need to refill that list and call
        // notifyDataSetChanged. It is set up before setupMap, which fills it at once when the
        // floors are already held.
        floorNames = new ArrayList<>();
        floorAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.custom_spinner_item_event_indoor_map, floorNames);
        floorAdapter.setDropDownViewResource(R.layout.custom_spinner_item_event_indoor_map_dropdown);

        floorSpinner.setAdapter(floorAdapter);

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {

            // Cancelling the error dialog backs out of this screen instead of leaving a map that
            // was never requested.
            Dialog errorDialog = googleAPI.getErrorDialog(getActivity(), result, 200,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
            errorDialog.show();
        }
        else {

            // With no map yet, the map is requested and onMapReady does the cluster setup and
            // calls setupMap; a map this fragment already holds goes straight to the same steps in
            // the else branch.
            if(googleMap == null) {

                // No map is requested while the fragment is detached, its activity is finishing or
                // the fragment is being removed.
                if (isAdded() && !getActivity().isFinishing() && !isRemoving()) {

                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.MapView);
                    mapFragment.getMapAsync(this);
                }
            }
            else {

                if(isAdded()) {
                    // Mirrors the setup in onMapReady, so both paths reach setupMap with the
                    // renderer and listeners in place.
                    clusterManager = new ClusterManager<>(getActivity().getApplicationContext(), googleMap);

                    ClusterMarkerRenderer cRenderer = new ClusterMarkerRenderer(getActivity().getApplicationContext(), googleMap, clusterManager);
                    clusterManager.setRenderer(cRenderer);

                    clusterManager.setOnClusterClickListener(this);
                    clusterManager.setOnClusterItemClickListener(this);
                    clusterManager.setOnClusterItemInfoWindowClickListener(this);
                }
                setupMap();
            }
        }

        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(detailPanel != null) {
                    detailPanel.setVisibility(View.INVISIBLE);
                }

                // Ignores selections made before showFloors has filled floorIds, and any position
                // past its end.
                if(floorIds.size() > 0) {

                    if(position < floorIds.size()) {

                        showFloorplan(EventIndoorMapFragment.this, floorIds.get(position));

                        if(floors != null && floors.size() > 0) {

                            // Floor 0's coordinates serve as the centre for every floor, at zoom
                            // 19.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(floors.get(0).getLatitude(), floors.get(0).getLongitude()), 19));
                            // The floor of a booth to locate centres on that booth instead.
                            if (position == selectedFloorIndex && boothLocation != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(boothLocation, 19));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Kept so showFloorplan can turn dp sizes into pixels.
        displayMetrics = getResources().getDisplayMetrics();

        Bundle wrapper = getArguments();
        // The fragment must be created with arguments; "eventId" and "eventName" are read here,
        // and "booth_id" may be absent, which leaves boothId null.
        eventId = wrapper.getString("eventId");
        eventName = wrapper.getString("eventName");

        boothId = wrapper.getString("booth_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.event_indoor_map_screen,container,false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Draws each marker by filling one shared inflated view and copying it into a new bitmap, so
     * an icon keeps the state the view had when the icon was made.
     */
    private final class ClusterMarkerRenderer extends DefaultClusterRenderer<ClusterEventBooth> {

        private final IconGenerator clusterIconGenerator;
        private final ImageView clusterImage;
        private final View clusterView;

        private final View markerView;
        private final ImageView markerImage;
        private final ImageView markerBorder;

        public ClusterMarkerRenderer(Context context, GoogleMap map, ClusterManager<ClusterEventBooth> clusterManager) {
            super(context, map, clusterManager);

            // markerIconGenerator only holds markerView; the item icons come from viewToBitmap
            // instead.
            IconGenerator markerIconGenerator = new IconGenerator(context);
            clusterIconGenerator = new IconGenerator(context);

            // The cluster view belongs to clusterIconGenerator, which draws it with the count text
            // in makeIcon.
            clusterView = (getActivity().getLayoutInflater().inflate(R.layout.cluster_layout,null));
            clusterIconGenerator.setContentView(clusterView);

            clusterImage = (ImageView)clusterView.findViewById(R.id.cluster_layout_image);

            markerView = (EventIndoorMapFragment.this.getActivity().getLayoutInflater().inflate(R.layout.marker_layout,null));
            markerBorder = (ImageView)markerView.findViewById(R.id.marker_layout_border);
            markerIconGenerator.setContentView(markerView);

            markerImage = (ImageView)markerView.findViewById(R.id.marker_layout_image);
        }
        @Override
        protected boolean shouldRenderAsCluster(Cluster<ClusterEventBooth> cluster) {
            // More than 10 booths in a bucket render as one cluster: 11 booths give a single count
            // icon, while 10 stay as separate markers.
            return (cluster.getSize() > 10);
        }


        @Override
        protected void onBeforeClusterItemRendered(ClusterEventBooth clusterEventBooth, MarkerOptions markerOptions) {


            // While detached, nothing is set, and the marker keeps the library's default options.
            if (isAdded()){

                // The border and the logo below must be set before viewToBitmap, because the
                // shared markerView is copied in whatever state it was left.
                String snippet = getString(R.string.snippet_indoor_map);

                // Update Marker UI

                if (clusterEventBooth.isWishlist()) {
                    markerBorder.setImageResource(R.drawable.marker_wishlist);
                } else {
                    markerBorder.setImageResource(R.drawable.marker_normal);
                }

                if(boothLogos.containsKey(clusterEventBooth.getId())) {
                    markerImage.setImageBitmap((Bitmap) boothLogos.get(clusterEventBooth.getId()));
                }
                else {
                    markerImage.setImageResource(R.drawable.placeholder);
                }


                markerOptions
                        .title(clusterEventBooth.getName())
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(getActivity().getApplicationContext(), markerView)));
            }

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ClusterEventBooth> cluster, MarkerOptions markerOptions) {

            // makeIcon takes the size as its text, so a cluster of 14 booths gets an icon showing
            // 14.
            clusterImage.setImageResource(R.drawable.cluster);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        /**
         * Runs when a rendered marker is updated in place, so it repeats the same drawing steps as
         * onBeforeClusterItemRendered.
         */
        @Override
        protected void onClusterItemUpdated(ClusterEventBooth clusterEventBooth, Marker marker) {


            if (isAdded()){

                String snippet = getString(R.string.snippet_indoor_map);

                if (clusterEventBooth.isWishlist()) {
                    markerBorder.setImageResource(R.drawable.marker_wishlist);
                } else {
                    markerBorder.setImageResource(R.drawable.marker_normal);
                }

                if(boothLogos.containsKey(clusterEventBooth.getId())) {
                    markerImage.setImageBitmap((Bitmap) boothLogos.get(clusterEventBooth.getId()));
                }
                else {
                    markerImage.setImageResource(R.drawable.placeholder);
                }

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(getActivity().getApplicationContext(), markerView)));
                marker.setTitle(clusterEventBooth.getName());
                marker.setSnippet(snippet);
            }
        }

        @Override
        protected void onClusterUpdated(Cluster<ClusterEventBooth> cluster, Marker marker) {

            clusterImage.setImageResource(R.drawable.cluster);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));

        }
    }

    /**
     * Switches the map to one floor: it starts the floor image load, clears the map, the cluster
     * items and the logos, then adds that floor's booths. It needs id to be a key of floorplans,
     * with googleMap and clusterManager already set.
     */
    static void showFloorplan(EventIndoorMapFragment fragment, String id) {

        if(fragment.isAdded()) {

            if (((Floorplan) fragment.floorplans.get(id)).getLayout() != null) {

                com.bumptech.glide.RequestBuilder<Bitmap> fb = com.bumptech.glide.Glide.with(fragment.getActivity())
                        .asBitmap()
                        .load(((Floorplan) fragment.floorplans.get(id)).getLayout());

                fb = fb.apply(new com.bumptech.glide.request.RequestOptions().fitCenter());

                fb.listener(new FloorplanBitmapListener(fragment, id));

                // The image is requested at 1280 dp square, for example 2560 px at density 2.0;
                // fitCenter scales it to fit inside, and FloorplanBitmapListener receives the
                // result.
                int px = (int) (1280 * fragment.displayMetrics.density);
                fb.submit(px, px);
            }

            // Removes every marker, overlay and shape still on the map from the previous floor
            // before this floor's booths are added.
            fragment.googleMap.clear();
            fragment.clusterManager.clearItems();

            // Logos belong to one floor, so the old ones are dropped along with the markers.
            fragment.boothLogos.clear();

            // Add Markers for all booths
            if (fragment.floors != null && id != null) {

                // Get valid Booths
                for (int i = 0; i < fragment.floors.size(); i++) {

                    // Floor ids are compared without regard to case.
                    if(fragment.floors.get(i).getId().equalsIgnoreCase(id)) {

                        // Booths with a logo get their marker once BoothImageCallback has the logo
                        // (or failed to get it); the others get theirs at once.
                        for (int j = 0; j < fragment.floors.get(i).getBooths().size(); j++) {

                            // Get Logo of Booth
                            final EventBooth eventBooth = fragment.floors.get(i).getBooths().get(j);

                            if (fragment.floors.get(i).getBooths().get(j).getLogo() != null) {

                                com.bumptech.glide.RequestBuilder<Bitmap> boothImage = com.bumptech.glide.Glide.with(fragment.getActivity())
                                        .asBitmap()
                                        .load(fragment.floors.get(i).getBooths().get(j).getLogo())
                                        .listener( new BoothImageCallback(fragment,eventBooth));

                                // Logos are loaded at 32 dp, for example 64 px at density 2.0.
                                int px = (int) (32 * fragment.displayMetrics.density);
                                boothImage.submit(px, px);

                            }
                            else {
                                // cluster() runs after each add, so a floor with n booths that
                                // have no logo is reclustered n times.
                                fragment.clusterManager.addItem(new ClusterEventBooth(eventBooth));
                                fragment.clusterManager.cluster();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Wires the map to this fragment and to the cluster manager, then fetches the floors. It does
     * nothing while googleMap is null, and it needs clusterManager to be set first.
     */
    private void setupMap() {

        if(googleMap != null) {

            googleMap.setOnMapClickListener(this);
            // Marker and info-window taps go to the cluster manager, which sends them on to the
            // cluster callbacks below.
            googleMap.setOnMarkerClickListener(clusterManager);
            googleMap.setOnInfoWindowClickListener(clusterManager);

            // The map's own buildings and indoor levels are switched off, as is their level picker
            // below; the floor spinner chooses levels instead.
            googleMap.setBuildingsEnabled(false);
            googleMap.setIndoorEnabled(false);

            googleMap.getUiSettings().setZoomControlsEnabled(true);

            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

            // The cluster manager reclusters when the camera stops, so zooming splits clusters
            // apart or merges them.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    EventIndoorMapFragment.this.clusterManager.onCameraIdle();
                }
            });

            googleMap.setOnCameraMoveStartedListener(new NoOpCameraMoveStartedListener());
            googleMap.setOnCameraMoveListener(new NoOpCameraMoveListener());

            if(detailPanel != null) {
                // The top padding equals the panel's current height, which is 0 if the panel has
                // not been laid out yet.
                googleMap.setPadding(0, detailPanel.getHeight(), 0, 0);
            }

            // Hidden again at once in the branch that already holds floors, or when
            // loadFloorsFromNetwork completes or fails.
            loadingScreen.setVisibility(View.VISIBLE);

            // Get Floors and its Booths from the Network
            // Check if we have cached booths for the eventId

            if(isAdded() && requestClient.isExpired("event/booth?id=" + eventId)) {

                // The entry for "event/booth?id=" plus eventId has expired: the server is asked
                // through EventFloorCallback, unless floors are already held, in which case they
                // are shown as they are.
                EventInterface eventInterface = app.data.AppHelpers.eventApi(getActivity());

                if(floors.size() == 0) {
                    // Make Request
                    eventInterface.getEventBooths(eventId).enqueue(new EventFloorCallback(this,getActivity()));
                }
                else {
                    showFloors();
                    loadingScreen.setVisibility(View.GONE);
                }
            }
            else {
                // The stored entry has not expired, or the fragment is detached: the held response
                // is parsed instead of being requested.
                loadFloorsFromNetwork();
            }
        }
    }

    /**
     * Rebuilds floorNames, floorIds and floorplans from floors in one order, finds the floor of
     * boothId, then selects a floor and moves the camera. It changes the adapter and the map, so
     * it must run on the UI thread.
     */
    final void showFloors() {

        // Get valid Booths
        floorIds.clear();
        floorplans.clear();
        floorNames.clear();

        for (int i = 0; i < floors.size(); i++) {

            floorNames.add(floors.get(i).getName());
            floorIds.add(floors.get(i).getId());

            // Each Floorplan is built from the floor's getFloor value, its northeast and southwest
            // corners and its layout.
            floorplans.put(floors.get(i).getId(), new Floorplan(floors.get(i).getFloor(), floors.get(i).getNortheast(), floors.get(i).getSouthwest(), floors.get(i).getLayout()));


            for (int j = 0; j < floors.get(i).getBooths().size(); j++) {

                if(boothId != null) {

                    // For example, a match on floors.get(2) sets selectedFloorIndex to 2 and
                    // boothLocation to that booth's coordinates; a later match overwrites an
                    // earlier one.
                    if (floors.get(i).getBooths().get(j).getId().equals(boothId)) {
                        selectedFloorIndex = i;
                        boothLocation = new LatLng(
                                floors.get(i).getBooths().get(j).getLatitude(),
                                floors.get(i).getBooths().get(j).getLongitude()
                        );
                    }
                }
            }
        }

        // Must follow the refill of the lists so that the spinner shows the new names.
        floorAdapter.notifyDataSetChanged();

        if(isAdded()) {
            // With no booth to locate, floor 0 is chosen and the camera centres on it at zoom 19.
            if (selectedFloorIndex == -1) {
                if (floorIds.size() > 0) {
                    floorSpinner.setSelection(0);
                }

                if (floors != null && !floors.isEmpty()) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(floors.get(0).getLatitude(), floors.get(0).getLongitude()), 19));
                }
            }
            else {
                floorSpinner.setSelection(selectedFloorIndex);

                if(boothLocation != null) {
                    // The booth's own floor is selected and the camera goes to the booth at zoom
                    // 10, wider than the 19 used elsewhere.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(boothLocation, 10f));
                } else if (floors.size() > 0){
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(floors.get(0).getLatitude(), floors.get(0).getLongitude()), 19));
                }
            }
        }
    }

    /**
     * Parses the booth list off the main thread, then hands it to showFloors on the UI thread,
     * which fills the lists, selects the floor and moves the camera.
     */
    final void loadFloorsFromNetwork() {

        io.reactivex.Observable.fromCallable(() -> {

            Gson gson = new Gson();

            // Reads the response that requestClient holds under the same key setupMap checks.
            String response = requestClient.get("event/booth?id="+eventId);

            // The TypeToken subclass keeps the generic ArrayList<EventFloor> type, which Gson
            // needs to build EventFloor objects rather than plain maps.
            Type type = new FloorListTypeToken().getType();

            ArrayList<EventFloor> floorsFromNetwork = (ArrayList<EventFloor>)gson.fromJson(response,type);

            return floorsFromNetwork;
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new io.reactivex.Observer<ArrayList<EventFloor>>() {

                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    public void onNext(ArrayList<EventFloor> floorsFromNetwork) {

                        if(floorsFromNetwork != null) {

                            EventIndoorMapFragment.this.floors = floorsFromNetwork;

                            showFloors();
                        }
                    }

                    // A parse failure ends here, and so does a null result, because fromCallable
                    // in RxJava 2 turns null into an error; either way the loading screen is
                    // hidden.
                    public void onError(Throwable e) {
                        loadingScreen.setVisibility(View.GONE);
                    }

                    public void onComplete() {
                        loadingScreen.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Lays the view out against the screen size and draws it into a new bitmap of its measured
     * size. Each call makes a new bitmap, so later changes to the shared view do not alter icons
     * made earlier.
     */
    static public Bitmap viewToBitmap(Context context, View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        if(detailPanel != null) {
            detailPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the map, styles it from R.raw.map_style, then builds the cluster manager with the
     * custom renderer before setupMap, which relies on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // Customize the styling of the base map using a JSON object defined
        // in a raw resource file.
        if(googleMap != null) {

            try {
                // A style that fails to parse or cannot be found is only logged, and the map keeps
                // its default look.
                boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));

                if (!success) {
                    Logger.debug("Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Logger.debug("Can't find style.");
            }

            clusterManager = new ClusterManager<ClusterEventBooth>(getActivity().getApplicationContext(), googleMap);

            ClusterMarkerRenderer cRenderer = new ClusterMarkerRenderer(getActivity().getApplicationContext(), googleMap, clusterManager);
            clusterManager.setRenderer(cRenderer);
            clusterManager.setOnClusterClickListener(this);
            clusterManager.setOnClusterItemClickListener(this);
            clusterManager.setOnClusterItemInfoWindowClickListener(this);

            setupMap();
        }
    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker handling also runs;
     * the toast includes the size, for example "Zoom in to view all 14 booths!".
     */
    @Override
    public boolean onClusterClick(Cluster<ClusterEventBooth> cluster) {

        int size = cluster.getSize();

        Context context = getActivity();
        CharSequence text = "Zoom in to view all "+size+" booths!";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return false;
    }

    /**
     * Opens BoothScreen using the same extra keys that onCreate reads, plus the source and the
     * wishlist flag; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing BoothScreen
     * in the task.
     */
    @Override
    public void onClusterItemInfoWindowClick(ClusterEventBooth eventBooth) {


        Intent intent = new Intent(getActivity().getApplicationContext(),BoothScreen.class);
        intent.putExtra("OpenBoothFrom",getString(R.string.source_indoor_map));
        intent.putExtra("eventId",eventId);
        intent.putExtra("booth_id",eventBooth.getId());
        intent.putExtra("eventName",eventName);
        intent.putExtra("booth_wishlist",eventBooth.isWishlist());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Fills the detail panel with the booth's logo, name, categories and wishlist star, and makes
     * a tap on the panel open the booth. Returning false lets the default handling run, which
     * opens the info window whose tap reaches onClusterItemInfoWindowClick.
     */
    @Override
    public boolean onClusterItemClick(ClusterEventBooth eventBooth) {


        if(detailPanel != null) {

            ImageView logo = (ImageView)detailPanel.findViewById(R.id.event_indoor_map_detail_logo);
            TextView title = (TextView)detailPanel.findViewById(R.id.event_indoor_map_detail_title);
            TextView subtitle = (TextView)detailPanel.findViewById(R.id.event_indoor_map_detail_subtitle);
            ImageView star = (ImageView)detailPanel.findViewById(R.id.event_indoor_map_detail_favorite);

            com.bumptech.glide.Glide.with(getActivity())
                    .load(eventBooth.getLogo())
                    .into(logo);

            // Categories are joined with commas, so [Food, Drinks] gives "Food, Drinks"; a booth
            // with no categories gets an empty subtitle.
            String categories = "";

            // Show Categories
            if(eventBooth.getCategories().size() > 0) {

                categories = eventBooth.getCategories().get(0).getName();

                for (int h = 1; h < eventBooth.getCategories().size(); h++) {
                    categories += ", " + eventBooth.getCategories().get(h).getName();
                }
            }

            title.setText(eventBooth.getName());
            subtitle.setText(categories);

            if(eventBooth.isWishlist()) {
                star.setVisibility(View.VISIBLE);
            }
            else {
                star.setVisibility(View.GONE);
            }

            detailPanel.setOnClickListener(new BoothListClickListener(this,eventBooth));

            detailPanel.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
