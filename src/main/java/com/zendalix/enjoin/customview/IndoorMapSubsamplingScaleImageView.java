/*
 * Draws booth logos over a zoomable floor plan image and moves the view to a booth. Booth latitude
 * and longitude are mapped to image pixels by a linear scale between the plan's south-west and
 * north-east corners and the image size from setMapSize. setFloorplan, locateBooth and
 * animateToBooth each repeat the same formula. setFloorplan fills locationMap with each booth that
 * has a logo and starts a bitmap request per logo, while onDraw paints a logo only once
 * logoBitmaps holds a bitmap under that logo key.
 */
package com.zendalix.enjoin.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.data.DisplayHelpers;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zendalix.enjoin.model.EventBooth;
import com.zendalix.enjoin.model.Floorplan;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import map.SizedImageModel;

public class IndoorMapSubsamplingScaleImageView extends SubsamplingScaleImageView {
    /**
     * Logo bitmaps keyed by the booth's logo value; the map is package-visible, and this view is
     * handed to each ShadowedBitmapListener. onDraw skips any booth whose logo key has no bitmap
     * here.
     */
    LinkedHashMap<String, Bitmap> logoBitmaps = new LinkedHashMap<>();
    private ArrayList<EventBooth> events;
    private LatLng origin;
    /**
     * Plan extent in degrees: x is the longitude span and y is the latitude span between the two
     * corners.
     */
    private PointF mapSize;
    /**
     * Image size in source pixels, set by setMapSize. Positions are computed from these values
     * when each call runs, so they must be set before setFloorplan; while both are 0, every booth
     * maps to (0, 0).
     */
    private int mapWidth, mapHeight;
    /**
     * Booth positions in image pixels, each mapped to its booth and kept in booth order; onDraw
     * and zoomToFitBooths read it.
     */
    private LinkedHashMap<PointF, EventBooth> locationMap = new LinkedHashMap<>();

    private Paint paint = new Paint();

    public IndoorMapSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public IndoorMapSubsamplingScaleImageView(Context context) {
        super(context, null);
    }

    public final void locateBooth(String boothId) {
        if (boothId == null) return;

        // Clearing first leaves only the booths matching the id, so onDraw shows just that logo
        // and zoomToFitBooths returns early unless the counts match again.
        locationMap.clear();

        if (this.events != null && origin != null && mapSize != null) {
            for (int i = 0; i < events.size(); i++) {
                // Ids are matched ignoring case here, while animateToBooth compares them exactly.
                if (events.get(i).getId() != null && events.get(i).getId().equalsIgnoreCase(boothId
                )) {
                    float locationX;
                    float locationY;

                    // convert lat/lng to image coordinates relative to the south-west corner
                    double doubleX, doubleY;
                    // Example: with mapWidth 1000, mapHeight 800, origin longitude 10 and latitude
                    // 20, and a span of 0.01 by 0.008, a booth at 10.005, 20.002 gets x = 1000*0.5
                    // = 500 and y = 800 - 0.25*800 = 600. Latitude is subtracted from the height
                    // because image y grows downward.
                    doubleX = this.mapWidth * ((events.get(i).getLongitude() - origin.longitude) /
                            mapSize.x);
                    doubleY = this.mapHeight - ((events.get(i).getLatitude() -
                            origin.latitude) /
                            mapSize.y * this.mapHeight);

                    locationX = (float) doubleX;
                    locationY = (float) doubleY;
                    locationMap.put(new PointF(locationX, locationY), this.events.get(i));
                }
            }
        }

        invalidate();

        // 5 is passed as the target scale, so the image animates to that scale centred on the
        // booth.
        animateToBooth(boothId, 5f);
    }

