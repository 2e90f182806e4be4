/*
 * Maps each resource id to the sound id that SoundPool.load returned and to the stream id of its
 * latest play, so callers only ever use resource ids.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from raw resources. A sound is loaded once, then played and stopped by its
 * resource id. While disabled, play does nothing.
 */
public class SoundPlayer
{
	private final Context context;
	/**
	 * At most 2 sounds play at once, on the notification stream.
	 */
	private final SoundPool pool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
	private final SparseIntArray sounds = new SparseIntArray();
	private final SparseIntArray streams = new SparseIntArray();
	private boolean disabled;

	/**
	 * The context is used only when a sound is loaded, so an activity can pass itself from a field
	 * initializer.
	 */
	public SoundPlayer(Context context)
	{
		this.context = context;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public void load(int resId)
	{
		sounds.put(resId, pool.load(context, resId, 1));
	}

	public void play(int resId)
	{
		if (!disabled)
		{
			// A resource that was never loaded reads as sound id 0; playing a sound again replaces
			// its stored stream, so stop reaches only the newest one.
			streams.put(resId, pool.play(sounds.get(resId), 1.0f, 1.0f, 1, 0, 1.0f));
		}
	}

	public void stop(int resId)
	{
		// Stop still runs while disabled.
		pool.stop(streams.get(resId));
	}
}
