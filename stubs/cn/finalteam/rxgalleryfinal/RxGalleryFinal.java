/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker, copies it and hands the subscriber the path of the copy's centre
 * cropped to the chosen aspect ratio (the crop screen is not rebuilt). Only the members the app
 * calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.content.Intent;

import com.yalantis.ucrop.model.AspectRatio;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

/**
 * Builder of one image pick. The image, radio and loader choices are taken as given: this
 * stand-in always picks one image.
 */
public class RxGalleryFinal {

    /** The subscriber of the pick in progress; GalleryPickActivity hands it the result. */
    static RxBusResultDisposable<ImageRadioResultEvent> pending;
    /** The aspect ratio that the pick in progress is cropped to; null for no crop. */
    static AspectRatio pendingCrop;

    private final Context context;
    private RxBusResultDisposable<ImageRadioResultEvent> subscriber;
    private AspectRatio ratio;
    private boolean crop;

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
        ratio = ratios[selected];
        return this;
    }

    public RxGalleryFinal crop() {
        crop = true;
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
        pendingCrop = crop ? ratio : null;
        Intent intent = new Intent(context, GalleryPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
