/*
 * Gson type token for ArrayList<Data>, used to write and read the cached explore page.
 */
package com.zendalix.enjoin.view.main;

import com.zendalix.enjoin.model.Data;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DataListToken extends TypeToken<ArrayList<Data>> {
}
