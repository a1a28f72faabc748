/*
 * Runs a full-screen Android portal: a row of six image buttons above a WebView that browses a
 * fixed set of portal pages, and video links are handed off to players. onCreate builds the button
 * bar and WebView into layoutMain but first shows a layout resource, and a timer swaps layoutMain
 * in after 2.5 seconds through the handler. Button touch listeners and urlLoadChange share the num
 * field to keep exactly one of tabs 1–5 drawn as selected. ViewClient takes over every navigation:
 * it sends rtsp and http mp4 links to VideoModule, downloads asx files and plays the URL inside
 * them, and loads all other pages in place.
 */
package Bon.HBplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class bxplayer extends Activity {
	private WebView browser;
	private WebSettings ws = null;
	/**
	 * 五按钮
	 */
	private static final int ID_BTN1 = 1;
	private static final int ID_BTN2 = 2;
	private static final int ID_BTN3 = 3;
	private static final int ID_BTN4 = 4;
	private static final int ID_BTN5 = 5;
	private ImageButton imgButton1;
	private ImageButton imgButton2;
	private ImageButton imgButton3;
	private ImageButton imgButton4;
	private ImageButton imgButton5;
	private ImageButton imgButton6;
	/**
	 * Number of the tab currently drawn as selected (1–5). It starts at 1 to match imgButton1,
	 * which is created with its selected drawable because the home page loads first.
	 */
	private int num = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		
		int gap = (screenWidth * 8 / 10 - 320) / 3;

		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.DKGRAY);

		// 布局属性
		RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Param.addRule(RelativeLayout.ALIGN_PARENT_TOP); // 位于父控件顶部
		Param.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中

		LinearLayout layoutInside = new LinearLayout(this);
		layoutInside.setPadding(0, 0, 0, 0);
		// - 按钮
		imgButton1 = new ImageButton(this);
		// Drawables follow one naming scheme: no suffix is the normal image, _1 the pressed image
		// and _2 the selected image, as set by loadPicture, loadPressedPicture and
		// loadSelectedPicture.
		imgButton1.setBackgroundResource(R.drawable.zhuye_2);
		
		LinearLayout.LayoutParams Param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param1.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton1, Param1);

		// The click listener only navigates. The touch listener below handles the images, and
		// because it returns false the click still fires.
		imgButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.startAnimation(anim);
				browser.loadUrl("http://media.example/Default.aspx");
			}
		});

		// Example: with tab 3 selected, tapping this button shows its pressed image on down. On up
		// it shows its selected image, restores tab 3 to normal and sets num to 1. When num is
		// already 1 the reset is skipped, so the selected image is not overwritten with the normal
		// one.
		imgButton1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadSelectedPicture(1);
					if(num != 1){
						loadPicture(num);
					}
					num = 1;
				}
				return false;
			}
		});
		imgButton2 = new ImageButton(this);
		imgButton2.setBackgroundResource(R.drawable.zhibo);
		
		LinearLayout.LayoutParams Param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param2.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton2, Param2);

		imgButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.startAnimation(anim);
				browser.loadUrl("http://media.example/Live.aspx");
			}
		});
		imgButton2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadSelectedPicture(2);
					if(num != 2){
						loadPicture(num);
					}
					num = 2;
				}
				return false;
			}
		});
		imgButton3 = new ImageButton(this);
		imgButton3.setBackgroundResource(R.drawable.dianbo);
		
		LinearLayout.LayoutParams Param3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param3.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton3, Param3);

		imgButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.startAnimation(anim);
				browser.loadUrl("http://media.example/Demand.aspx");
			}
		});
		imgButton3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(3);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadSelectedPicture(3);
					if(num != 3){
						loadPicture(num);
					}
					num = 3;
				}
				return false;
			}
		});
		imgButton4 = new ImageButton(this);
		imgButton4.setBackgroundResource(R.drawable.zhuanti);
		
		LinearLayout.LayoutParams Param4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param4.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton4, Param4);

		imgButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.startAnimation(anim);
				browser.loadUrl("http://media.example/Search.aspx");
			}
		});

		imgButton4.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(4);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadSelectedPicture(4);
					if(num != 4){
						loadPicture(num);
					}
					num = 4;
				}
				return false;
			}
		});
		imgButton5 = new ImageButton(this);
		imgButton5.setBackgroundResource(R.drawable.more);
		
		LinearLayout.LayoutParams Param5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param5.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton5, Param5);

		imgButton5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browser.startAnimation(anim);
				browser.loadUrl("http://media.example/More.aspx");
			}
		});
		imgButton5.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(5);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadSelectedPicture(5);
					if(num != 5){
						loadPicture(num);
					}
					num = 5;
				}
				return false;
			}
		});
		imgButton6 = new ImageButton(this);
		imgButton6.setBackgroundResource(R.drawable.fanhui);
		
		LinearLayout.LayoutParams Param6 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Param6.setMargins(0, 0, 0, 0);
		layoutInside.addView(imgButton6, Param6);

		// Back only animates and navigates when the WebView has history. On the first page a tap
		// does nothing.
		imgButton6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (browser.canGoBack()) {
					browser.startAnimation(animleft);
					browser.goBack();
				}
			}
		});

		// The back button has no selected state: on release it returns to its normal image and
		// leaves num unchanged.
		imgButton6.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadPressedPicture(6);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					loadPicture(6);
				}
				return false;
			}
		});
		// On screens narrower than 318 px each button is given at least a sixth of the width, so
		// the six share the row.
		if (screenWidth < 318) {
			imgButton1.setMinimumWidth(screenWidth / 6);
			imgButton2.setMinimumWidth(screenWidth / 6);
			imgButton3.setMinimumWidth(screenWidth / 6);
			imgButton4.setMinimumWidth(screenWidth / 6);
			imgButton5.setMinimumWidth(screenWidth / 6);
			imgButton6.setMinimumWidth(screenWidth / 6);
		}
		layout.addView(layoutInside, Param);
		
		// layoutMain is fully built here but is not shown until the timer message arrives.
		// setContentView below displays a layout resource in the meantime.
		layoutMain = new LinearLayout(this);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		layoutMain.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams MainParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// MainParam is reused for the WebView, so both children fill the width and wrap their
		// height.
		layoutMain.addView(layout, MainParam);

		urlTotal = new String[size];
		
		browser = new WebView(this);
		browser.requestFocus();
		ws = browser.getSettings();
		ws.setBuiltInZoomControls(true);

		// Both animations last 400 ms. animleft slides the page right by one screen width and is
		// used for back, while anim slides left and is used for forward navigation.
		animleft = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
		animleft.setInterpolator(new AccelerateDecelerateInterpolator());
		animleft.setDuration(400);
		
		anim = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
		anim.setFillBefore(true);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(400);

		// 使得WEBVIEW能够处理JAVASCRIPT
		browser.getSettings().setJavaScriptEnabled(true);
		// 滚动条不显示
		browser.setVerticalScrollBarEnabled(false);

		// 使得链接在当前的webview中
		browser.setWebViewClient(new ViewClient());
		browser.setWebChromeClient(new ViewChromeClient());

		// 判断系统是否处于飞行状态
		if (isAirMode()) {
			show_msg("请不要在飞行模式下使用.");
		} else {
			isNetworkAvailable();
		}

		layoutMain.addView(browser, MainParam);
		// This width threshold (320) is separate from the 318 used for button widths.
		if (screenWidth < 320) {
			setContentView(R.layout.huamian1);
		} else {
			setContentView(R.layout.huamian);
		}
		// A one-shot task: after 2500 ms it posts message 1, and the handler then replaces the
		// content with layoutMain.
		timer.schedule(task, 2500);
	}

	@Override
	protected void onResume() {
		// Cookie syncing restarts on resume and is flushed with sync() on pause, so cookies set by
		// pages are stored before the activity leaves the foreground.
		WebView.enablePlatformNotifications();
		CookieSyncManager.getInstance().startSync();
		super.onResume();
	}

	@Override
	protected void onPause() {
		WebView.disablePlatformNotifications();
		CookieSyncManager.getInstance().sync();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		browser = null;
		System.gc();
		super.onDestroy();
		// Exits only when the portal is closed, not when a configuration change recreates it.
		if (isFinishing())
			System.exit(0);
	}

	/**
	 * Maps page URLs to the tab that should look selected. The five checks are separate ifs run in
	 * the order 5, 4, 3, 2, 1, so when a URL matches several, the last one wins. Example: a URL
	 * containing both "msgt" and "Default.aspx" first selects tab 3 and resets the old tab. It
	 * then selects tab 1 and resets tab 3, ending with num = 1. A URL that matches nothing leaves
	 * the highlight unchanged.
	 */
	public void urlLoadChange(String aUrl) {
		if (aUrl.contains("MoreList.aspx")) {
			loadSelectedPicture(5);
			if(num != 5){
				loadPicture(num);
			}
			num = 5;
		}
		if (aUrl.contains("Subject.aspx") || aUrl.contains("SubjectDetails.aspx")
				|| aUrl.contains("SubjectList.aspx")) {
			loadSelectedPicture(4);
			if(num != 4){
				loadPicture(num);
			}
			num = 4;
		}
		if ( aUrl.contains("VodType.aspx") || aUrl.contains("VodChannel.aspx")
				|| aUrl.contains("TypeList.aspx")|| aUrl.contains("ProgList.aspx")
						|| aUrl.contains("FCWR.aspx")|| aUrl.contains("msgt")) {
			loadSelectedPicture(3);
			if(num != 3){
				loadPicture(num);
			}
			num = 3;
		}
		if (aUrl.contains("LiveList.aspx") || aUrl.contains("LiveDetails.aspx")) {
			loadSelectedPicture(2);
			if(num != 2){
				loadPicture(num);
			}
			num = 2;
		}
		if (aUrl.contains("Default.aspx") || aUrl.contains("indexMore.aspx")) {
			loadSelectedPicture(1);
			if(num != 1){
				loadPicture(num);
			}
			num = 1;
		}
	}
	

	/**
	 * Returns nothing despite its name. With a usable active network it loads the home page, and
	 * otherwise it shows a dialog that closes the activity.
	 */
	public void isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isAvailable()) {
			// 当前网络不可用
			show_msg("请您设置您的网络接入方式");
		} else {
			// 当前网络可用
			browser.loadUrl("http://media.example/Default.aspx");
		}
	}

	/**
	 * Reads the system airplane-mode flag. If the setting is absent it counts as off (default 0).
	 */
	public boolean isAirMode() {
		return Settings.System.getInt(this.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Restores button num to its normal image. Values outside 1–6 change nothing.
	 */
	public void loadPicture(int num) {
		switch (num) {
		case 1:
			imgButton1.setBackgroundResource(R.drawable.zhuye);
			break;
		case 2:
			imgButton2.setBackgroundResource(R.drawable.zhibo);
			break;
		case 3:
			imgButton3.setBackgroundResource(R.drawable.dianbo);
			break;
		case 4:
			imgButton4.setBackgroundResource(R.drawable.zhuanti);
			break;
		case 5:
			imgButton5.setBackgroundResource(R.drawable.more);
			break;
		case 6:
			imgButton6.setBackgroundResource(R.drawable.fanhui);
		}
	}

	/**
	 * Shows button num in its pressed state while a finger is down.
	 */
	public void loadPressedPicture(int num) {
		switch (num) {
		case 1:
			imgButton1.setBackgroundResource(R.drawable.zhuye_1);
			break;
		case 2:
			imgButton2.setBackgroundResource(R.drawable.zhibo_1);
			break;
		case 3:
			imgButton3.setBackgroundResource(R.drawable.dianbo_1);
			break;
		case 4:
			imgButton4.setBackgroundResource(R.drawable.zhuanti_1);
			break;
		case 5:
			imgButton5.setBackgroundResource(R.drawable.more_1);
			break;
		case 6:
			imgButton6.setBackgroundResource(R.drawable.fanhui_1);
		}
	}

	/**
	 * Shows button num in its selected state. Callers pair it with loadPicture on the previous
	 * num, so only one tab stays highlighted.
	 */
	public void loadSelectedPicture(int num) {
		switch (num) {
		case 1:
			imgButton1.setBackgroundResource(R.drawable.zhuye_2);
			break;
		case 2:
			imgButton2.setBackgroundResource(R.drawable.zhibo_2);
			break;
		case 3:
			imgButton3.setBackgroundResource(R.drawable.dianbo_2);
			break;
		case 4:
			imgButton4.setBackgroundResource(R.drawable.zhuanti_2);
			break;
		case 5:
			imgButton5.setBackgroundResource(R.drawable.more_2);
			break;
		case 6:
			imgButton6.setBackgroundResource(R.drawable.fanhui_2);
		}
	}

//下载文本内容
public String downloadFile(String url) {
	// Reads the whole response into memory in 1 KB chunks and decodes it as UTF-8. It returns null
	// when the body is empty or when any exception occurs while connecting or reading.
	final int BUFFER = 1024;
	InputStream input = null;
	// 链接远程,并下载得到file
	String file = null;
	try {
		URL urlTarget = new URL(url);
		HttpURLConnection httpCon = (HttpURLConnection) urlTarget
				.openConnection();
		input = httpCon.getInputStream();
		byte[] buff = new byte[BUFFER];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count;
		while ((count = input.read(buff)) != -1) {
			bytes.write(buff, 0, count);
		}
		if (bytes.size() > 0) {
			file = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
		}
		input.close();
		return file;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return file;

}
//从Asx内容中取出真实地址并播放
public void getRealURL(String buf) {


	// Extracts the media URL from the text of an asx playlist returned by downloadFile.
	String marker = "REF HREF=";
	String quote = "\"";

	// Starts 10 characters past the marker: the 9 characters of "REF HREF=" plus one more, which
	// is the opening quote. It ends at the closing quote, so `REF HREF="u" />` yields `u`. Only
	// the first occurrence of the marker is used.
	int start = (buf.indexOf(marker) + 10);
	int end = buf.indexOf(quote, start);

	// substring throws when no closing quote follows the marker.
	String realUrl = buf.substring(start, end);
	
	// The extracted address goes to an external player, not to VideoModule.
	intentforPlayer(realUrl);
}

@Override
// 监听返回键
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The hardware back key closes the activity instead of stepping back through WebView history.
	// In-page back is only available through imgButton6.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}

/**
 * Opens VideoModule in this app and passes the link under the extra key "url".
 */
public void intentSkip(String url) {
	

	Intent intent = new Intent(this, VideoModule.class);
	intent.putExtra("url", url);
	startActivity(intent);

}
public void intentforPlayer(String url){
	 Uri uri = Uri.parse(url);  
	 
	 Intent intent = new Intent();   
	 intent.setAction(Intent.ACTION_VIEW);  
	 intent.putExtra("Caller", "OTHER");
	 intent.setDataAndType(uri, "video/*");   
	 startActivity(intent);  
}
private class ViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String rtsp = "rtsp";
		String mp4 = "mp4";
		if (url.indexOf(rtsp) == 0) {
			
			intentSkip(url);
		}
		if (url.indexOf("http") == 0 && url.contains(mp4)) {
			intentSkip(url);
		}
		// An asx link is fetched here and its first REF HREF target is played, and the WebView is
		// not navigated.
		if (url.contains("asx")) {
			getRealURL(downloadFile(url));
		} else if ((url.indexOf(rtsp) != 0) && !url.contains(mp4)) {
			browser.startAnimation(anim);
			view.loadUrl(url);
			urlLoadChange(url);
		}
		
		return true;
	}

}

private class ViewChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

}

/**
 * Shows a modal notice whose only button finishes the activity, so every message shown through it
 * ends this screen once acknowledged.
 */
public void show_msg(String msg) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("提示:").setMessage(msg)
			.setIcon(R.drawable.icon).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 当点击确定按钮时退出程序
							finish();
						}
					}).show();
}


/**
 * Both animations are null until onCreate creates them, so the click listeners rely on onCreate
 * having run first.
 */
private Animation anim = null;
private Animation animleft = null;
private String[] urlTotal;
private int CurrentIndex = 0;
private int size = 1000;

LinearLayout layoutMain;
Timer timer = new Timer();
/**
 * The Handler is created while the activity is constructed on the main thread, so handleMessage
 * runs there and can change the content view. Only message 1 is acted on.
 */
Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			setContentView(layoutMain);
			break;
		}
		super.handleMessage(msg);
	}
};

/**
 * Runs on the Timer's background thread, which cannot touch views. It therefore only posts message
 * 1 for the handler to act on.
 */
TimerTask task = new TimerTask() {
	public void run() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
};
}
