package Bon.HBplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup.LayoutParams;

/**
 * The platform's VideoView, laid out at the size VideoModule asks for, and telling the prepared
 * video's size.
 */
public class VideoView extends android.widget.VideoView {
	/**
	 * Both stay 0 until the media is prepared; the getters return 0 before that.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;

	public VideoView(Context context) {
		super(context);
	}

	/**
	 * Lays the view out at exactly this size, whatever the video's shape.
	 */
	public void setVideoScale(int width, int height) {
		// Works only once the view sits in a layout, since a view gets its layout params from its
		// parent.
		LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers instead of keeping the video's shape, so sizes
		// from setVideoScale are used as given. An unspecified spec gives 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}

	/**
	 * Keeps the video's size when the media is prepared, then hands on to the given listener.
	 */
	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		// l is called without a check, so it must not be null.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The size is stored before l runs, so l can already read it through the getters.
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				l.onPrepared(mp);
			}
		});
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
}
