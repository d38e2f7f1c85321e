/*
 * Captures the generic type ArrayList<Category> so that Gson can deserialize a list of categories.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.Category;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class CategoryListTypeToken extends TypeToken<ArrayList<Category>> {
    }
