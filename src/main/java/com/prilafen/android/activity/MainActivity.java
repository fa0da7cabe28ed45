/*
 * Hosts the home screen: a panning background image plays first, and only when it ends does the
 * action bar appear and the newest-item fetch start. The fetch result fills the side drawer list.
 * For the first item it also loads a cropped picture that slides up from the bottom edge. Tapping
 * either that picture or a drawer row opens InnerPageActivity with the chosen item under the
 * "DataObject" extra. A spinning action view replaces the refresh icon from each refresh call
 * until completeRefresh runs in a response callback. The options menu is inflated once, and its
 * refresh item is kept in a field that the drawer callbacks and refresh methods use directly.
 */
package com.prilafen.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilafen.android.R;
import com.prilafen.android.adapter.HomeDrawerAdapter;
import com.prilafen.android.assist.HomePageBackgroundHelper;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.android.net.ApiController;
import com.prilafen.android.utils.ActivityUtils;
import com.prilafen.android.utils.Debug;
import com.prilafen.android.utils.DrawableUtil;
import com.prilafen.android.utils.ScreenUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.slavesdk.MessageManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    ActionBar actionBar;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    ImageView iv_bg;
    ImageView iv_newest_morning;
    /**
     * Created while the activity's fields are initialised on the main thread, so tasks posted
     * through it run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Null until the first successful response; onItemClick reads its list, so row taps map to the
     * list parsed last.
     */
    HomeDrawerAdapter drawerAdapter;

    /**
     * Set by the first onCreateOptionsMenu call and used without a null check by the drawer
     * callbacks, refresh and completeRefresh.
     */
    MenuItem refreshMenuItem;
    /**
     * Holds only the animator from the latest refresh call, which is the one completeRefresh
     * cancels.
     */
    ObjectAnimator refreshRotation;

    /**
     * Makes onCreateOptionsMenu inflate into the Menu only once per activity instance.
     */
    boolean FLAG_HAS_CREATE_OPTIONS_MENU = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated views take this theme.
        setTheme(R.style.AppTheme);
        // requestFeature must run before setContentView or the framework throws; the overlay lets
        // the layout draw beneath the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_main);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_newest_morning = (ImageView) findViewById(R.id.newest_morning);
        actionBar = getActionBar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerList.setOnItemClickListener(this);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.logo);
        actionBar.setTitle("");

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_white));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));

        // Kept hidden while the background pans; onAnimationEnd shows it.
        actionBar.hide();
        // The toggle drives the drawer indicator on the home icon; its callbacks hide the refresh
        // item while the drawer is open and show it again once the drawer closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                // This activity's invalidateOptionsMenu has an empty body, so the menu is not
                // rebuilt here; visibility is set on the kept item instead.
                invalidateOptionsMenu();
                refreshMenuItem.setVisible(true);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                refreshMenuItem.setVisible(false);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Starts the 2000 ms background pan; the action bar, spinner and fetch all wait for its
        // end.
        HomePageBackgroundHelper.showAnimationPic(this, iv_bg, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                actionBar.show();
                // The spinner starts before the request, so completeRefresh in either response
                // callback finds an action view to clear.
                refresh();
                getNewestMornings();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Caches downloaded images on disk and in memory for the imageLoader call in
        // getNewestMornings.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .cacheInMemory()
                .build();
        imageLoader = ImageLoader.getInstance();

        MessageManager.getInstance().initialize(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!FLAG_HAS_CREATE_OPTIONS_MENU) {
            getMenuInflater().inflate(R.menu.main, menu);
            refreshMenuItem = menu.findItem(R.id.action_refresh);
            Debug.d("onCreateOptionsMenu");
            FLAG_HAS_CREATE_OPTIONS_MENU = true;
        }
        // Returning true keeps the menu shown even on later calls that skip inflation.
        return true;
    }

    /**
     * Empty body: calls on this activity, including those from the drawer callbacks, never trigger
     * a menu rebuild, so the menu inflated once and refreshMenuItem stay the same objects.
     */
    @Override
    public void invalidateOptionsMenu() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Debug.d("onPrepareOptionsMenu");
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
        Debug.d("onPostCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
        Debug.d("onConfigurationChanged");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            Debug.d("onOptionsItemSelected()");
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            // A manual refresh repeats the steps taken at the end of the opening animation.
            case R.id.action_refresh:
                Debug.d("onOptionsItemSelected() R.id.action_refresh");
                refresh();
                getNewestMornings();
                break;
        }
        // The refresh case still falls through to the superclass handler instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Replaces the refresh icon with a copy that spins forever, one turn per 1000 ms, linear. It
     * runs until completeRefresh cancels it. Going from 0 to 359 degrees avoids showing the same
     * frame twice at the loop seam.
     */
    public void refresh() {
        Debug.d("refresh()");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds a new view and animator on each call; the view is inflated with no parent, so
        // layout_ attributes on its root are not applied.
        ImageView iv = (ImageView) inflater.inflate(R.layout.action_refresh, null);
        refreshRotation = ObjectAnimator.ofFloat(iv, "rotation", 0.0f, 359.0f);
        refreshRotation.setRepeatCount(ObjectAnimator.INFINITE);
        refreshRotation.setDuration(1000);
        refreshRotation.setInterpolator(new LinearInterpolator());
        refreshRotation.start();
        // The action view takes the place of the item's icon while it is set.
        refreshMenuItem.setActionView(iv);
    }

    public void completeRefresh() {
        // The guard makes extra calls harmless, because once the action view is cleared later
        // calls skip it. Cancelling first stops the animator before its view is detached.
        if (refreshMenuItem.getActionView() != null) {
            refreshRotation.cancel();
            refreshMenuItem.setActionView(null);
            Debug.d("completeRefresh()");
        }
    }

    private void getNewestMornings() {
        // Stays hidden until a new picture arrives and its slide-in starts.
        iv_newest_morning.setVisibility(View.INVISIBLE);
        ApiController.getNewestMornings(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Debug.e("onFailure");
                completeRefresh();
                ActivityUtils.showCenterToast(MainActivity.this, "获取内容失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Debug.i("-----getNewestMornings#onSuccess content = " + content);
                // Stopped before parsing, so the spinner ends even when parsing throws.
                completeRefresh();

                List<NewestMorningData> morningList = new ArrayList<NewestMorningData>();
                try {
                    JSONObject jo = new JSONObject(content);
                    // optBoolean returns false when "error" is absent, so a response without the
                    // flag counts as success; when "error" is true, morningList stays empty.
                    boolean err = jo.optBoolean("error");
                    if (!err) {
                        JSONArray arr = jo.getJSONArray("data");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic
                        // List<NewestMorningData> type, which Gson needs in order to build
                        // elements of that class.
                        Type type = new TypeToken<List<NewestMorningData>>() {
                        }.getType();
                        // Parses "data" into a list. A missing "data" has already thrown a
                        // JSONException above, which the catch reports as a failure.
                        morningList = gson.fromJson(arr.toString(), type);//获取list

                    }
                    // Rebuilt on every success, including with an empty list, so an error response
                    // or empty data clears the drawer.
                    drawerAdapter = new HomeDrawerAdapter(MainActivity.this, morningList);
                    // A final copy that the click listener below captures, so a tap opens the
                    // first item from this response.
                    final NewestMorningData currentNews = morningList.isEmpty() ? null : morningList.get(0);
                    mDrawerList.setAdapter(drawerAdapter);
                    // Nothing to show on the home page without a newest item
                    if (morningList.isEmpty()) {
                        return;
                    }
                    // Only the first item's picture is loaded. The failure and cancel callbacks do
                    // nothing, so after a failed load the picture stays invisible.
                    imageLoader.loadImage(morningList.get(0).getImg_url(), options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Cropped for the home page before it is displayed.
                            Bitmap bitmap = DrawableUtil.cutHomePageMorningPic(MainActivity.this, loadedImage);
                            iv_newest_morning.setImageBitmap(bitmap);
                            iv_newest_morning.setVisibility(View.VISIBLE);
                            startNewestMorning();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                    // Replaced on each success, so the picture always opens the latest first item.
                    iv_newest_morning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobclickAgent.onEvent(MainActivity.this, "news_image_click_event");
                            Bundle bundle = new Bundle();
                            // The same key that onItemClick uses for the extra InnerPageActivity
                            // receives.
                            bundle.putSerializable("DataObject", currentNews);
                            Intent i = new Intent(MainActivity.this, InnerPageActivity.class);
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    });

                } catch (JSONException e) {
                    // Reached when the body is not a JSON object or "data" is not an array; the
                    // spinner has already stopped by this point.
                    e.printStackTrace();
                    ActivityUtils.showCenterToast(MainActivity.this, "获取内容失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void startNewestMorning() {
        // Hidden during the 100 ms wait so the view is not seen at its resting spot before it
        // slides.
        iv_newest_morning.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_newest_morning.setVisibility(View.VISIBLE);
                // getY is read when the task runs, so the laid-out position becomes the end point;
                // for example, screen height 1920 and a view at y 1200 make a 720 px rise over 300
                // ms.
                ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(iv_newest_morning, "y", ScreenUtil.getScreenHeight(MainActivity.this), iv_newest_morning.getY());
                slideUpAnim.setDuration(300);
                slideUpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                slideUpAnim.start();
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Debug.e("position = " + position);
        // position indexes the adapter's list directly. drawerAdapter is set only by a successful
        // response, and until then the list has no adapter and so no rows to tap.
        NewestMorningData news = drawerAdapter.getList().get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DataObject", news);
        Intent i = new Intent(MainActivity.this, InnerPageActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }
}
