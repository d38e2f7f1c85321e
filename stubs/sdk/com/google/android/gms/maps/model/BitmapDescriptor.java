// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (a drawable id or a bitmap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Stand-in record: the Integer resource id or the Bitmap it was made from. */
    public final Object source;

    BitmapDescriptor(Object source) { this.source = source; }
}
