/*
 * Plays one loaded SoundPool sample at equal left and right volume, and keeps the id of the stream
 * last started so that it can be stopped.
 */
package com.calnomex.audio;

import android.media.SoundPool;

public class AndroidSound
{
	private SoundPool mSoundPool;
	private int mnSoundId;
	/**
	 * Zero means no stream: SoundPool returns 0 when a play fails, and stop resets the id to it.
	 */
	private int mnStreamId = 0;

	AndroidSound( SoundPool pool, int soundId )
	{
		mSoundPool = pool;
		mnSoundId = soundId;
	}

	public void play( float volume )
	{
		play( volume, 0 );
	}

	/**
	 * A loop of -1 plays until stop().
	 */
	public void play( float volume, int loop )
	{
		mnStreamId = mSoundPool.play( mnSoundId, volume, volume, 1, loop, 1 );
	}

	public boolean isPlaying()
	{
		// True from a successful play until stop, even after a one-shot sound has finished.
		return mnStreamId != 0;
	}

	public void stop()
	{
		mSoundPool.stop( mnStreamId );
		mnStreamId = 0;
	}
}
