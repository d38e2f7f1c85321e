/*
 * Returns the cached JSON under the info key for the fragment's eventId, parsed into an EventInfo;
 * it reads the fragment's cache and eventId fields when called, so both must be set first.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.EventInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

final class EventInfoCallable implements Callable {

    final EventInfoFragment eventInfoFragment;

    EventInfoCallable(final EventInfoFragment eventInfoFragment) {
        this.eventInfoFragment = eventInfoFragment;
    }

    @Override
    public Object call() throws Exception {
        return (EventInfo) new Gson().fromJson(eventInfoFragment.cache.get("event/info?id="
                        + eventInfoFragment.eventId),
                new EventInfoTypeToken().getType());
    }
}
