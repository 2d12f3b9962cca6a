/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR whose
 * resources a Maven build can't link: an Activity whose support action bar is the platform's.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
