/*
 * Drives VideoModule under Robolectric: open follows a real portal link to get the launching
 * intent, prepare fakes the media player's prepared callback, and later advances the main looper's
 * clock so that timed hides and progress updates run. Private popups and views are read by
 * reflection through field, and a popup counts as hidden when its height is 0. Each test opens its
 * own player, prepares it where playback matters, and checks the view, buttons, seek bar and
 * closing paths against fixed numbers from an 800x480 landscape screen.
 */
package Bon.HBplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The player's jobs, with VideoModule started by the intent that a link in bxplayer sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class PlayerTest {
	private static final String VIDEO = "http://media.example/a.mp4";

	/**
	 * Builds the player from the intent the portal starts for the link, so the url extra handoff
	 * is covered too; setup runs create, start and resume.
	 */
	static ActivityController<VideoModule> open(String url) {
		bxplayer portal = PortalTest.launch().get();
		PortalTest.link(portal, url);
		Intent intent = shadowOf(portal).getNextStartedActivity();
		return Robolectric.buildActivity(VideoModule.class, intent).setup();
	}

	/** Waits, in real time, for the timer that first shows the controls. */
	static VideoModule openWithControls(String url) throws InterruptedException {
		VideoModule player = open(url).get();
		// Each pass sleeps 20 ms and then drains the main looper so that whatever the timer posted
		// runs; after 10 s the loop stops and the assertion below fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!popup(player, "controlWindow").isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(popup(player, "controlWindow").isShowing());
		return player;
	}

	/** Plays the media's part: a 640x360 video of the given length is prepared. */
	static void prepare(VideoModule player, int duration) {
		// The shadow's duration is set before the callback fires, so the player sees the given
		// length when it fills in the duration text and seek bar maximum.
		shadowOf(player.videoView).setDuration(duration);
		// The listener the player registered is called directly with a MediaPlayer whose video
		// size is fixed at 640x360, which the scale test's numbers rest on.
		shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public int getVideoWidth() {
				return 640;
			}

			@Override
			public int getVideoHeight() {
				return 360;
			}
		});
		// Runs whatever the callback posted to the main thread before the test looks at the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(VideoModule player, String name) {
		try {
			Field field = VideoModule.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(player);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test rather than yielding null.
			throw new AssertionError(e);
		}
	}

	static PopupWindow popup(VideoModule player, String name) {
		return (PopupWindow) field(player, name);
	}

	static boolean controlsShown(VideoModule player) {
		// Both windows must report a positive height to count as shown; hidden controls have
		// height 0.
		return popup(player, "controlWindow").getHeight() > 0
				&& popup(player, "extralWindow").getHeight() > 0;
	}

	static View control(VideoModule player, int id) {
		return ((View) field(player, "controlView")).findViewById(id);
	}

	static void click(VideoModule player, int id) {
		control(player, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int art(View button) {
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	static void later(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static void tap(VideoModule player) {
		long down = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make one tap; the looper is advanced after
		// each event so delayed handlers can run.
		player.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		later(50);
		long up = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 100, 100, 0));
		later(50);
	}

	@Test
	public void openShowsControlsThenPreparedMediaPlaysAndHidesThem() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		assertEquals(R.drawable.loading,
				shadowOf(player.videoView.getBackground()).getCreatedFromResId());
		assertTrue(controlsShown(player));
		assertEquals(64, popup(player, "progressWindow").getHeight());
		SeekBar seekBar = (SeekBar) control(player, R.id.seekbar);
		assertFalse(seekBar.isEnabled());
		// Before the media is prepared, the buttons do nothing.
		click(player, R.id.button3);
		assertTrue(player.videoView.isPlaying());

		prepare(player, 3725000);
		// 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, shown as 01:02:05.
		assertEquals("01:02:05", ((TextView) control(player, R.id.duration)).getText().toString());
		assertEquals(3725000, seekBar.getMax());
		assertTrue(seekBar.isEnabled());
		assertTrue(player.videoView.isPlaying());
		// Before preparing, the loading popup is 64 high; once the media is prepared it drops to
		// 0.
		assertEquals(0, popup(player, "progressWindow").getHeight());
		// The prepared video fills the whole 800x480 dp screen set by the class's qualifiers.
		assertEquals(800, player.videoView.getLayoutParams().width);
		assertEquals(480, player.videoView.getLayoutParams().height);

		player.videoView.seekTo(61000);
		// One second on the looper clock lets the progress update read the 61000 ms position as
		// 00:01:01; the controls are still up, and 4 s more hides them.
		later(1000);
		assertEquals("00:01:01", ((TextView) control(player, R.id.has_played)).getText().toString());
		assertEquals(61000, seekBar.getProgress());
		assertTrue(controlsShown(player));
		later(4000);
		assertFalse(controlsShown(player));
	}

	@Test
	public void playPauseTogglesPlaybackAndArt() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		prepare(player, 60000);
		View play = control(player, R.id.button3);
		assertEquals(R.drawable.media_pause, art(play));
		click(player, R.id.button3);
		assertFalse(player.videoView.isPlaying());
		assertEquals(R.drawable.media_play, art(play));
		click(player, R.id.button3);
		assertTrue(player.videoView.isPlaying());
		assertEquals(R.drawable.media_pause, art(play));
	}

	@Test
	public void rewindAndForwardStayWithinTheMedia() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		prepare(player, 20000);
		player.videoView.seekTo(3000);
		// Steps are 5000 ms: rewinding from 3000 would go below zero, so the position stays at
		// 3000.
		click(player, R.id.button2);
		assertEquals(3000, player.videoView.getCurrentPosition());
		click(player, R.id.button4);
		click(player, R.id.button4);
		click(player, R.id.button4);
		// Three forward steps go 3000, 8000, 13000, 18000; a fourth to 23000 would pass the 20000
		// ms end, so it is skipped.
		assertEquals(18000, player.videoView.getCurrentPosition());
		click(player, R.id.button4);
		assertEquals(18000, player.videoView.getCurrentPosition());
		click(player, R.id.button2);
		assertEquals(13000, player.videoView.getCurrentPosition());
	}

	@Test
	public void userDragSeeksAndTheLoopsOwnUpdatesDoNot() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		prepare(player, 60000);
		SeekBar seekBar = (SeekBar) control(player, R.id.seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// A change not made by the user, as the update loop makes, must not seek; only fromUser
		// true moves the position.
		listener.onProgressChanged(seekBar, 9000, false);
		assertEquals(0, player.videoView.getCurrentPosition());
		listener.onProgressChanged(seekBar, 9000, true);
		assertEquals(9000, player.videoView.getCurrentPosition());
	}

	@Test
	public void scaleButtonTogglesFullScreenAndTheVideosShape() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		prepare(player, 60000);
		View screen = ((View) field(player, "extralView")).findViewById(R.id.screen);
		// Each row is width, height and button art after one press; 444 is 790 scaled by the
		// video's 360/640 (444.375, truncated), and the second press goes back to the full
		// 800x480.
		int[][] expected = {{790, 444, R.drawable.ic_media_4_3}, {800, 480, R.drawable.ic_media_all}};
		for (int[] step : expected) {
			PortalTest.touch(screen, MotionEvent.ACTION_DOWN);
			PortalTest.touch(screen, MotionEvent.ACTION_UP);
			assertEquals(step[0], player.videoView.getLayoutParams().width);
			assertEquals(step[1], player.videoView.getLayoutParams().height);
			assertEquals(step[2], shadowOf(screen.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void singleTapTogglesTheControlsAndDoubleTapDoesNothing() throws InterruptedException {
		VideoModule player = openWithControls(VIDEO);
		prepare(player, 600000);
		// The controls hide 5 s after showing, so the tap checks start from hidden.
		later(5000);
		assertFalse(controlsShown(player));
		tap(player);
		// The 400 ms wait lets a single tap be told apart from the first half of a double tap
		// before the check.
		later(400);
		assertTrue(controlsShown(player));
		// A second tap within 5 s hides them; the hide still queued from the first tap then
		// must not leave the next tap without effect.
		later(1000);
		tap(player);
		later(400);
		assertFalse(controlsShown(player));
		later(5000);
		tap(player);
		later(400);
		assertTrue(controlsShown(player));
		later(5000);
		assertFalse(controlsShown(player));

		// Two taps back to back form a double tap, which leaves the hidden controls hidden.
		tap(player);
		tap(player);
		later(400);
		assertFalse(controlsShown(player));
	}

	@Test
	public void exitBackKeyAndTheEndOfTheMediaClose() throws InterruptedException {
		VideoModule exit = openWithControls(VIDEO);
		((View) field(exit, "extralView")).findViewById(R.id.exit).performClick();
		assertTrue(exit.isFinishing());

		ActivityController<VideoModule> controller = open(VIDEO);
		VideoModule back = controller.get();
		assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(back.isFinishing());
		// Closed before the controls' 0.5 s timer fires: the timer must not show them afterwards.
		controller.pause().stop().destroy();
		// 700 ms of real time outlasts the 0.5 s timer, and idling afterwards runs anything it
		// posted to the destroyed player.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();

		VideoModule end = open(VIDEO).get();
		prepare(end, 60000);
		assertFalse(end.isFinishing());
		// Completion is signalled through the listener the player set, with a bare MediaPlayer
		// since only the call matters.
		shadowOf(end.videoView).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(end.isFinishing());
	}

	@Test
	public void pauseAndResumeGoOnFromTheSamePosition() throws InterruptedException {
		ActivityController<VideoModule> controller = open(VIDEO);
		VideoModule player = controller.get();
		prepare(player, 60000);
		player.videoView.seekTo(42000);
		controller.pause();
		assertFalse(player.videoView.isPlaying());
		assertEquals(R.drawable.media_play, art(control(player, R.id.button3)));
		// Moving the shadow to 0 while paused shows that resume seeks back to the position kept at
		// pause, not to wherever the view is.
		player.videoView.seekTo(0);
		// Coming back shows the controls again, but not the loading popup of prepared media.
		controller.stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42000, player.videoView.getCurrentPosition());
		assertTrue(player.videoView.isPlaying());
		assertEquals(R.drawable.media_pause, art(control(player, R.id.button3)));
		assertTrue(controlsShown(player));
		assertEquals(0, popup(player, "progressWindow").getHeight());

		// show_msg puts its text in an alert dialog, checked here as the latest one shown.
		player.show_msg("网络错误");
		assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void streamCannotBePausedSkippedOrSeekedAndClosesOnPause() throws InterruptedException {
		// An rtsp address is treated as a stream: play/pause, both skip buttons and user seeks all
		// leave it playing at 10000, and pausing the activity finishes it rather than pausing
		// playback.
		ActivityController<VideoModule> controller = open("rtsp://media.example/live");
		VideoModule player = controller.get();
		prepare(player, 60000);
		player.videoView.seekTo(10000);
		click(player, R.id.button3);
		assertTrue(player.videoView.isPlaying());
		click(player, R.id.button2);
		click(player, R.id.button4);
		SeekBar seekBar = (SeekBar) control(player, R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		assertEquals(10000, player.videoView.getCurrentPosition());
		controller.pause();
		assertTrue(player.videoView.isPlaying());
		assertTrue(player.isFinishing());
	}
}
