/*
 * Callback for a click on a filter item, receiving its view and an int.
 */
package com.zendalix.enjoin.adapter;

import android.view.View;

public interface OnFilterItemClickListener {
    void onClick(View view, int i);
}
