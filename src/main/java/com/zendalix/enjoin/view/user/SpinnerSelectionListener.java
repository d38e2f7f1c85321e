package com.zendalix.enjoin.view.user;

import android.view.View;
import android.widget.AdapterView;

/**
 * Marks the profile as changed when a spinner moves off the index of the original value.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final EditProfileActivity activity;
    final String value;

    SpinnerSelectionListener(EditProfileActivity editProfileActivity, String value) {
        this.activity = editProfileActivity;
        this.value = value;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The original index is recomputed from genders on every selection, so it follows the
        // current list.
        if (i != this.activity.findGenderIndex(this.value, this.activity.genders)) {
            this.activity.imageSelected = true;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
