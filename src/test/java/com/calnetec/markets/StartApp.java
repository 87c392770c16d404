/*
 * Launches MainActivity with the phone-state permission already granted and waits until the game
 * list has rows beyond its header and footer and the hot row has entries. It then allows three
 * more seconds for pictures before printing the server port, the title and the listed game names,
 * and draws the window into target/home.png. NATIVE graphics mode is what makes decor.draw produce
 * real pixels in the bitmap.
 */
package com.calnetec.markets;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetec.markets.Entity.AppInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from its launcher against the API stand-in, lets Home
 * load, prints what Home shows and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Granted before start so that no permission screen covers Home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && ((android.view.ViewGroup) activity.findViewById(R.id.horizontal_scroll_view)).getChildCount() > 0);
        // The pictures come in on Picasso's threads, whose batching runs on the looper clock.
        final long until = System.nanoTime() + 3_000_000_000L;
        waitFor(() -> System.nanoTime() > until);

        System.out.println("API stand-in on 127.0.0.1:" + server.port());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppInfo) {
                System.out.println("Home game: " + ((AppInfo) item).getGameName());
            }
        }

        View decor = activity.getWindow().getDecorView();
        // Ends running drawable transitions so the picture shows their final state.
        decor.jumpDrawablesToCurrentState();
        // The bitmap matches the decor view's size, about 720 x 1280 px for 360 x 640 dp at
        // xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
