/*
 * Subclasses Gson's TypeToken in raw form, supplying no type argument.
 */
package com.zendalix.enjoin.view.event;

import com.google.gson.reflect.TypeToken;

final class GenericTypeToken extends TypeToken {

    public GenericTypeToken() {
    }
}