    public final void setFloorplan(Floorplan plan, ArrayList<EventBooth> events) {
        this.events = events;

        // New maps drop all positions and bitmaps of the previous plan, so onDraw paints nothing
        // until bitmaps are added again.
        this.locationMap = new LinkedHashMap<>();

        this.logoBitmaps = new LinkedHashMap<>();

        // Without both corners no origin is set and the map stays empty, and a later locateBooth
        // or animateToBooth call places nothing.
        if (plan.getNortheast() != null && plan.getSouthwest() != null) {
            LatLng ne = plan.getNortheast();
            LatLng sw = plan.getSouthwest();
            float deltaX, deltaY;
            deltaX = (float) (ne.longitude - sw.longitude);
            deltaY = (float) (ne.latitude - sw.latitude);

            // The south-west corner is the origin, so a booth standing on it maps to x 0 and y
            // mapHeight, the bottom-left of the image.
            origin = sw;

            mapSize = new PointF(deltaX, deltaY);

            if (this.events != null) {
                for (int i = 0; i < this.events.size(); i++) {
                    // Only booths with a logo get a position, so zoomToFitBooths, which needs one
                    // entry per booth, returns early whenever any booth lacks a logo.
                    if (this.events.get(i).getLogo() != null) {

                        // 32 dp converted to pixels gives the square size requested for each logo.
                        int logoSize = (int) DisplayHelpers.dpToPx(getContext(), 32);

                        SizedImageModel model = new SizedImageModel(this.events.get(i).getLogo(), logoSize);

                        RequestBuilder<Bitmap> request = Glide.with
                                (getContext())
                                .asBitmap();
                        request.load(model);
                        RequestBuilder<Bitmap> result = request.apply(new RequestOptions().dontAnimate());
                        result.listener(new ShadowedBitmapListener(this, model));


                        // submit starts the load without blocking, and the returned target is not
                        // kept; the outcome is seen through the listener attached above.
                        result.submit(logoSize, logoSize);

                        float locationX, locationY;

                        double doubleX, doubleY;
                        doubleX = this.mapWidth * ((events.get(i).getLongitude() - origin
                                .longitude) /
                                mapSize.x);
                        doubleY = this.mapHeight - ((events.get(i).getLatitude() -
                                origin
                                        .latitude) /
                                mapSize.y * this.mapHeight);

                        locationX = (float) doubleX;
                        locationY = (float) doubleY;

                        locationMap.put(new PointF(locationX, locationY), this.events.get(i));
                    }
                }
            }

        }

        invalidate();
    }

    public final void animateToBooth(String boothId, final float zoomLevel) {

        // Returns without moving when the id is empty or no plan corners have been set, because
        // the position can't be computed.
        if (boothId == null || boothId.isEmpty() || events == null || origin == null
                || mapSize == null) {
            return;
        }

        for (int i = 0; i < events.size(); i++) {
            // Each booth with an exactly equal id starts its own animation.
            if (boothId.equals(events.get(i).getId())) {
                float locationX;
                float locationY;

                double doubleX, doubleY;

                doubleX = this.mapWidth * ((events.get(i).getLongitude() - origin.longitude) /
                        mapSize.x);

                doubleY = this.mapHeight - ((events.get(i).getLatitude() -
                        origin.latitude) /
                        mapSize.y * this.mapHeight);

                locationX = (float) doubleX;
                locationY = (float) doubleY;

                // A positive zoom animates scale and centre together; zero or less keeps the
                // current scale and only recentres.
                if (zoomLevel > 0f) {
                    AnimationBuilder anim = animateScaleAndCenter(zoomLevel, new PointF
                            (locationX, locationY));
                    if (anim != null) {
                        // Lasts 350 ms and can't be interrupted, so touch gestures don't stop it
                        // partway.
                        anim.withDuration(350).withInterruptible
                                (false).start();
                    }
                } else {
                    AnimationBuilder anim = animateCenter(new PointF(locationX, locationY));
                    if (anim != null) {
                        anim.withDuration(350).withInterruptible
                                (false).start();
                    }
                }
            }
        }
    }


    public final void setMapSize(int w, int h) {
        mapWidth = w;
        mapHeight = h;
    }

