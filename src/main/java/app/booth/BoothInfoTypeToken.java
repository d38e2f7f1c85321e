/*
 * Gives Gson a TypeToken carrying the BoothInfo type for parsing.
 */
package app.booth;

import com.zendalix.enjoin.model.BoothInfo;
import com.google.gson.reflect.TypeToken;

final class BoothInfoTypeToken extends TypeToken<BoothInfo> {}
