/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker, copies it and hands the subscriber the path of the copy's centre
 * cropped to the chosen aspect ratio (the crop screen is not rebuilt). Only the members the app
 * calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.yalantis.ucrop.model.AspectRatio;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Asks the system picker for an image, copies it into the cache, crops the copy and hands it on. */
public class GalleryPickActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RxBusResultDisposable<ImageRadioResultEvent> subscriber = RxGalleryFinal.pending;
        AspectRatio ratio = RxGalleryFinal.pendingCrop;
        RxGalleryFinal.pending = null;
        RxGalleryFinal.pendingCrop = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null && subscriber != null) {
            try {
                File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                String cropped = ratio == null ? null : crop(copy, ratio).getAbsolutePath();
                subscriber.deliver(new ImageRadioResultEvent(cropped));
            } catch (IOException e) {
                Log.e("GalleryPickActivity", "cannot copy the picked image", e);
            }
        }
        finish();
    }

    /** The largest centred part of picture with the given aspect ratio, saved beside it as JPEG. */
    private File crop(File picture, AspectRatio ratio) throws IOException {
        Bitmap whole = BitmapFactory.decodeFile(picture.getAbsolutePath());
        if (whole == null) {
            throw new IOException("cannot decode " + picture);
        }
        int w = whole.getWidth();
        int h = whole.getHeight();
        int cropW = Math.min(w, Math.round(h * ratio.getAspectRatioX() / ratio.getAspectRatioY()));
        int cropH = Math.min(h, Math.round(cropW * ratio.getAspectRatioY() / ratio.getAspectRatioX()));
        Bitmap part = Bitmap.createBitmap(whole, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        File out = new File(getCacheDir(), "cropped_" + picture.getName());
        OutputStream stream = new FileOutputStream(out);
        try {
            part.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
