/*
 * Maps raw orientation readings to one of four screen orientations. It asks the activity to switch
 * only when the result differs from what the activity has already requested. Readings arrive only
 * after enable() and stop after disable().
 */
package com.calnetec.markets.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the game screen with the device: follows the sensor between the four orientations.
 */
public class MySensorHelper extends OrientationEventListener {

    /**
     * Weak so that the listener does not keep a finished activity alive.
     */
    private final WeakReference<Activity> mActivity;

    public MySensorHelper(Activity activity) {
        super(activity);
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        Activity activity = mActivity.get();
        if (activity == null || degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation;
        // Splits the circle into 90° buckets: 316–45 portrait, 46–135 reverse landscape, 136–225
        // reverse portrait, 226–315 landscape. Example: 100 gives reverse landscape.
        if (degrees > 315 || degrees <= 45) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees <= 135) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees <= 225) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
