/*
 * Checks the edge cases beneath the game's jobs: missing external storage or OpenGL ES 2, when
 * data is unpacked and how its progress is drawn, and how multi-touch pointers are released. It
 * also covers failed, cancelled and broken library updates, which purchases are delivered, when
 * the ad wall is enabled or shows an error, and how loop counts map onto sound and music looping.
 * Tests set preferences, system properties or shadow state before starting the game, then assert
 * on the engine log, dialogs, toasts and saved preferences.
 */
package com.calnomex.piratehero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.view.MotionEvent;

import com.calnomex.audio.AndroidAudio;
import com.calnomex.host.Device;
import com.calnomex.piratehero.wp.DummyApp;
import com.calnomex.piratehero.wp.R;
import com.wiyun.game.WiGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The rules, branches and error paths that the game's jobs rest on.
 */
public class RulesTest extends GameCase
{
	/**
	 * Reads a private field declared on the object's own class, not an inherited one, for checks
	 * on audio internals.
	 */
	static Object field( Object owner, String name ) throws Exception
	{
		Field field = owner.getClass().getDeclaredField( name );
		field.setAccessible( true );
		return field.get( owner );
	}

	@Test
	public void withoutSdCardTheLauncherShowsTheErrorAndOkFinishes()
	{
		// With storage removed, the launcher must show the error and start nothing.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_REMOVED );
		DummyApp launcher = Robolectric.buildActivity( DummyApp.class ).setup().get();

		assertTrue( showing( R.string.toast_no_sdcard ) );
		assertEquals( null, shadowOf( launcher ).getNextStartedActivity() );
		click( DialogInterface.BUTTON_POSITIVE );
		assertTrue( launcher.isFinishing() );
	}

	@Test
	public void withoutGles2TheGameShowsTheExitDialog()
	{
		ConfigurationInfo info = new ConfigurationInfo();
		// GL ES versions put the major number in the high 16 bits, so this reports version 1.0,
		// below version 2.
		info.reqGlEsVersion = 0x10000;
		shadowOf( (ActivityManager) RuntimeEnvironment.getApplication().getSystemService( Context.ACTIVITY_SERVICE ) ).setDeviceConfigurationInfo( info );

		ActivityController<PirateHeroActivity> game = Device.launch( new Intent() );

		assertTrue( showing( R.string.invalid_opengles_version ) );
		click( DialogInterface.BUTTON_POSITIVE );
		assertTrue( game.get().isFinishing() );
		game.pause();
	}

	@Test
	public void installRunsOnlyWithoutAPakOfTheRightSizeAndMissingTextIsExtracted() throws Exception
	{
		start();
		// A pak of the right size skips unpacking, yet the font and XML files still exist after
		// start.
		assertEquals( 0, count( "NotifyUnZipStart" ) );
		assertTrue( new File( sdPath( PirateHeroActivity.FONT_PATH ) ).exists() );
		assertTrue( new File( sdPath( PirateHeroActivity.XML_PATH ) ).exists() );

		try( RandomAccessFile pak = new RandomAccessFile( sdPath( PirateHeroActivity.PAK_PATH ), "rw" ) )
		{
			// Shrinking the pak to 10 bytes must make the next launch unpack again.
			pak.setLength( 10 );
		}
		Device.launch( new Intent() );
		assertEquals( 1, count( "NotifyUnZipStart" ) );
		assertTrue( GL2Render.gbUnZipping );
		// The flag is static and setUpPhone does not reset it, so it is cleared here to keep it
		// out of later tests.
		GL2Render.gbUnZipping = false;
	}

	@Test
	public void progressBarWeighsTheSubProgressAndIsClamped() throws Exception
	{
		start();
		GL2Render.gbUnZipping = true;
		// With the counter at 3, each case gives progress, sub-progress and the value the bar must
		// draw. 10 and 50 draw 25, 30 and 50 draw 65, 0 and 0 still draw 1, and 100 and 100 draw
		// 100.
		GL2Render.gnUnZipCounter = 3;
		int[][] cases = { { 10, 50, 25 }, { 30, 50, 65 }, { 0, 0, 1 }, { 100, 100, 100 } };
		for( int[] c : cases )
		{
			GL2Render.gnUnZipProgess = c[0];
			GL2Render.gnUnZipSubProgess = c[1];
			Device.frame();
			// The trailing space stops 25 from also matching a longer number such as 250, and each
			// value must appear exactly once.
			assertEquals( 1, count( "DrawUnZip " + c[2] + " " ) );
		}
		GL2Render.gbUnZipping = false;
	}

