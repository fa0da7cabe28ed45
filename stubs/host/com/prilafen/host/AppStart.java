// Host stand-in: does the device's part for `mvn test -Dtest=AppStart`. It starts the stub API
// server, launches the application and MainActivity under Robolectric, runs the main looper through
// the background pan and the fetch, and prints what the home screen then shows.
package com.prilafen.host;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilafen.android.Looping;
import com.prilafen.android.R;
import com.prilafen.android.activity.MainActivity;
import com.prilafen.android.assist.PreferenceManager;
import com.prilafen.stub.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubApiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.drawer_list);
        View picture = activity.findViewById(R.id.newest_morning);
        Looping.until(() -> picture.getVisibility() == View.VISIBLE);
        System.out.println("background index: " + PreferenceManager.getInt(activity,
                PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, -1));
        System.out.println("action bar showing: " + activity.getActionBar().isShowing());
        for (int i = 0; i < drawer.getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("drawer row: " + ((TextView) row.findViewById(R.id.tv_title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        System.out.println("newest picture showing: " + (picture.getVisibility() == View.VISIBLE));
    }
}
