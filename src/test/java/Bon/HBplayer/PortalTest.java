/*
 * Drives the bxplayer portal from its launch intent: launch builds and resumes it, launchBrowser
 * waits out the splash, and small helpers reach the tab bar and WebView by child position inside
 * layoutMain. Tabs are driven by raw touch events and checked by the drawable each background was
 * made from, against TAB_ART; links go straight to the WebViewClient's shouldOverrideUrlLoading.
 * The tests cover the splash, the network and airplane-mode dialogs, tab art and page loads, the
 * back tab, link routing to VideoModule, an ASX playlist served from a local HTTP server, and the
 * back key.
 */
package Bon.HBplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The portal's jobs, with bxplayer started from the launcher. No test destroys a closing portal: that exits. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	/**
	 * Base address to which each tab's page name plus .aspx is appended in the checks.
	 */
	private static final String SITE = "http://media.example/";
	/** Each of tabs 1 to 5: its normal, pressed and selected art. */
	private static final int[][] TAB_ART = {
			{R.drawable.zhuye, R.drawable.zhuye_1, R.drawable.zhuye_2},
			{R.drawable.zhibo, R.drawable.zhibo_1, R.drawable.zhibo_2},
			{R.drawable.dianbo, R.drawable.dianbo_1, R.drawable.dianbo_2},
			{R.drawable.zhuanti, R.drawable.zhuanti_1, R.drawable.zhuanti_2},
			{R.drawable.more, R.drawable.more_1, R.drawable.more_2}};

	static ActivityController<bxplayer> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage("Bon.HBplayer");
		// Builds bxplayer with the package's launcher intent, as a start from the home screen
		// would give; setup runs create, start and resume.
		return Robolectric.buildActivity(bxplayer.class, launcher).setup();
	}

	/** Waits, in real time, for the splash timer to swap the browser layout in. */
	static bxplayer launchBrowser() throws InterruptedException {
		bxplayer activity = launch().get();
		long end = System.currentTimeMillis() + 10000;
		// The splash holds the content view until its timer swaps layoutMain in; each pass sleeps
		// 50 ms and drains the looper, and after 10 s the assertion fails instead of looping on.
		while (content(activity) != activity.layoutMain && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(content(activity) == activity.layoutMain);
		return activity;
	}

	static View content(bxplayer activity) {
		// The first child of the content frame is whatever setContentView last installed: the
		// splash image or layoutMain.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static WebView web(bxplayer activity) {
		// Child 0 of layoutMain is the tab bar and child 1 the WebView; these positions must match
		// the layout or the casts fail.
		return (WebView) activity.layoutMain.getChildAt(1);
	}

	static View tab(bxplayer activity, int n) {
		ViewGroup bar = (ViewGroup) activity.layoutMain.getChildAt(0);
		// n is 1-based: tabs 1 to 5 are the pages and 6 is the back tab, all inside the bar's
		// first child.
		return ((ViewGroup) bar.getChildAt(0)).getChildAt(n - 1);
	}

	static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Both event times are now and the point is 0,0; the looper is drained so that handlers
		// posted by the touch listener have run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean link(bxplayer activity, String url) {
		WebViewClient client = shadowOf(web(activity)).getWebViewClient();
		// Calls the WebView client directly, as the WebView would for a clicked link; true means
		// the app took the link itself.
		return client.shouldOverrideUrlLoading(web(activity), url);
	}

	@Test
	public void startShowsSplashThenTabsOverTheHomePage() throws InterruptedException {
		ActivityController<bxplayer> controller = launch();
		bxplayer activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ImageView splash = (ImageView) content(activity);
		assertEquals(R.drawable.qidong, shadowOf(splash.getDrawable()).getCreatedFromResId());

		activity = launchBrowser();
		View bar = activity.layoutMain.getChildAt(0);
		assertEquals(Color.DKGRAY, ((ColorDrawable) bar.getBackground()).getColor());
		// Six tab views: five pages and the back tab.
		assertEquals(6, ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildCount());
		assertEquals(SITE + "Default.aspx", shadowOf(web(activity)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void narrowScreenShowsTheSmallSplashAndWidensTheTabs() {
		bxplayer activity = launch().get();
		ImageView splash = (ImageView) content(activity);
		assertEquals(R.drawable.qidong1, shadowOf(splash.getDrawable()).getCreatedFromResId());
		for (int n = 1; n <= 6; n++) {
			// On the 240 dp wide screen each of the six tabs gets a minimum width of 40.
			assertEquals(40, tab(activity, n).getMinimumWidth());
		}
	}

	static void assertDialogClosesTheActivity(bxplayer activity, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must match exactly, and the activity finishes only once its
		// positive button is pressed.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void airplaneModeShowsADialogThatCloses() {
		ShadowSettings.setAirplaneMode(true);
		assertDialogClosesTheActivity(launch().get(), "请不要在飞行模式下使用.");
	}

	@Test
	public void noNetworkShowsADialogThatCloses() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the portal shows the dialog and loads no page at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		bxplayer activity = launch().get();
		assertDialogClosesTheActivity(activity, "请您设置您的网络接入方式");
		assertEquals(null, shadowOf(web(activity)).getLastLoadedUrl());
	}

	@Test
	public void tabsShowPressedAndSelectedArtAndLoadTheirPages() throws InterruptedException {
		bxplayer activity = launchBrowser();
		String[] pages = {"Default", "Live", "Demand", "Search", "More"};
		// Tabs are visited 2, 3, 4, 5 and back to 1, each time leaving the one selected before,
		// starting from tab 1 selected after launch.
		int[] order = {2, 3, 4, 5, 1};
		int previous = 1;
		for (int n : order) {
			touch(tab(activity, n), MotionEvent.ACTION_DOWN);
			// While pressed, the new tab shows its pressed art and the old one keeps its selected
			// art; on release the new one turns selected, the old one normal, and its page loads.
			assertEquals(TAB_ART[n - 1][1], art(tab(activity, n)));
			assertEquals(TAB_ART[previous - 1][2], art(tab(activity, previous)));
			touch(tab(activity, n), MotionEvent.ACTION_UP);
			assertEquals(TAB_ART[n - 1][2], art(tab(activity, n)));
			assertEquals(TAB_ART[previous - 1][0], art(tab(activity, previous)));
			assertEquals(SITE + pages[n - 1] + ".aspx", shadowOf(web(activity)).getLastLoadedUrl());
			previous = n;
		}
		// Tapping the selected tab keeps it selected.
		touch(tab(activity, 1), MotionEvent.ACTION_DOWN);
		touch(tab(activity, 1), MotionEvent.ACTION_UP);
		assertEquals(R.drawable.zhuye_2, art(tab(activity, 1)));
	}

	@Test
	public void backTabStepsBackOnlyWhenThereIsHistory() throws InterruptedException {
		bxplayer activity = launchBrowser();
		View back = tab(activity, 6);
		touch(back, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.fanhui_1, art(back));
		touch(back, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.fanhui, art(back));
		// With no history, releasing the back tab only changes its art and never calls goBack.
		assertEquals(0, shadowOf(web(activity)).getGoBackInvocations());

		// Two entries give the WebView something to go back to, so the next press calls goBack
		// once.
		shadowOf(web(activity)).pushEntryToHistory(SITE + "Default.aspx");
		shadowOf(web(activity)).pushEntryToHistory(SITE + "Live.aspx");
		touch(back, MotionEvent.ACTION_DOWN);
		touch(back, MotionEvent.ACTION_UP);
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
	}

	@Test
	public void linksOpenThePlayerOrLoadInPlaceWithTheirTab() throws InterruptedException {
		bxplayer activity = launchBrowser();
		// Both an rtsp stream and an http mp4 address open VideoModule with the address in the url
		// extra, and the page in the WebView does not change.
		for (String url : new String[] {"rtsp://media.example/live", "http://media.example/a.mp4"}) {
			assertTrue(link(activity, url));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(VideoModule.class.getName(), started.getComponent().getClassName());
			assertEquals(url, started.getStringExtra("url"));
		}
		assertEquals(SITE + "Default.aspx", shadowOf(web(activity)).getLastLoadedUrl());

		String[][] pages = {
				{"MoreList.aspx", "5"}, {"SubjectList.aspx", "4"}, {"ProgList.aspx?id=3", "3"},
				{"LiveDetails.aspx", "2"}, {"indexMore.aspx", "1"},
				// The checks run in order, so the last match wins.
				{"Default.aspx?from=LiveList.aspx", "1"}, {"Subject.aspx?msgt=1", "3"}};
		for (String[] page : pages) {
			assertTrue(link(activity, SITE + page[0]));
			assertEquals(SITE + page[0], shadowOf(web(activity)).getLastLoadedUrl());
			int n = Integer.parseInt(page[1]);
			for (int t = 1; t <= 5; t++) {
				// Only tab n shows its selected art and every other page tab shows normal art; the
				// page name labels a failing assertion.
				assertEquals(page[0], TAB_ART[t - 1][t == n ? 2 : 0], art(tab(activity, t)));
			}
		}
		// No page link started another activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void asxLinkPlaysTheAddressInsideInTheSystemPlayer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress to build the link.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] asx = "<ASX version=\"3.0\"><Entry><REF HREF=\"mms://media.example/s\" /></Entry></ASX>"
				.getBytes(StandardCharsets.UTF_8);
		server.createContext("/list.asx", exchange -> {
			exchange.sendResponseHeaders(200, asx.length);
			exchange.getResponseBody().write(asx);
			exchange.close();
		});
		server.start();
		try {
			bxplayer activity = launchBrowser();
			assertTrue(link(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/list.asx"));
			Intent started = shadowOf(activity).getNextStartedActivity();
			// The address inside the playlist's REF goes to another app as a video view intent,
			// not to VideoModule, and the WebView stays on the home page.
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals("mms://media.example/s", started.getDataString());
			assertEquals("video/*", started.getType());
			assertEquals("OTHER", started.getStringExtra("Caller"));
			assertEquals(SITE + "Default.aspx", shadowOf(web(activity)).getLastLoadedUrl());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port held.
			server.stop(0);
		}
	}

	@Test
	public void backKeyClosesThePortal() throws InterruptedException {
		ActivityController<bxplayer> controller = launch();
		// A configuration change destroys and recreates the portal without exiting the process.
		bxplayer first = controller.get();
		// After recreate the controller holds a new instance, and the back key on that one still
		// finishes the portal.
		controller.recreate();
		assertTrue(controller.get() != first);
		controller.pause().resume();
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(controller.get().isFinishing());
	}
}
