/*
 * Checks that Robolectric starts the manifest's VideoEditorApplication and that the purchase
 * screen shows its title and the price fetched at start-up.
 */
package com.obsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsFromManifestAndOpensPurchaseScreen() {
        assertTrue(app instanceof VideoEditorApplication);
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        assertEquals("去除广告", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // The label puts the currency sign before the price 12.00, which AppSettings holds after
        // the start-up requests that AppTestBase waits for.
        assertEquals("￥12.00", ((TextView) screen.findViewById(R.id.tv_vip_buy)).getText().toString());
    }
}
