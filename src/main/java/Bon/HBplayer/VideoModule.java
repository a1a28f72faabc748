/*
 * Plays the video named by the intent's "url" extra in a full-screen landscape activity, with its
 * controls shown in popup windows over the view. Control runs through myHandler on the main
 * thread: a one-shot timer posts SHOW_CONTROLER, taps and buttons queue delayed HIDE_CONTROLER
 * messages, and PROGRESS_CHANGED repeats itself to keep the seek bar and clock current. The
 * buttons and seeking do nothing until onPrepared sets isPrepare and seek. A path containing
 * "rtsp" turns off pausing and seeking, and makes onPause end the activity instead of saving the
 * position.
 */
package Bon.HBplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoModule extends Activity{
	/**
	 * Message codes for myHandler; PROGRESS_CHANGED shares the value 0 with SCREEN_FULL, which is
	 * harmless because the two sets are only compared in separate switches.
	 */
	private static final int HIDE_CONTROLER=1;
	private static final int SHOW_CONTROLER=2;
	private static final int PROGRESS_CHANGED=0;
	private static final int HIDE_PROGRESS=3;
	private static final int SCREEN_FULL=0;
	private static final int SCREEN_DEFAULT=1;
	/**
	 * Delays in milliseconds: TIME is the hide delay for a HIDE_CONTROLER request, and TIME1 is
	 * both the usual auto-hide delay and the 5-second step of the back and forward buttons.
	 */
	private static final int TIME=2000;
	private static final int TIME1=5000;
    protected VideoView videoView = null;
    private View progressView = null;
    private PopupWindow progressWindow= null;
    private View extralView = null;
    private PopupWindow extralWindow= null;
    private View controlView = null;
    private PopupWindow controlWindow= null;
    private ImageButton back = null;
    private ImageButton play = null;
    private ImageButton forward= null;
    private SeekBar seekBar = null;
    private TextView durationTextView = null;
    private TextView playedTextView = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Starts true to match the SCREEN_FULL scale that onPrepared applies, so the first press of
     * the screen button switches to the fitted size.
     */
    private boolean isFullScreen = true;
    private boolean isPopWindows = false;
    private boolean isPrepare = false;
    /**
     * Tracks the play button's state rather than asking videoView; the play button flips it and
     * onResume resets it to true.
     */
    private boolean isPlaying = true;
    private int screenWidth,screenHeight;
    private ImageButton exitButton,screenButton;
    /**
     * The timer thread must not touch views, so its single run only posts SHOW_CONTROLER to the
     * handler.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask()
    {
      	    public void run()
      		{
      	      	Message message = new Message();
      	      	message.what = SHOW_CONTROLER;
      	      	myHandler.sendMessage(message);
      		}
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every message case may touch views.
     */
    Handler myHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    		case PROGRESS_CHANGED:
    			// The progress loop. Each PROGRESS_CHANGED reads the position, updates the bar and
    			// clock, then queues itself again a second later, so it keeps running until onPause
    			// or onDestroy removes it. Callers check hasMessages first so that only one loop is
    			// ever queued.
    			int i = videoView.getCurrentPosition();
                seekBar.setProgress(i);
                
                // Worked example: 3725000 ms gives i = 3725, minute = 62, hour = 1, second = 5,
                // then minute = 2, shown as "01:02:05".
                i = i/1000;
                int minute = i/60;
                int hour = minute/60;
                int second = i%60;
                minute %= 60;
                playedTextView.setText(String.format("%02d:%02d:%02d", hour,minute,second));
                myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
                break;
    		case HIDE_CONTROLER:
    			hideController();
    			break;
    		case SHOW_CONTROLER:
    			showController();
    			// The loading popup only until the media is prepared, since onPrepared hides it once.
    			if(!isPrepare)
    				showProgress();
    			// Drops any further queued SHOW_CONTROLER, such as the one onRestart sends, so the
    			// controls are not shown twice.
    			if(myHandler.hasMessages(SHOW_CONTROLER))
    				myHandler.removeMessages(SHOW_CONTROLER);
    			break;
    		}
    		super.handleMessage(msg);
    	}
    }; 
    /**
     * Position saved by onPause and restored by onResume; it stays 0 on first launch, so the first
     * onResume seeks to the start.
     */
    private int playedTime = 0;
    /**
     * Any path containing "rtsp" anywhere counts as a stream, not only one that starts with that
     * scheme.
     */
    private boolean rtsp = false;
    private boolean seek = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//DisplayMetrics用来保存屏幕的信息
		DisplayMetrics dm = new DisplayMetrics();
		//getWindowManager()得到WindowManager，可以更新和删除窗口。 getDefaultDisplay（）得到默认的显示器;getMetrics(outMetrics)从显示器抓取显示信息用来填充这个DisplayMetrics。
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//下面两个变量，说明了屏幕的宽高
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// requestWindowFeature must come before setContentView further down, or the platform
		// throws.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		RelativeLayout layoutInside = new RelativeLayout(this);
		layoutInside.setBackgroundResource(R.drawable.loading);
		
		progressView = getLayoutInflater().inflate(R.layout.progress, null);
        progressWindow = new PopupWindow(progressView);
		controlView = getLayoutInflater().inflate(R.layout.controler, null);
        controlWindow = new PopupWindow(controlView);
        
        back = (ImageButton)controlView.findViewById(R.id.button2);
        back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{  
				if(isPrepare)
				{
					if(myHandler.hasMessages(HIDE_CONTROLER))//如果消息队列还有隐藏控制条的消息，则先清除
		 	 			myHandler.removeMessages(HIDE_CONTROLER);
		 	 	
					hideControllerDelay(SHOW_CONTROLER);//让控制条保持显示，TIME1时间后再隐藏
		 	 	
		 	 	    if(videoView.isPlaying() && !rtsp)
		 	 	    {
		 	 	    	// Rewind only when at least TIME1 has played: at 3000 ms nothing happens,
		 	 	    	// instead of seeking to 0.
		 	 	    	int times = videoView.getCurrentPosition();
		 	 	    	if(videoView.getCurrentPosition()-TIME1>= 0){
		 	 	    		videoView.seekTo(times-TIME1);
		 	 	    	}
		 	 	    }
				}
			}	
		});
        
        play = (ImageButton)controlView.findViewById(R.id.button3);
		play.setOnClickListener(new View.OnClickListener()
		{
	 	    public void onClick(View v)
	 	    {
	 	    	 if(isPrepare)
	 	    	 {
	 	    		if (myHandler.hasMessages(HIDE_CONTROLER))//如果消息队列还有隐藏控制条的消息，则先清除
	 	    			myHandler.removeMessages(HIDE_CONTROLER);
	 	    		
	 	    		hideControllerDelay(SHOW_CONTROLER);//让控制条保持显示，TIME1时间后再隐藏

	 	    		if(!rtsp)
	 	    		{
	 	    			// Only non-stream media can pause; for rtsp the press just keeps the
	 	    			// controls visible.
	 	    			if(isPlaying)
			 	    	{
			 	    		videoView.pause();
			 	    		play.setImageResource(R.drawable.media_play);
			 	    	}
			 	    	else
			 	    	{
			 	    		videoView.start();
			 	    		play.setImageResource(R.drawable.media_pause);
			 	    	}
			 	    	isPlaying = !isPlaying;
	 	    		}
	 	    	}	
	 	    }
		});
        
        forward = (ImageButton)controlView.findViewById(R.id.button4);
	 	forward.setOnClickListener(new View.OnClickListener()
	 	{
		 	public void onClick(View v)
			{ 
			   if(isPrepare)
			   {
				  if(myHandler.hasMessages(HIDE_CONTROLER))//如果消息队列还有隐藏控制条的消息，则先清除
		 	 		 myHandler.removeMessages(HIDE_CONTROLER);
		 	 	
				  hideControllerDelay(SHOW_CONTROLER);//让控制条保持显示，TIME1时间后再隐藏
		 	 	
		 	 	  if(videoView.isPlaying() && !rtsp)
		 	 	  {
		 	 	    	int times = videoView.getCurrentPosition();
		 	 	    	// Forward only when at least TIME1 remains: with a 60000 ms duration, a
		 	 	    	// press at 57000 ms does nothing.
		 	 	    	if(videoView.getCurrentPosition()+TIME1<=videoView.getDuration()){
		 	 	    		videoView.seekTo(times + TIME1);
		 	 	    	}
		 	 	   }
			   }
			}
	 	 });
	 	
	 	 seekBar = (SeekBar)controlView.findViewById(R.id.seekbar);
	 	 // Stays disabled until onPrepared sets its max to the duration.
	 	 seekBar.setEnabled(false);
	 	 seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	 	 {

				@Override
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					// The fromUser check keeps the progress loop's own setProgress calls from
					// seeking back to the same place.
					if(fromUser)
					if(seek && !rtsp){
						videoView.seekTo(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekbar) {
					if(myHandler.hasMessages(HIDE_CONTROLER))//如果消息队列还有隐藏控制条的消息，则先清除
		 	 			myHandler.removeMessages(HIDE_CONTROLER);
		 	 	}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					hideControllerDelay(SHOW_CONTROLER);
				}
        });
        durationTextView = (TextView)controlView.findViewById(R.id.duration);
        playedTextView = (TextView)controlView.findViewById(R.id.has_played);

        extralView = getLayoutInflater().inflate(R.layout.extral, null);
        extralWindow = new PopupWindow(extralView);
        exitButton = (ImageButton) extralView.findViewById(R.id.exit);
        screenButton = (ImageButton) extralView.findViewById(R.id.screen);

        exitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{  
				finish();
			}	
		});
        screenButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale toggles on release, and returning false lets the button handle the
				// event as usual.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
				  if(myHandler.hasMessages(HIDE_CONTROLER))//如果消息队列还有隐藏控制条的消息，则先清除
		 	 		myHandler.removeMessages(HIDE_CONTROLER);
				  
				  hideControllerDelay(SHOW_CONTROLER);//让控制条保持显示，TIME1时间后再隐藏
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Full screen switches to the aspect-fitted size, and the button's image
					// changes to show the other option.
					if(isFullScreen)
					{
						screenButton.setBackgroundResource(R.drawable.ic_media_4_3);
						setVideoScale(SCREEN_DEFAULT);
				    }
					else
					{
						screenButton.setBackgroundResource(R.drawable.ic_media_all);
						setVideoScale(SCREEN_FULL);
				    }
					isFullScreen = !isFullScreen;
				}
				return false;
			}
        });
        
        // VideoView comes from this package, since android.widget.VideoView is not imported; it is
        // centred and shown over the loading background.
        videoView = new VideoView(this);
        RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        Param.addRule(RelativeLayout.CENTER_IN_PARENT);//设置放在界面的中央
        layoutInside.addView(videoView, Param);
        setContentView(layoutInside);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
				// Consuming double taps means they do not count as single taps, so they never
				// toggle the controls.
				public boolean onDoubleTap(MotionEvent e)//双击后触发
				{
					return true;
				}

				public boolean onSingleTapConfirmed(MotionEvent e)//不是双击事件则触发
				{
					// Restarts the progress loop if onPause removed it, and the hasMessages check
					// keeps a second loop from starting.
					if(!myHandler.hasMessages(PROGRESS_CHANGED))
						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					if (isPopWindows) 
					    hideController();
					else 
					{
						updataController();
						if (myHandler.hasMessages(HIDE_CONTROLER))
							myHandler.removeMessages(HIDE_CONTROLER);
						hideControllerDelay(SHOW_CONTROLER);
					}
					return true;
				}
	 	});
		Bundle extras = getIntent().getExtras();
		String path=null;
		if(extras !=null)
		{
			path=extras.getString("url");
		}
		if(path != null && path.contains("rtsp")){
			rtsp = true;
		}
		// Runs once, 500 ms after creation, to show the controls and, before preparation, the
		// loading popup.
		timer.schedule(task, 500);//500毫秒之后执行一次
		
		// With no path nothing loads, onPrepared never runs, and every button stays inert.
		if (path != null) 
		{	
		    initialize(path);
		}
		
		// Duration is only known here, so the seek bar range and total time are set now, the
		// loading image and popup are removed, and isPrepare, seek and the seek bar enable the
		// controls.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mediaPlayer)
			{   
				setVideoScale(SCREEN_FULL);

			    int i = videoView.getDuration();
	            seekBar.setMax(i);
	            i = i/1000;
	            int minute = i/60;
	            int hour = minute/60;
	            int second = i%60;
	            minute %= 60;
	            durationTextView.setText(String.format("%02d:%02d:%02d", hour,minute,second));
	            
	            play.setImageResource(R.drawable.media_pause);
				hideControllerDelay(SHOW_CONTROLER);
				hideProgress();
	            
				if(!myHandler.hasMessages(PROGRESS_CHANGED))
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				videoView.start();
				videoView.setBackgroundDrawable(null);
				isPrepare = true;
				seek = true;
				seekBar.setEnabled(true);
			}
	     });
		// Reaching the end closes the player.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		    public void onCompletion(MediaPlayer mediaPlayer)
		    {
		    	finish();
		    }
	   });
    }

    public boolean onTouchEvent(MotionEvent event)
	{
		// Taps go to the gesture detector first; only events it does not consume fall through to
		// Activity.
		boolean result = mGestureDetector.onTouchEvent(event);//如果触摸事件被手势识别器消化了，那么返回值就是true，否则false
		if (!result) 
		{
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}
    /**
     * SCREEN_FULL stretches the video to the screen; SCREEN_DEFAULT fits the video's aspect ratio
     * inside a 10-pixel margin. Example: an 800x480 screen and 640x360 video give 790x470 at
     * first, and since 640*470 = 300800 > 790*360 = 284400 the height becomes 790*360/640 = 444,
     * so 790x444. If either video size is 0, it uses 790x470 unchanged.
     */
    private void setVideoScale(int flag) 
	{
		switch (flag) 
		{
			case SCREEN_FULL:
				videoView.setVideoScale(screenWidth, screenHeight);
				break;
			case SCREEN_DEFAULT:
				int videoWidth = videoView.getVideoWidth();
				int videoHeight = videoView.getVideoHeight();
				int mWidth = screenWidth - 10;
				int mHeight = screenHeight - 10;
	
				if (videoWidth > 0 && videoHeight > 0) 
				{
					if (videoWidth * mHeight > mWidth * videoHeight) 
					{
						mHeight = mWidth * videoHeight / videoWidth;
					} 
					else if (videoWidth * mHeight < mWidth * videoHeight) 
					{
						mWidth = mHeight * videoWidth / videoHeight;
					}
				}     
				videoView.setVideoScale(mWidth, mHeight);		
				break;
	     }
    }	
    /**
     * Both cases queue HIDE_CONTROLER and differ only in delay: 2000 ms for HIDE_CONTROLER and
     * 5000 ms for SHOW_CONTROLER; any other value queues nothing.
     */
    private void hideControllerDelay(int No)
	{
		switch (No) 
		{
			case HIDE_CONTROLER:
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
				break;
			case SHOW_CONTROLER:
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME1);
				break;
		}
    }
    /**
     * Shows both popups anchored to videoView, then sizes them: a 32-pixel top bar for exit and
     * screen and a 100-pixel control bar at y = 50.
     */
    public void showController()
    {
    	extralWindow.showAtLocation(videoView, Gravity.TOP, 0, 0);
    	extralWindow.update(0,0,screenWidth,32);
		controlWindow.showAtLocation(videoView, Gravity.CENTER, 0, 0);
		controlWindow.update(0,50,screenWidth,100);
		// isPopWindows is set, not flipped, in show, hide and updata alike, so a queued hide that
		// meets controls a tap already hid keeps the single-tap toggle in step.
		isPopWindows = true;
    }
    /**
     * Shrinks the popups to zero size instead of dismissing them, so updataController can bring
     * them back with update alone.
     */
    public void hideController()
	{
    	extralWindow.update(0,0,screenWidth,0);
		controlWindow.update(0,0,0,0);
		isPopWindows = false;
	}
    public void updataController()
	{
    	extralWindow.update(0,0,screenWidth,32);
		controlWindow.update(0,50,screenWidth,100);
		isPopWindows = true;
	}
    /**
     * The loading popup is 64 pixels tall across the screen, shifted 40 pixels up from centre.
     */
    public void showProgress()
    {
    	progressWindow.showAtLocation(videoView, Gravity.CENTER, 0, 0);
		progressWindow.update(0,-40,screenWidth,64);	
    }
    public void hideProgress()
	{
		progressWindow.update(0,0,screenWidth,0);
	}
    /**
     * Starts playback before preparation finishes and shows the loading image on the view;
     * onPrepared clears the image and calls start again.
     */
    private void initialize(String path)
    {	
    	 Uri uri = Uri.parse(path); 
    	 videoView.setVideoURI(uri);     
         videoView.requestFocus();
         videoView.start();
         Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.loading);
         videoView.setBackgroundDrawable(drawable);
    }
    /**
     * Stops the progress loop while hidden. Files keep their position for onResume, but a stream
     * cannot resume, so the activity finishes.
     */
    @Override
    protected void onPause()
    {   
    	if(myHandler.hasMessages(PROGRESS_CHANGED))
    		myHandler.removeMessages(PROGRESS_CHANGED);
    	if(!rtsp){
    		playedTime = videoView.getCurrentPosition();
    	    videoView.pause();
    	    play.setImageResource(R.drawable.media_play);
    	}
    	else
    		finish();
        
        super.onPause();
    }
    @Override
    protected void onRestart()
    {
    	// On return from the background the controls are shown again, guarded so only one
    	// SHOW_CONTROLER is queued.
    	if(!myHandler.hasMessages(SHOW_CONTROLER))
    		myHandler.sendEmptyMessage(SHOW_CONTROLER);
    	super.onRestart();
    }
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    @Override
    protected void onResume() 
    {
        if(!rtsp){
        	// Resumes at the saved position and restores the pause icon and isPlaying, which
        	// onPause changed.
        	videoView.seekTo(playedTime);
        	videoView.start();
        	play.setImageResource(R.drawable.media_pause);
        	isPlaying = true;
        }
        super.onResume();
    }
    @Override
    protected void onDestroy()
    {
    	videoView.destroyDrawingCache();
    	videoView=null;
    	System.gc();
    	// The popups are dismissed together only if the control popup is still showing.
    	if(controlWindow.isShowing())
    	{
    		controlWindow.dismiss();
    		extralWindow.dismiss();
    		progressWindow.dismiss();
    	}
    	// Cancels the timer and removes every pending message so that none arrives after videoView
    	// has been set to null above.
    	timer.cancel();
    	if(myHandler.hasMessages(PROGRESS_CHANGED))
    		myHandler.removeMessages(PROGRESS_CHANGED);
    	if(myHandler.hasMessages(SHOW_CONTROLER))
    		myHandler.removeMessages(SHOW_CONTROLER);
    	if(myHandler.hasMessages(HIDE_CONTROLER))
    		myHandler.removeMessages(HIDE_CONTROLER);
	    super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back closes the player and reports the key as handled; other keys go to the default
    	// handling.
    	boolean handled = true;
    	if(keyCode ==KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	else
    		handled=super.onKeyDown(keyCode, event);
    	return handled;
    }
    public void show_msg(String str)
    {
    	// Shows str in a simple dialog with a fixed title.
    	new AlertDialog.Builder(this).setTitle("提示:").setMessage(str).show();
    }
}
