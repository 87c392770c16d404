/*
 * Stand-in for RxGalleryFinal, which no registry here serves: openGallery lets the user pick one
 * image with the system picker and hands the subscriber the path of a copy. Only the members the
 * app calls; see README.md, "Stand-ins".
 */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Asks the system picker for an image, copies it into the cache and hands its path on. */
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
        RxGalleryFinal.pending = null;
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
                subscriber.deliver(new ImageRadioResultEvent(copy.getAbsolutePath()));
            } catch (IOException e) {
                Log.e("GalleryPickActivity", "cannot copy the picked image", e);
            }
        }
        finish();
    }
}