	@Test
	public void quickUpAfterPointerUpReleasesOnceAndAStrayDownIsDropped() throws Exception
	{
		PirateHeroActivity game = start();

		// Pointer 0 goes down, pointer 1 joins at index 1 and lifts, then pointer 0 lifts with a
		// plain up and goes down again.
		touch( game, MotionEvent.ACTION_DOWN, 0 );
		touch( game, MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 0, 1 );
		touch( game, MotionEvent.ACTION_POINTER_UP | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 0, 1 );
		touch( game, MotionEvent.ACTION_UP, 0 );
		touch( game, MotionEvent.ACTION_DOWN, 0 );

		// Pointer 0 is released once, nothing is released for id 15, and only one of the two downs
		// for pointer 0 reaches the engine.
		assertEquals( 1, count( "nativeOnTouch 0 2 100 200" ) );
		assertEquals( 0, count( "nativeOnTouch 15 2" ) );
		assertEquals( 1, count( "nativeOnTouch 0 0" ) );

		// Cancel releases every id from 0 to 15 once, each at 0, 0.
		touch( game, MotionEvent.ACTION_CANCEL, 0 );
		for( int i = 0; i < 16; i++ )
		{
			assertEquals( 1, count( "nativeOnTouch " + i + " 2 0 0" ) );
		}
	}

	@Test
	public void liftedPointerIsReleasedByItsId() throws Exception
	{
		PirateHeroActivity game = start();

		// Ids 0, 1 and 2 go down. The first pointer-up lifts index 0, which is id 0. The second
		// lifts index 1 of the remaining ids 1 and 2, which is id 2.
		touch( game, MotionEvent.ACTION_DOWN, 0 );
		touch( game, MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 0, 1 );
		touch( game, MotionEvent.ACTION_POINTER_DOWN | ( 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 0, 1, 2 );
		touch( game, MotionEvent.ACTION_POINTER_UP, 0, 1, 2 );
		touch( game, MotionEvent.ACTION_POINTER_UP | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), 1, 2 );
		touch( game, MotionEvent.ACTION_MOVE, 1 );

		// Id 2 is released at x 102, its own position, id 1 is not released, and id 1's move is
		// logged at x 101. So a release follows the id found at the index, not the index itself.
		assertEquals( 1, count( "nativeOnTouch 2 2 102 200" ) );
		assertEquals( 0, count( "nativeOnTouch 1 2" ) );
		assertEquals( 1, count( "nativeOnTouch 1 1 101 200" ) );
	}

	@Test
	public void updateOfTheWrongSizeOffersARetry() throws Exception
	{
		System.setProperty( "umeng.version", "2" );
		// 2000 zero bytes are served where a zip is expected, with both declared sizes matching
		// them.
		System.setProperty( "umeng.update_url", serve( new byte[2000], new CountDownLatch( 0 ) ) );
		System.setProperty( "umeng.update_size", "2000" );
		System.setProperty( "umeng.raw_size", "2000" );
		PirateHeroActivity game = start();
		game.checkUpdateNeeded();
		click( DialogInterface.BUTTON_POSITIVE );

		// The download is reported as failed and no version is saved.
		waitFor( () -> showing( R.string.msg_download_failed ) );
		assertEquals( 0, prefs( "update" ).getInt( "VERSION", 0 ) );
	}

	@Test
	public void cancelledDownloadIsToldAndNotInstalled() throws Exception
	{
		// A latch of 1 holds the body back, so the download is still running when the progress
		// dialog appears.
		CountDownLatch gate = new CountDownLatch( 1 );
		System.setProperty( "umeng.version", "2" );
		System.setProperty( "umeng.update_url", serve( new byte[4000], gate ) );
		System.setProperty( "umeng.update_size", "4000" );
		System.setProperty( "umeng.raw_size", "4000" );
		PirateHeroActivity game = start();
		game.checkUpdateNeeded();
		click( DialogInterface.BUTTON_POSITIVE );

		waitFor( () -> dialog() instanceof ProgressDialog && dialog().isShowing() );
		// The progress dialog's positive button cancels; the gate opens only afterwards, so the
		// transfer can end.
		click( DialogInterface.BUTTON_POSITIVE );
		gate.countDown();

		// A cancel toast is expected and no version is saved.
		waitFor( () -> string( R.string.msg_download_cancelled ).equals( ShadowToast.getTextOfLatestToast() ) );
		assertEquals( 0, prefs( "update" ).getInt( "VERSION", 0 ) );
	}

