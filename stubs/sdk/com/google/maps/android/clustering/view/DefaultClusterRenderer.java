// Stand-in for android-maps-utils' com.google.maps.android.clustering.view.DefaultClusterRenderer: puts one marker
// per cluster (when shouldRenderAsCluster) or per item on the GoogleMap stand-in, calling the same hooks the library
// calls (onBefore...Rendered for a new marker, on...Updated when a marker of the last rendering is reused).
package com.google.maps.android.clustering.view;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private Map<Object, Marker> byKey = new HashMap<>();
    private final Map<Marker, Object> byMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) { this.map = map; }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) { return cluster.getSize() >= 4; }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    /**
     * This leaves the options bare, where the real renderer sets a count-bubble icon here.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {}
    protected void onClusterItemRendered(T item, Marker marker) {}
    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {}

    protected void onClusterItemUpdated(T item, Marker marker) {
        marker.setTitle(item.getTitle());
        marker.setSnippet(item.getSnippet());
        marker.setPosition(item.getPosition());
    }

    /**
     * This is empty, where the real one redraws the cluster icon.
     */
    protected void onClusterUpdated(Cluster<T> cluster, Marker marker) {}

    public Cluster<T> getCluster(Marker marker) {
        Object key = byMarker.get(marker);
        return key instanceof Cluster ? (Cluster<T>) key : null;
    }

    public T getClusterItem(Marker marker) {
        Object key = byMarker.get(marker);
        return key instanceof Cluster ? null : (T) key;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<Object, Marker> old = byKey;
        byKey = new HashMap<>();
        byMarker.clear();
        List<Marker> live = map.getMarkers();
        for (Cluster<T> c : clusters) {
            if (shouldRenderAsCluster(c)) {
                show(c, null, old, live);
            } else {
                for (T item : c.getItems()) show(null, item, old, live);
            }
        }
        for (Marker m : old.values()) m.remove();
    }

    private void show(Cluster<T> cluster, T item, Map<Object, Marker> old, List<Marker> live) {
        Object key = cluster != null ? cluster : item;
        Marker m = old.remove(key);
        if (m != null && live.contains(m)) {
            if (cluster != null) onClusterUpdated(cluster, m); else onClusterItemUpdated(item, m);
        } else {
            MarkerOptions o = new MarkerOptions().position(cluster != null ? cluster.getPosition() : item.getPosition());
            if (cluster != null) onBeforeClusterRendered(cluster, o); else onBeforeClusterItemRendered(item, o);
            m = map.addMarker(o);
            if (cluster != null) onClusterRendered(cluster, m); else onClusterItemRendered(item, m);
        }
        byKey.put(key, m);
        byMarker.put(m, key);
    }
}
