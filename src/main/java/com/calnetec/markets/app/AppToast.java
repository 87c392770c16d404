package com.calnetec.markets.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calnetec.markets.App;

/**
 * Toast that may be called from any thread: off the main thread it is posted there.
 */
public class AppToast {

    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
