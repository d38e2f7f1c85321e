/*
 * Gson type token capturing AgendaInfo so JSON can be deserialized into that model.
 */
package com.zendalix.enjoin.view.eventdetail;

import com.zendalix.enjoin.model.AgendaInfo;
import com.google.gson.reflect.TypeToken;

final class AgendaInfoTypeToken extends TypeToken<AgendaInfo> {
    AgendaInfoTypeToken() {
    }
}
