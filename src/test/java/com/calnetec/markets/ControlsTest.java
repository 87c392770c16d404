/*
 * Exercises three custom views on a bare activity: TransitionView's loading, failure, empty and
 * done states, CustomEditText's clear button, length cap and input types, and the side borders
 * that BaseLinearLayout and BaseRelativeLayout draw from their attributes. The border checks
 * render each layout through draw into a real bitmap and read single pixels, which is why the
 * class runs in Robolectric's native graphics mode, where drawing on a Canvas actually fills the
 * bitmap. The views are built in code with the activity only as their Context, so no layout
 * inflation of a screen is involved.
 */
package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnetec.markets.base.BaseLinearLayout;
import com.calnetec.markets.base.BaseRelativeLayout;
import com.calnetec.markets.view.CustomEditText;
import com.calnetec.markets.view.TransitionView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Job 24: the transition page, the edit field with its clear button, and bordered layouts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest extends AppTestBase {

    /**
     * JUnit makes a new test object for each test method, so every test gets its own freshly
     * set-up activity to build views on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void transitionViewMovesBetweenLoadingFailEmptyAndDone() {
        // The view is driven straight through its public state methods; each block checks which
        // child parts are shown after one call.
        TransitionView view = new TransitionView(activity);
        AtomicInteger reloads = new AtomicInteger();
        // The counter records how often the reload callback fires, so a single tap on refresh must
        // give exactly 1.
        view.setOnReloadListener(reloads::incrementAndGet);

        // A load failure shows both the error part and the refresh button, with the load-fail
        // string as its message.
        view.loadFail();
        assertTrue(shows(view, R.id.errorView) && shows(view, R.id.reflesh));
        assertEquals(activity.getString(R.string.loadfail), ((TextView) view.findViewById(R.id.nodataTX)).getText().toString());
        // One tap does two things: it calls the reload listener and puts the view back into its
        // loading state, hiding the error parts again.
        view.findViewById(R.id.reflesh).performClick();
        assertEquals(1, reloads.get());
        assertTrue(shows(view, R.id.loading) && !shows(view, R.id.errorView) && !shows(view, R.id.reflesh));

        // The empty state hides the spinner area; setEmptyText then replaces the message shown in
        // nodataTX.
        view.emptyView();
        view.setEmptyText("No games", "");
        assertTrue(shows(view, R.id.nodata) && !shows(view, R.id.loading_img_layout));
        assertEquals("No games", ((TextView) view.findViewById(R.id.nodataTX)).getText().toString());
        // show returns to the spinner from the empty state.
        view.show();
        assertTrue(shows(view, R.id.loading_img_layout) && !shows(view, R.id.nodata));
        // Success hides the whole view, not only its children, so the content behind it shows
        // through.
        view.loadSuccess();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void customEditTextClearsLimitsAndSwitchesInputType() {
        // The clear button follows the text: visible once there is text, gone again after it
        // empties the field.
        CustomEditText field = new CustomEditText(activity);
        EditText input = field.getEditText();
        View clear = field.findViewById(R.id.ib_del);
        input.setText("player");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // The cap cuts input rather than rejecting it: seven letters typed, the first five kept.
        field.setMaxLength(5);
        input.setText("abcdefg");
        assertEquals("abcde", field.getText().toString());

        // The password choice maps to the text class plus its password variation; the number
        // choice gives the plain number class with no extra flags.
        field.setInputType(CustomEditText.INPUT_PASSWORD);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        field.setInputType(CustomEditText.INPUT_NUMBER);
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
    }

    /** Draws a 100x50 view and returns its pixels. */
    private static Bitmap draw(ViewGroup view) {
        // EXACTLY specs force a 100 by 50 size whatever the view's own params say, and laying it
        // out at the origin makes view coordinates equal bitmap pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 50);
        // A new ARGB_8888 bitmap starts fully zero, so any pixel the view does not paint reads 0,
        // which is what the negative checks compare against.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void borderedLayoutsDrawTheSidesTheirAttributesName() {
        // With only the left flag, a 2px red line covers x 0 and 1: the left middle pixel is red
        // while the right edge and the top middle stay unpainted.
        AttributeSet left = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.borderLeft, "true")
                .addAttribute(R.attr.borderLineWidth, "2px")
                .addAttribute(R.attr.borderLineColor, "#ffff0000")
                .build();
        Bitmap bitmap = draw(new BaseLinearLayout(activity, left));
        assertEquals(Color.RED, bitmap.getPixel(0, 25));
        assertEquals(0, bitmap.getPixel(99, 25));
        assertEquals(0, bitmap.getPixel(50, 0));

        // The bottom line is inset by the paddings: x 10 to 79 of 100.
        AttributeSet bottom = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.borderBottom, "true")
                .addAttribute(R.attr.borderLineWidth, "2px")
                .addAttribute(R.attr.borderPaddingLeft, "10px")
                .addAttribute(R.attr.borderPaddingRight, "20px")
                .addAttribute(R.attr.borderLineColor, "#ff0000ff")
                .build();
        // Samples sit on y 49, the last row and inside the 2px bottom line: x 5 falls in the left
        // padding, x 40 on the line, x 90 in the right padding.
        bitmap = draw(new BaseRelativeLayout(activity, bottom));
        assertEquals(0, bitmap.getPixel(5, 49));
        assertEquals(Color.BLUE, bitmap.getPixel(40, 49));
        assertEquals(0, bitmap.getPixel(90, 49));

        // "borders" draws all four sides and overrides the single flags.
        AttributeSet all = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.borders, "true")
                .addAttribute(R.attr.borderLineWidth, "2px")
                .build();
        // No line color is given here, so the check expects 0xff888888 at the middle of each of
        // the four edges.
        bitmap = draw(new BaseLinearLayout(activity, all));
        for (int[] p : new int[][]{{0, 25}, {50, 0}, {99, 25}, {50, 49}}) {
            assertEquals(0xff888888, bitmap.getPixel(p[0], p[1]));
        }
    }
}
