package com.zendalix.enjoin.view.event;

import android.view.View;

/**
 * Returning true marks the long click as handled.
 */
final class LongClickConsumer implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View v) {
        // consume the long click so it is not handled any further
        return true;
    }
}
