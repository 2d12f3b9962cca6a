package com.obsavel;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Not a test: the README's start command. Robolectric creates the app from the manifest with the
 * stand-in server running; this opens the purchase screen and prints what it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        System.out.println("toolbar title: " + toolbar.getTitle());
        System.out.println("buy button:    " + ((TextView) screen.findViewById(R.id.tv_vip_buy)).getText());
        System.out.println("know link:     " + ((TextView) screen.findViewById(R.id.tv_buy_know)).getText());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("menu item:     " + menu.getItem(i).getTitle());
            }
        }
    }
}
