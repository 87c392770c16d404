/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker and hands the subscriber the path of a copy. Only the members the
 * app calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import com.yalantis.ucrop.model.AspectRatio;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

/**
 * Builder of one image pick. The image, radio, crop and loader choices are taken as given: this
 * stand-in always picks one image and does not crop it.
 */
public class RxGalleryFinal {

    /** The subscriber of the pick in progress; GalleryPickActivity hands it the result. */
    static RxBusResultDisposable<ImageRadioResultEvent> pending;

    private final Context context;
    private RxBusResultDisposable<ImageRadioResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    public RxGalleryFinal cropAspectRatioOptions(int selected, AspectRatio... ratios) {
        return this;
    }

    public RxGalleryFinal crop() {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageRadioResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        pending = subscriber;
        Intent intent = new Intent(context, GalleryPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
