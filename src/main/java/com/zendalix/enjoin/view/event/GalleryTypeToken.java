/*
 * Captures the generic type ArrayList<GalleryItem> so Gson can turn cached gallery JSON into a
 * list of GalleryItem objects.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.GalleryItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class GalleryTypeToken extends TypeToken<ArrayList<GalleryItem>>
{

}