    public final void zoomToFitBooths() {
        // if booth locations hasn't loaded yet, just return
        if (this.locationMap == null || events == null || this.locationMap.size() != events
                .size()) {
            return;
        }

        float min_x, max_x, min_y, max_y;

        max_x = max_y = 0;
        // Minimums start at 100000 and maximums at 0, so any point within that range replaces
        // them.
        min_x = min_y = 100000.0f;

        for (Map.Entry<PointF, EventBooth> entry : this.locationMap.entrySet()) {
            float x = entry.getKey().x;
            float y = entry.getKey().y;

            max_x = Math.max(x, max_x);
            max_y = Math.max(y, max_y);

            min_x = Math.min(x, min_x);
            min_y = Math.min(y, min_y);
        }

        // A maximum still at 0 on either axis means every point had x or y at or below 0, and the
        // method stops without moving.
        if (!(max_x > 0 && max_y > 0)) {
            return;
        }

        float max_width = getMaxScale();
        float min_width = getMinScale();

        // The larger of the two spans as a fraction of the map picks where to sit between max and
        // min scale; half the width gives a scale halfway.
        float new_width = Math.max((max_x - min_x) / mapWidth, (max_y - min_y) / mapHeight);

        // Example: x from 200 to 700 of mapWidth 1000 gives 0.5, and y from 100 to 300 of
        // mapHeight 800 gives 0.25, so 0.5 is used. With max scale 2 and min scale 0.5, the target
        // is 2 - 1.5*0.5 = 1.25, centred on (450, 200).
        new_width = max_width - (max_width - min_width) * new_width;

        AnimationBuilder anim = animateScaleAndCenter(new_width, new PointF((max_x + min_x) / 2f,
                (max_y + min_y) / 2f));
        if (anim != null) {
            anim.withDuration(750).start();
        }
    }

    public Map<PointF, EventBooth> getLocationList() {
        // Returns the live map rather than a copy, so changes made by the caller show in the next
        // draw.
        return this.locationMap;
    }

    public float getZoomLevel() {
        return getScale();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until the image is ready, the coordinate conversions below have no scale to work with,
        // so nothing is drawn over it.
        if (!isReady()) {
            return;
        }

        // The visible area in source pixels: the image points under the view's top-left and
        // bottom-right corners.
        PointF tl = viewToSourceCoord(0, 0);
        PointF br = viewToSourceCoord(getWidth(), getHeight());

        paint.setAntiAlias(true);

        for (Map.Entry<PointF, EventBooth> entry : locationMap.entrySet()) {
            // draw map icon

            if (logoBitmaps.containsKey(entry.getValue().getLogo()) && logoBitmaps.get(entry
                    .getValue().getLogo()) != null) {
                PointF center = sourceToViewCoord(entry.getKey());

                // The logo is placed with its bottom centre on the booth point. Example: a 64 by
                // 64 bitmap at view point (300, 400) is drawn from (268, 336).
                float px = center.x -
                        logoBitmaps.get(entry.getValue().getLogo()).getWidth() / 2;

                float py = center.y -
                        logoBitmaps.get(entry.getValue().getLogo())
                                .getHeight();

                // Converting the view point back gives the booth's source position for the
                // visibility test.
                PointF innerTopLeft = viewToSourceCoord(center);

                // The logo is drawn only when that position lies inside the visible source area,
                // widened by half the logo width on each side and by the full logo height above
                // and below.
                if (innerTopLeft.x >
                        tl.x - logoBitmaps.get(entry.getValue().getLogo()).getWidth() / 2 &&
                        innerTopLeft.x <
                                br.x + logoBitmaps.get(entry.getValue().getLogo()).getWidth() /
                                        2 &&
                        innerTopLeft.y >
                                tl.y - logoBitmaps.get(entry.getValue().getLogo()).getHeight() &&
                        innerTopLeft.y <
                                br.y + logoBitmaps.get(entry.getValue().getLogo())
                                        .getHeight()) {
                    canvas.drawBitmap(logoBitmaps.get(entry.getValue().getLogo()), px, py, paint);
                }
            }
        }

    }
}
