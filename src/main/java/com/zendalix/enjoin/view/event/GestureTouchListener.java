/*
 * Hands every touch on a view to a GestureDetector and returns the detector's result as whether
 * the touch was consumed.
 */
package com.zendalix.enjoin.view.event;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
  final GestureDetector detector;
  GestureTouchListener(GestureDetector gd) {
    detector = gd;
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    return this.detector.onTouchEvent(event);
  }
}
