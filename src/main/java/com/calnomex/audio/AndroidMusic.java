/*
 * Wraps one prepared MediaPlayer for looping, volume, play and stop, and remembers a stop so that
 * the next play can recover the player.
 */
package com.calnomex.audio;

import android.media.MediaPlayer;

public class AndroidMusic
{
	private MediaPlayer mPlayer;
	/**
	 * Set by stop and cleared only once play has prepared the player again.
	 */
	private boolean mbStopped = false;

	AndroidMusic( MediaPlayer player )
	{
		mPlayer = player;
	}

	public void setLooping( boolean bLooping )
	{
		mPlayer.setLooping( bLooping );
	}

	public void setVolume( float volume )
	{
		mPlayer.setVolume( volume, volume );
	}

	public void play()
	{
		try
		{
			// a stopped player must be prepared again before it starts
			if( mbStopped )
			{
				mPlayer.prepare();
				mbStopped = false;
			}
			mPlayer.start();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public boolean isPlaying()
	{
		return mPlayer.isPlaying();
	}

	public void stop()
	{
		mPlayer.stop();
		mbStopped = true;
	}
}
