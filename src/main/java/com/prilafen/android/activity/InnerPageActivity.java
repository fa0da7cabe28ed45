/*
 * Shows one news item in a custom WebView with a bottom action bar for back, forward,
 * refresh/stop, a readability toggle and an overflow menu. The page loads in onCreate, and the
 * WebView callbacks keep the loading, readability and history button states in step with it. The
 * menu is built afterwards; it sets up a share provider and starts a lookup that decides whether
 * the audio item shows. Scrolling slides the bottom bar out of view and back. A static Handler
 * lets other code post play, pause and resume requests to the audio methods of the base class.
 */
package com.prilafen.android.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.prilafen.android.R;
import com.prilafen.android.data.NewestMorningData;
import com.prilafen.android.interfaces.MyScrollChangedListener;
import com.prilafen.android.net.ApiController;
import com.prilafen.android.utils.ActivityUtils;
import com.prilafen.android.utils.AppUtil;
import com.prilafen.android.utils.Debug;
import com.prilafen.android.utils.FileUtils;
import com.prilafen.android.utils.NetWorkUtil;
import com.prilafen.android.utils.ScreenUtil;
import com.prilafen.android.utils.TimeUtil;
import com.prilafen.android.widget.MyWebView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Needed because JavaScript is switched on for the readability script and the Handler is an
 * anonymous inner class.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class InnerPageActivity extends BaseAudioActivity implements
		View.OnClickListener, MyScrollChangedListener {
	MyWebView webView;
	
	ProgressBar progressBar;
	FrameLayout layout;
	LinearLayout splitActionBar;
	ImageButton split_previous, split_next, split_refresh,
			split_readability, split_overflow;
	PopupMenu popupMenu;

	ActionBar actionBar;
	ShareActionProvider mShareActionProvider;
	Intent shareIntent;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	// Static and replaced each time an activity instance runs initHandler, so messages reach
	// whichever instance created it last.
	public static Handler handler;

	// Starts true because the first load begins in onCreate; while it is true the refresh button
	// stops loading instead of reloading.
	boolean FLAG_IS_WEBVIEW_LOADING = true;
	// Starts true to match the bar's initial on-screen position, so the first downward scroll
	// hides it.
	boolean FLAG_IS_SPLIT_ACTIONBAR_SHOWING = true;
	// False while the page shown is the readability view; the readability button switches between
	// the two views based on this flag.
	boolean FLAG_IS_SOURCE_URL = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_innerpage);

		options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		imageLoader = ImageLoader.getInstance();

		webView = (MyWebView) findViewById(R.id.webview);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layout = (FrameLayout) findViewById(R.id.layout);
		splitActionBar = (LinearLayout) findViewById(R.id.split_actionbar);
		split_previous = (ImageButton) findViewById(R.id.split_previous);
		split_next = (ImageButton) findViewById(R.id.split_next);
		split_refresh = (ImageButton) findViewById(R.id.split_refresh);
		split_readability = (ImageButton) findViewById(R.id.split_readability);
		split_overflow = (ImageButton) findViewById(R.id.split_overflow);

		webView.setMyScrollChangeListener(InnerPageActivity.this);

		split_previous.setOnClickListener(this);
		split_next.setOnClickListener(this);
		split_refresh.setOnClickListener(this);
		split_readability.setOnClickListener(this);
		split_overflow.setOnClickListener(this);

		// No history exists before the first load; checkCanBackOrForward enables these buttons
		// once progress events arrive.
		split_previous.setEnabled(false);
		split_next.setEnabled(false);

		// Requires a "DataObject" serializable extra; without it this line throws and the activity
		// cannot start.
		currentNews = (NewestMorningData) getIntent().getExtras()
				.getSerializable("DataObject");
		// The clients must be attached before loadUrl so the first page's start and finish events
		// update the buttons and progress bar.
		initWebView();
		webView.loadUrl(currentNews.getUrl());

		actionBar = getActionBar();
		initActionBar();
		initPopupMenu();
		
		downloadingAudioFrameResId = R.layout.action_audio_gray;
		
		initHandler();
	}

	// Builds a year-month-day string from the news time and asks the API for that day's audio
	// address. It is called only from onCreateOptionsMenu, after audioMenuItem has been assigned,
	// because both callbacks use that item.
	private void checkAudioUrl(){
		String paramDate = TimeUtil.getYearFromApi(currentNews.getTime()) + "-"
				+ TimeUtil.getMonthFromApi(currentNews.getTime()) + "-"
				+ TimeUtil.getDayFromApi(currentNews.getTime());
		ApiController.getAudioUrl(paramDate, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				audioMenuItem.setVisible(false);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				Debug.d("checkAudioUrl#onSuccess content = " + content);
				
				// An empty body or "-1" means no audio, so the item stays hidden; any other body
				// is stored as the audio address and checked by isAudioExist.
				if(TextUtils.isEmpty(content)){
					audioMenuItem.setVisible(false);
				} else if(content.equals("-1")){
					audioMenuItem.setVisible(false);
				} else {
					audioMenuItem.setVisible(true);
					currentNews.setAudio_addr(content);
					isAudioExist(currentNews.getAudio_addr());
				}
			}
		});
	}
	
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// audio control messages: 1001 play, 1002 pause, 1003 resume
				switch (msg.what) {
				case 1001:
					playAudio();
					break;
				case 1002:
					pauseAudio();
					break;
				case 1003:
					resumeAudio();
					break;
				}
			}
			
		};
	}
	
	private void initActionBar() {
		actionBar.setTitle("");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#EEEEEE")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#EEEEEE")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	// Called on every progress event, because history changes as pages load.
	private void checkCanBackOrForward() {
		if (webView.canGoBack()) {
			split_previous.setEnabled(true);
		} else {
			split_previous.setEnabled(false);
		}
		if (webView.canGoForward()) {
			split_next.setEnabled(true);
		} else {
			split_next.setEnabled(false);
		}
	}

	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebViewClient() {

			// Loads every link in this same WebView and returns true, so navigation stays inside
			// the app and adds to its back/forward history.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				FLAG_IS_WEBVIEW_LOADING = true;
				progressBar.setVisibility(View.VISIBLE);
				split_refresh.setImageResource(R.drawable.ic_action_stop);
				// Any page on the readability site counts as the readability view, whether the
				// button opened it or a link did, so the flag and icon stay correct during normal
				// navigation too.
				if(url.startsWith("http://www.readability.com")
						|| url.startsWith("https://www.readability.com")){
					FLAG_IS_SOURCE_URL = false;
					split_readability.setImageResource(R.drawable.ic_action_readability_red);
				} else{
					FLAG_IS_SOURCE_URL = true;
					split_readability.setImageResource(R.drawable.ic_action_readability);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Resets the refresh button to reload, the opposite of onPageStarted.
				FLAG_IS_WEBVIEW_LOADING = false;
				progressBar.setVisibility(View.GONE);
				split_refresh
						.setImageResource(R.drawable.ic_action_refresh_white);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				checkCanBackOrForward();
				progressBar.setProgress(newProgress);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Debug.e("onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.innerpage, menu);
		// Stored in the inherited field that checkAudioUrl's callbacks later toggle.
		audioMenuItem = menu.findItem(R.id.action_audio);
		MenuItem menuItem = menu.findItem(R.id.action_share);
		mShareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
		// The image loads asynchronously, so the provider gets the plain-text fallback first;
		// createShareIntent swaps in the image intent once the image is ready.
		createShareIntent();
		mShareActionProvider.setShareIntent(getShareIntent());
		
		mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) {
				MobclickAgent.onEvent(InnerPageActivity.this, "share_event");
				// Returning false lets the provider go on and start the chosen share target after
				// the event is logged.
				return false;
			}
		});
		
		// Hidden until checkAudioUrl confirms that audio exists.
		audioMenuItem.setVisible(false);
		checkAudioUrl();
		return true;
	}

	// Falls back to a text-only intent until createShareIntent has built the image intent.
	private Intent getShareIntent() {
		return shareIntent != null ? shareIntent : createShareTextIntent();
	}
	
	// Shares only the URL, with none of the text added by getShareText.
	private Intent getBottomShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, currentNews.getUrl());
		return intent;
	}

	private Intent createShareTextIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getShareText());
		return intent;
	}

	private void createShareIntent() {
		imageLoader.loadImage(currentNews.getImg_url(), options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Saves the loaded bitmap to a file so it can be passed as a file Uri in
						// EXTRA_STREAM together with the share text.
						File file = FileUtils.saveBitmap("temp", loadedImage);
						Uri uri = Uri.fromFile(file);
						
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
		                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	                    shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
						
						mShareActionProvider.setShareIntent(getShareIntent());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The home arrow closes this screen rather than moving to a parent activity.
		case android.R.id.home:
			finish();
			return super.onOptionsItemSelected(item);
		case R.id.action_audio:
			switch (curAudioState) {
			// With a connection the audio downloads, and without one a centred toast reports that
			// there is no network.
			case AUDIOSTATE_DEFAULT:
				Debug.d("case AUDIOSTATE_DEFAULT");
				if (NetWorkUtil.isConnectInternet(this)) {
					downloadAudio();
				} else {
					ActivityUtils.showCenterToast(this, "无网络连接",
							Toast.LENGTH_SHORT);
				}
				break;
			// Playback starts at once and the audio status is announced.
			case AUDIOSTATE_DOWNLOADED:
				Debug.d("case AUDIOSTATE_DOWNLOADED");
				playAudio();
				notifyAudioStatus();
				break;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.split_previous:
			webView.goBack();
			break;
		case R.id.split_next:
			webView.goForward();
			break;
		case R.id.split_refresh:
			// The same button stops a page that is loading and reloads one that has finished,
			// based on the flag kept by the WebView client.
			if (FLAG_IS_WEBVIEW_LOADING) {
				webView.stopLoading();
			} else {
				webView.reload();
			}
			break;
		case R.id.split_readability:
			if(FLAG_IS_SOURCE_URL){
				// Injects a script tag that loads the readability bookmarklet into the current
				// page. The flag and icon are also set here, because the injection itself may not
				// fire onPageStarted.
				webView.loadUrl("javascript:((function(){"
						+ "window.baseUrl='https://www.readability.com';window.readabilityToken='';"
						+ "var s=document.createElement('script');s.setAttribute('type','text/javascript');s.setAttribute('charset','UTF-8');"
						+ "s.setAttribute('src',baseUrl+'/bookmarklet/read.js');"
						+ "document.documentElement.appendChild(s);"
						+ "})())");
				
				FLAG_IS_SOURCE_URL = false;
				split_readability.setImageResource(R.drawable.ic_action_readability_red);
			} else{
				// Reloading the original news URL leaves the readability view; onPageStarted then
				// confirms the flag for that URL.
				webView.loadUrl(currentNews.getUrl());
				FLAG_IS_SOURCE_URL = true;
				split_readability.setImageResource(R.drawable.ic_action_readability);
			}
			break;
		case R.id.split_overflow:
			popupMenu.show();
			break;
		}
	}

	// Slides the bar up by 48dp from the bottom edge of the layout. For example, with a layout
	// 1000px tall and 48dp equal to 96px, y animates from 1000 to 904 over 200 ms.
	private void showSplitActionBar() {
		float start = layout.getHeight();
		float end = layout.getHeight() - ScreenUtil.Dp2Px(this, 48);
		Debug.e("showSplitActionBar   start = " + start + ", end = " + end);
		ObjectAnimator anim = ObjectAnimator.ofFloat(splitActionBar, "y",
				start, end);
		anim.setDuration(200);
		anim.start();
		FLAG_IS_SPLIT_ACTIONBAR_SHOWING = true;
	}

	// Mirrors showSplitActionBar: y animates from height minus 48dp down to height, which moves
	// the bar just below the visible area.
	private void hideSplitActionBar() {
		float end = layout.getHeight();
		float start = end - ScreenUtil.Dp2Px(this, 48);
		Debug.e("hideSplitActionBar   start = " + start + ", end = " + end);
		ObjectAnimator anim = ObjectAnimator.ofFloat(splitActionBar, "y",
				start, end);
		anim.setDuration(200);
		anim.start();
		FLAG_IS_SPLIT_ACTIONBAR_SHOWING = false;
	}

	@Override
	public void onScrollChange(int l, int t, int oldl, int oldt) {
		// Hides the bar only when scrolling down past the top threshold. For example, t=50 and
		// oldt=30 hide it, while t=15 and oldt=10 do not because t is under 20, so small movements
		// near the top leave it shown.
		if (t >= 20 && oldt >= 10) {
			if (t > oldt) {
				if (FLAG_IS_SPLIT_ACTIONBAR_SHOWING)
					hideSplitActionBar();
			}
		}
		// Any upward scroll (for example t=30, oldt=50) brings the bar back if it is hidden. The
		// flags stop the animations from restarting on every scroll event.
		if (t >= 0 && oldt >= 0) {
			if (t < oldt) {
				if (!FLAG_IS_SPLIT_ACTIONBAR_SHOWING)
					showSplitActionBar();
			}
		}
	}

	private void initPopupMenu() {
		popupMenu = new PopupMenu(this, split_overflow);
		popupMenu.inflate(R.menu.innerpage_split_overflow);
		// The Chrome entry is removed when that package is missing, so the explicit Chrome launch
		// below runs only where the package is installed.
		if (!AppUtil.isAppInstalled(this, "com.android.chrome"))
			popupMenu.getMenu().removeItem(R.id.menu_open_chrome);
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_share_url:
							MobclickAgent.onEvent(InnerPageActivity.this, "otherWebsite_share_event");
							startActivity(getBottomShareIntent());
							break;
						case R.id.menu_open_browser:
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentNews.getUrl())));
							break;
						case R.id.menu_open_chrome:
							// Targets the Chrome main component directly and passes the news URL
							// as data, so the page opens in Chrome rather than in a browser
							// chooser.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							ComponentName cn = ComponentName
									.unflattenFromString("com.android.chrome/com.android.chrome.Main");
							intent.setComponent(cn);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setData(Uri.parse(currentNews.getUrl()));
							startActivity(intent);
							break;
						}
						// Returning false after every item does not stop the actions above, which
						// have already started their activities.
						return false;
					}
				});
	}

	// Produces the hashtag prefix, then the year, month and day each followed by its Chinese unit
	// character, then the weekday and the news URL, all taken from the API time string.
	private String getShareText() {
		String apiTime = currentNews.getTime();
		return "#极客早知道# " + TimeUtil.getYearFromApi(apiTime) + "年"
				+ TimeUtil.getMonthFromApi(apiTime) + "月"
				+ TimeUtil.getDayFromApi(apiTime) + "日 "
				+ TimeUtil.getWeekFromApi(apiTime) + " " + currentNews.getUrl();
	}

}
