// Stand-in for the phone (the part of the host that Robolectric does not set up): SD card
// mounted, GLES 2 reported, media files that prepare, the launcher that starts wp.DummyApp, and
// the frames of the GL device.
package com.calnomex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;

import com.calnomex.piratehero.PirateHeroActivity;
import com.calnomex.piratehero.wp.DummyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device
{
	public static void setUp()
	{
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf( (ActivityManager) RuntimeEnvironment.getApplication().getSystemService( Context.ACTIVITY_SERVICE ) )
			.setDeviceConfigurationInfo( info );
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
	}

	/**
	 * The launcher starts wp.DummyApp with the given intent; the game is the activity it starts.
	 */
	public static ActivityController<PirateHeroActivity> launch( Intent intent )
	{
		// On a phone the launcher would be paused and stopped once the game starts; here it stays
		// resumed.
		DummyApp launcher = Robolectric.buildActivity( DummyApp.class, intent ).setup().get();
		Intent next = shadowOf( launcher ).getNextStartedActivity();
		return Robolectric.buildActivity( PirateHeroActivity.class, next ).setup();
	}

	public static void frame()
	{
		ShadowGLView.gCurrent.frame();
		idle();
	}

	public static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
