/*
 * Captures the generic type ArrayList<Review> so that Gson can deserialize a list of reviews.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.Review;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ReviewListTypeToken extends TypeToken<ArrayList<Review>> {
}
