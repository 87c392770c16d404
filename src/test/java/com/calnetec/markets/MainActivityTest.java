package com.calnetec.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeListAndReportsDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        waitFor(() -> !server.requests("/v2/init").isEmpty());
        assertEquals("Android", server.requests("/v2/init").get(0).get("os_flag"));
        System.out.println("count=" + list.getAdapter().getCount() + " children=" + list.getChildCount() + " first=" + list.getFirstVisiblePosition());
    }
}
