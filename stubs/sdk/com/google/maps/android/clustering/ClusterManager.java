// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterManager: keeps the items, groups them
// (synchronously) into clusters of about 100 dp at the camera's zoom, hands them to the renderer, and passes marker
// and info-window taps on to the app's cluster / item listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> { void onClusterItemInfoWindowClick(T item); }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private Float clusteredZoom;
    private OnClusterClickListener<T> clusterClick;
    private OnClusterItemClickListener<T> itemClick;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClick;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) { this.renderer = renderer; }
    public ClusterRenderer<T> getRenderer() { return renderer; }
    public void setOnClusterClickListener(OnClusterClickListener<T> l) { clusterClick = l; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { itemClick = l; }
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> l) { itemInfoWindowClick = l; }

    public boolean addItem(T item) { return items.add(item); }
    public boolean removeItem(T item) { return items.remove(item); }
    public void clearItems() { items.clear(); }

    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        // Items are binned into a fixed grid of square degree cells, not found by the real search
        // around each item in projected coordinates. At zoom 2 a cell spans 100/256*360/4 ≈ 35.2°,
        // so two items 1° apart on either side of a cell edge stay in separate clusters.
        double cell = 100.0 / 256 * 360 / Math.pow(2, clusteredZoom);
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.latitude / cell) + "," + Math.floor(p.longitude / cell);
            StaticCluster<T> c = cells.get(key);
            if (c == null) cells.put(key, c = new StaticCluster<>(p));
            c.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<>(cells.values()));
    }

    @Override
    public void onCameraIdle() {
        if (clusteredZoom == null || clusteredZoom != map.getCameraPosition().zoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only a DefaultClusterRenderer can route taps here, while the real manager hands its
        // listeners to any renderer.
        if (!(renderer instanceof DefaultClusterRenderer)) return false;
        DefaultClusterRenderer<T> r = (DefaultClusterRenderer<T>) renderer;
        Cluster<T> c = r.getCluster(marker);
        T item = r.getClusterItem(marker);
        if (c != null) return clusterClick != null && clusterClick.onClusterClick(c);
        return item != null && itemClick != null && itemClick.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer instanceof DefaultClusterRenderer ? ((DefaultClusterRenderer<T>) renderer).getClusterItem(marker) : null;
        if (item != null && itemInfoWindowClick != null) itemInfoWindowClick.onClusterItemInfoWindowClick(item);
    }
}
