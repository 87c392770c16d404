/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker, copies it and hands the subscriber the path of the copy's centre
 * cropped to the chosen aspect ratio (the crop screen is not rebuilt). Only the members the app
 * calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

/** Receives the picked image. */
public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t) throws Exception;

    /** Hands the event to onEvent; what it throws is logged. */
    public final void deliver(T event) {
        try {
            onEvent(event);
        } catch (Exception e) {
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }
}
