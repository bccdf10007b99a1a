/*
 * A Robolectric test covering the banner on four screens. Each screen must hide its ad view until
 * an ad loads, attach a listener that shows the view once loaded, and remove the view from its
 * parent when the screen is destroyed.
 */
package net.zalsatia.imbus.application.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.google.android.gms.ads.AdView;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.main.MainActivity;
import net.zalsatia.imbus.application.node.NodeListActivity;
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.route.RouteListActivity;
import net.zalsatia.imbus.application.testing.NewProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdViewManagerTest {

    @Test
    public void screensLoadTheirBannerShowItOnceLoadedAndRemoveItWhenDestroyed() throws Exception {
        NewProcess.forgetViewModelFactory();
        // NodeRouteDirectionActivity receives a stop label id and text through these extras.
        Intent stopRoutes = new Intent(RuntimeEnvironment.getApplication(), NodeRouteDirectionActivity.class)
                .putExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_ID, "101")
                .putExtra(NodeRouteDirectionActivity.EXTRA_NODE_LABEL_TEXT, "Dworzec Główny");

        // Each screen is checked with the id of its own ad view. Two screens share R.id.adView.
        check(Robolectric.buildActivity(MainActivity.class), R.id.adViewMain);
        check(Robolectric.buildActivity(RouteListActivity.class), R.id.adView);
        check(Robolectric.buildActivity(NodeListActivity.class), R.id.adViewNodes);
        check(Robolectric.buildActivity(NodeRouteDirectionActivity.class, stopRoutes), R.id.adView);
    }

    /**
     * Builds the screen, checks that the ad view is hidden and has a listener, calls onAdLoaded by
     * hand to make it visible, and runs an extra pause-resume cycle before destroying the screen.
     * After destruction the ad view must have no parent.
     */
    private static void check(ActivityController<? extends Activity> controller, int adViewId) {
        AdView adView = controller.setup().get().findViewById(adViewId);
        assertEquals(View.GONE, adView.getVisibility());
        assertNotNull(adView.getAdListener());

        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());

        controller.pause().resume().pause().stop().destroy();
        assertNull(adView.getParent());
    }
}
