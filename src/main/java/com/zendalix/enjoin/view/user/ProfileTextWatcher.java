/*
 * Text watcher that sets the host's imageSelected flag once the text differs from originalText.
 * The flag is never cleared here, so making a change and then restoring the original still leaves
 * it true. A null originalText makes any edit set it.
 */
package com.zendalix.enjoin.view.user;

import android.text.Editable;
import android.text.TextWatcher;

final class ProfileTextWatcher implements TextWatcher {
    final EditProfileActivity activity;
    final String originalText;

    ProfileTextWatcher(EditProfileActivity editProfileActivity, String originalText) {
        this.activity = editProfileActivity;
        this.originalText = originalText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!editable.toString().equals(this.originalText)) {
            this.activity.imageSelected = true;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