	@Test
	public void brokenDownloadedLibraryFallsBackToTheBundledOne() throws Exception
	{
		String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
		// A working bundled library and a 10-byte downloaded one, whose saved size of 10 matches
		// it, set up a downloaded library that fails to load.
		File bundled = new File( dataDir + "/lib/libpiratehero.so" );
		bundled.getParentFile().mkdirs();
		Files.copy( new File( System.getProperty( "java.library.path" ), "libpiratehero.so" ).toPath(), bundled.toPath() );
		File update = new File( dataDir + PirateHeroActivity.LIB_INTERNAL_PATH );
		update.getParentFile().mkdirs();
		Files.write( update.toPath(), new byte[10] );
		prefs( "update" ).edit().putInt( "VERSION", 2 ).putInt( "SIZE", 10 ).commit();

		start();

		// The game still reaches the engine, and the saved update version is reset to 0.
		assertEquals( 1, count( "SetSDCardPath" ) );
		assertEquals( 0, prefs( "update" ).getInt( "VERSION", -1 ) );
	}

	@Test
	public void paidPurchaseDeliversOnlyGemItemsAndUnknownItemIsRefused() throws Exception
	{
		start();
		// Payment is faked as paid for the purchases below.
		WiGame.setTestPaid( true );

		PirateHeroActivity.ShowPurchaseDialog( 5 );
		Device.idle();
		assertEquals( 1, count( "NotifyItemPurchased 5 1" ) );
		assertEquals( 2, prefs( "charge" ).getInt( "STATE", 0 ) );
		assertEquals( "购买成功", ShadowToast.getTextOfLatestToast() );

		// Item 6 is paid but not delivered: it is saved as type 6 in state 1, and the purchase
		// count stays at 1.
		PirateHeroActivity.ShowPurchaseDialog( 6 );
		Device.idle();
		assertEquals( 1, count( "NotifyItemPurchased" ) );
		assertEquals( 6, prefs( "charge" ).getInt( "TYPE", 0 ) );
		assertEquals( 1, prefs( "charge" ).getInt( "STATE", 0 ) );

		// Item 9 is unknown, so a toast ending in the code 9 is shown and the saved order stays
		// type 6.
		PirateHeroActivity.ShowPurchaseDialog( 9 );
		Device.idle();
		assertEquals( "未知代码，操作取消->9", ShadowToast.getTextOfLatestToast() );
		assertEquals( 6, prefs( "charge" ).getInt( "TYPE", 0 ) );
	}

	@Test
	public void adWallStaysOffBefore15StartsOrWhenGemsAreDisabled() throws Exception
	{
		// 13 saved starts keep the first run below 15, and the second run has gems disabled, so
		// both runs announce the ad wall as off.
		prefs( "app_state" ).edit().putInt( "START_TIMES", 13 ).commit();
		System.setProperty( "umeng.version", "1" );
		System.setProperty( "umeng.enable_gems", "1" );
		start().checkUpdateNeeded();

		System.setProperty( "umeng.enable_gems", "0" );
		start().checkUpdateNeeded();

		assertEquals( 2, count( "NotifyEnableAdWall 0" ) );
		assertEquals( 0, count( "NotifyEnableAdWall 1" ) );
	}

	@Test
	public void adWallWithoutHelperAddressShowsTheError() throws Exception
	{
		start();

		PirateHeroActivity.ShowAdWall();
		Device.idle();

		// With no helper address set, showing the ad wall gives the error dialog.
		assertEquals( "网络错误,无法获取安装包地址!", String.valueOf( shadowOf( dialog() ).getMessage() ) );
	}

	@Test
	public void loopCountTwoLoopsSoundsAndAboveOneLoopsMusic() throws Exception
	{
		start();
		// The pool's shadow records each play call together with its loop value.
		ShadowSoundPool pool = shadowOf( (SoundPool) field( AndroidAudio.GetInstance(), "mSoundPool" ) );

		// A loop count of 2 must play the sound with loop -1, repeating until stopped; a count of
		// 1 plays it with loop 0, once.
		GameAudioManager.PlaySound( 3, 100, 2 );
		GameAudioManager.PlaySound( 3, 100, 1 );
		List<?> played = (List<?>) field( pool, "playedSounds" );
		// The last two recorded plays are the two calls above, in order.
		assertEquals( -1, ( (ShadowSoundPool.Playback) played.get( played.size() - 2 ) ).loop );
		assertEquals( 0, ( (ShadowSoundPool.Playback) played.get( played.size() - 1 ) ).loop );

		GameAudioManager.PlayMusic( 4, 100, 2 );
		// The player is read after the first call, and the second call must turn looping off on
		// that same player.
		MediaPlayer music = (MediaPlayer) field( GameAudioManager.Get2( 4 ), "mPlayer" );
		assertTrue( music.isLooping() );
		GameAudioManager.PlayMusic( 4, 100, 1 );
		assertFalse( music.isLooping() );
	}
}
