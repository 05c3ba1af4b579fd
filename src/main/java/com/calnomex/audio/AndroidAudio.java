/*
 * Holds one process-wide SoundPool and turns asset file handles into short sounds played from that
 * pool, or into prepared MediaPlayer music. Init must run before GetInstance, which otherwise
 * returns null.
 */
package com.calnomex.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class AndroidAudio
{
	private static AndroidAudio gInstance = null;

	private SoundPool mSoundPool;

	public static void Init( Context context )
	{
		gInstance = new AndroidAudio();
		// At most 16 streams play at once, all on the music stream.
		gInstance.mSoundPool = new SoundPool( 16, AudioManager.STREAM_MUSIC, 0 );
	}

	public static AndroidAudio GetInstance()
	{
		return gInstance;
	}

	public AndroidSound newSound( AndroidFileHandle file )
	{
		try
		{
			AssetFileDescriptor fd = file.openFd();
			// load hands back the sound id at once while decoding goes on in the background; that
			// id is what AndroidSound later plays.
			AndroidSound sound = new AndroidSound( mSoundPool, mSoundPool.load( fd, 1 ) );
			fd.close();
			return sound;
		}
		catch( Exception e )
		{
			throw new RuntimeException( "Couldn't load sound '" + file.path() + "'", e );
		}
	}

	public AndroidMusic newMusic( AndroidFileHandle file )
	{
		MediaPlayer player = new MediaPlayer();
		try
		{
			AssetFileDescriptor fd = file.openFd();
			// Assets sit inside the APK, so the descriptor covers the whole package and the offset
			// and length pick out this entry.
			player.setDataSource( fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength() );
			fd.close();
			// Prepared synchronously here so the returned music can start without a further
			// prepare.
			player.prepare();
			return new AndroidMusic( player );
		}
		catch( Exception e )
		{
			throw new RuntimeException( "Couldn't load music '" + file.path() + "'", e );
		}
	}
}
