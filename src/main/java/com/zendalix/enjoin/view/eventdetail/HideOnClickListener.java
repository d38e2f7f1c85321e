/*
 * Click listener that starts a decelerating translate animation on the clicked view and then sets
 * the view GONE. The questionnaire attaches it to its intro panel, so a tap dismisses that panel.
 */
package com.zendalix.enjoin.view.eventdetail;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

final class HideOnClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		TranslateAnimation animation = new TranslateAnimation( 0, 0f, 0, 0f, 0, 0f, 0,1f);
		animation.setInterpolator(new DecelerateInterpolator());
		v.startAnimation(animation);
		v.setVisibility(View.GONE);
	}
}
