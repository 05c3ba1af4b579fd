/*
 * Drives each job of the game end to end on a faked phone. The jobs are launching through the
 * launcher activity, engine setup and first-run unpacking, exit, touch and back input, and sound
 * commands. They also include the online library update, purchases, free gems, the helper app,
 * feedback, the daily bonus and engine-requested dialogs. Most tests start the game with its data
 * present, call an activity method or static entry point and let queued work run. They then assert
 * on engine log lines, saved preferences, started intents, toasts or the latest dialog.
 */
package com.calnomex.piratehero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;

import com.calnomex.audio.AudioBridge;
import com.calnomex.host.Device;
import com.calnomex.piratehero.wp.DummyApp;
import com.calnomex.piratehero.wp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One test for each job of the game, through the game as the launcher starts it.
 */
public class JobsTest extends GameCase
{
	/**
	 * Records an exit request instead of leaving the app, so the test process survives and can
	 * check it.
	 */
	static class ExitSpy extends PirateHeroActivity
	{
		boolean mbExited = false;

		@Override
		public void exitApp()
		{
			mbExited = true;
		}
	}

	@Test
	public void launcherHandsOnFreeGemsAndStartsTheGame()
	{
		ActivityController<DummyApp> launcher = Robolectric.buildActivity( DummyApp.class ).create();
		// The launcher gets a GEMS extra of 5 through a new intent before start and resume.
		launcher.newIntent( new Intent().putExtra( "GEMS", 5 ) ).start().resume();

		// The launcher is expected to start the game, pass the 5 gems on in the static count, set
		// result code 105 and finish itself.
		assertEquals( PirateHeroActivity.class.getName(), shadowOf( launcher.get() ).getNextStartedActivity().getComponent().getClassName() );
		assertEquals( 5, PirateHeroActivity.gnFreeGemsCount );
		assertEquals( 105, shadowOf( launcher.get() ).getResultCode() );
		assertTrue( launcher.get().isFinishing() );
	}

	@Test
	public void gameStartHandsTheEngineItsPaths() throws Exception
	{
		PirateHeroActivity game = start();

		String dataDir = game.getApplicationInfo().dataDir;
		// Each path line ends with a newline, so a longer path that merely starts with this one
		// cannot match.
		assertEquals( 1, count( "SetSDCardPath " + sdPath( "" ) + "\n" ) );
		assertEquals( 1, count( "NativeSetReadPath " + dataDir + "/files/\n" ) );
		assertEquals( 1, count( "NativeSetWritePath " + dataDir + "/\n" ) );
		assertEquals( 1, count( "NotifyNoneCMCCSDK" ) );
		assertEquals( 1, count( "SetAliPayMode 0" ) );
		// After a single start, the saved start counter is expected to read 2.
		assertEquals( 2, prefs( "app_state" ).getInt( "START_TIMES", 0 ) );
	}

	@Test
	public void firstRunInstallsTheDataThenLoadsTheSounds() throws Exception
	{
		// No faked pak exists here, so this launch begins unpacking the game's data.
		Device.launch( new Intent() );
		assertTrue( GL2Render.gbUnZipping );

		// Waits for the unpack flag to drop, then steps one more frame so that the work following
		// unpacking can run.
		waitFor( () -> !GL2Render.gbUnZipping );
		Device.frame();

		assertEquals( 1, count( "NotifyUnZipStart" ) );
		// The trailing newline makes this match only the exact line "DrawUnZip 1 1".
		assertEquals( 1, count( "DrawUnZip 1 1\n" ) );
		assertEquals( 1, count( "NotifyUnZipOver" ) );
		assertEquals( PirateHeroActivity.PAK_SIZE, new File( sdPath( PirateHeroActivity.PAK_PATH ) ).length() );
		assertTrue( new File( sdPath( PirateHeroActivity.FONT_PATH ) ).exists() );
		assertTrue( new File( sdPath( PirateHeroActivity.XML_PATH ) ).exists() );
		// The temporary archive must be gone once unpacking ends.
		assertFalse( new File( sdPath( PirateHeroActivity.ZIP_FILE_TEMP ) ).exists() );
		// The frame after unpacking is expected to have set up the texture, with id 0 here, and
		// the sound at index 0.
		assertEquals( 0, GL2Render.gTexture.mnTexID );
		assertNotNull( GameAudioManager.Get( 0 ) );
	}

	@Test
	public void engineAskingToExitEndsTheApp() throws Exception
	{
		start();
		ExitSpy spy = new ExitSpy();
		// The spy replaces the static instance, so the engine's exit request reaches it rather
		// than the activity that was started.
		PirateHeroActivity.instance = spy;

		// A frame with no back press must not exit.
		Device.frame();
		assertFalse( spy.mbExited );

		// The exit request takes effect on the next frame.
		JNIWrapper.NativeOnBackPressed();
		Device.frame();
		assertTrue( spy.mbExited );
	}

	@Test
	public void touchGoesToTheEngine() throws Exception
	{
		PirateHeroActivity game = start();

		// This form of obtain makes a single pointer with id 0.
		game.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0 ) );
		game.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 100, 200, 0 ) );

		// Log fields are pointer id, action, x and y; a down is logged as action 0 and an up as
		// action 2.
		assertEquals( 1, count( "nativeOnTouch 0 0 100 200" ) );
		assertEquals( 1, count( "nativeOnTouch 0 2 100 200" ) );
	}

	@Test
	public void backKeyGoesToTheEngine() throws Exception
	{
		// The back key is expected to reach the engine exactly once.
		start().onBackPressed();

		assertEquals( 1, count( "NativeOnBackPressed" ) );
	}

	@Test
	public void engineSoundCommandsPlay() throws Exception
	{
		PirateHeroActivity game = start();
		Device.frame();

		// A touch-down is expected to make the engine play sound 13 while music 0 stays silent.
		game.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0 ) );
		waitFor( () -> GameAudioManager.Get( 13 ).isPlaying() );
		assertFalse( GameAudioManager.Get( 0 ).isPlaying() );

		// Writes the way the engine does, filling the slot and setting the flag while holding the
		// table's lock, so AudioBridge never sees half a command.
		synchronized( AudioBridge.kpnSoundCmds )
		{
			// Op 2 plays music of type 20 at 50 percent with loop count 2. The next slot is still
			// 0 from the last clear, so this is the only command run.
			System.arraycopy( new int[] { 2, 20, 50, 2 }, 0, AudioBridge.kpnSoundCmds, 0, 4 );
			AudioBridge.gbDirt = true;
		}
		// Get2 may return null before the bridge has run the command, hence the null check.
		waitFor( () -> GameAudioManager.Get2( 20 ) != null && GameAudioManager.Get2( 20 ).isPlaying() );
	}

	@Test
	public void onlineUpdateDownloadsTheLibraryForTheNextStart() throws Exception
	{
		// The real native library is wrapped in a zip, so the update unpacks into a library that
		// works.
		byte[] lib = Files.readAllBytes( new File( System.getProperty( "java.library.path" ), "libpiratehero.so" ).toPath() );
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try( ZipOutputStream out = new ZipOutputStream( zip ) )
		{
			out.putNextEntry( new ZipEntry( "libpiratehero.so" ) );
			out.write( lib );
		}
		// Version 2, the download address, and the sizes of the zip and of the library are the
		// update settings; a latch of 0 serves the body at once.
		System.setProperty( "umeng.version", "2" );
		System.setProperty( "umeng.update_url", serve( zip.toByteArray(), new CountDownLatch( 0 ) ) );
		System.setProperty( "umeng.update_size", "" + zip.size() );
		System.setProperty( "umeng.raw_size", "" + lib.length );
		PirateHeroActivity game = start();

		// Accepting the offer starts the download, and the done dialog marks its end.
		waitFor( () -> showing( R.string.msg_update_found ) );
		click( DialogInterface.BUTTON_POSITIVE );
		waitFor( () -> showing( R.string.msg_download_done ) );

		// The new version is saved, and the library is written to the internal path at its raw
		// size.
		assertEquals( 2, prefs( "update" ).getInt( "VERSION", 0 ) );
		String internal = game.getApplicationInfo().dataDir + PirateHeroActivity.LIB_INTERNAL_PATH;
		assertEquals( lib.length, new File( internal ).length() );

		// The log is cleared so that the LoadSo entry read next belongs to the second start, which
		// must load the downloaded library.
		ShadowLog.clear();
		start();
		assertEquals( internal, ShadowLog.getLogsForTag( "LoadSo" ).get( 0 ).msg );
	}

	@Test
	public void pendingOrderIsDeliveredAndAdWallEnabledAfter15Starts() throws Exception
	{
		// An order of type 1 is saved in state 1, the state a purchase holds before it is
		// answered; 14 saved starts bring this run to the threshold of 15.
		prefs( "charge" ).edit().putInt( "TYPE", 1 ).putInt( "STATE", 1 ).commit();
		prefs( "app_state" ).edit().putInt( "START_TIMES", 14 ).commit();
		System.setProperty( "umeng.version", "1" );
		System.setProperty( "umeng.enable_gems", "1" );
		PirateHeroActivity game = start();

		// Each of the two update checks announces the ad wall as enabled, while the pending item
		// is delivered only once.
		game.checkUpdateNeeded();
		game.checkUpdateNeeded();
		Device.idle();

		assertEquals( 1, count( "NotifyItemPurchased 1 1" ) );
		assertEquals( 2, prefs( "charge" ).getInt( "STATE", 0 ) );
		assertEquals( "购买成功", ShadowToast.getTextOfLatestToast() );
		assertEquals( 2, count( "NotifyEnableAdWall 1" ) );
	}

	@Test
	public void purchaseIsAnsweredUnpaid() throws Exception
	{
		start();

		// The dialog is posted to the main thread. Running just one task shows that the order is
		// saved in state 1 before any answer.
		PirateHeroActivity.ShowPurchaseDialog( 2 );
		shadowOf( Looper.getMainLooper() ).runOneTask();
		assertEquals( 1, prefs( "charge" ).getInt( "STATE", 0 ) );
		// With payment faked as unpaid by setUpPhone, the order ends in state 3 with a failure
		// toast and nothing is delivered.
		Device.idle();

		assertEquals( 2, prefs( "charge" ).getInt( "TYPE", -1 ) );
		assertEquals( 3, prefs( "charge" ).getInt( "STATE", 0 ) );
		assertEquals( "购买失败", ShadowToast.getTextOfLatestToast() );
		assertEquals( 0, count( "NotifyItemPurchased" ) );
	}

	@Test
	public void freeGemsFromTheLauncherAreDeliveredOnALaterFrame() throws Exception
	{
		// The launcher's GEMS extra is passed in the start intent.
		start( new Intent().putExtra( "GEMS", 5 ) );

		// The count drops to 0 once a frame has handed the gems to the engine, as item -9999 with
		// an amount of 5.
		waitFor( () -> PirateHeroActivity.gnFreeGemsCount == 0 );

		assertEquals( 1, count( "NotifyItemPurchased -9999 5" ) );
		assertEquals( "成功获得5个宝石!", String.valueOf( shadowOf( dialog() ).getMessage() ) );
	}

	@Test
	public void adWallRunsTheInstalledHelper() throws Exception
	{
		PirateHeroActivity game = start();
		// Registers a launcher activity for the helper package, so the package manager both finds
		// the package and returns a launch intent for it.
		ComponentName helper = new ComponentName( "com.freegems.helper", "com.freegems.helper.Main" );
		IntentFilter filter = new IntentFilter( Intent.ACTION_MAIN );
		filter.addCategory( Intent.CATEGORY_LAUNCHER );
		shadowOf( game.getPackageManager() ).addActivityIfNotPresent( helper );
		shadowOf( game.getPackageManager() ).addIntentFilterForActivity( helper, filter );

		// With the helper installed, the ad wall launches it directly.
		PirateHeroActivity.ShowAdWall();
		Device.idle();

		assertEquals( helper, shadowOf( game ).getNextStartedActivity().getComponent() );
	}

	@Test
	public void adWallDownloadsAndInstallsTheHelper() throws Exception
	{
		System.setProperty( "umeng.version", "1" );
		System.setProperty( "umeng.helper_url", serve( new byte[3000], new CountDownLatch( 0 ) ) );
		System.setProperty( "umeng.helper_size", "3000" );
		PirateHeroActivity game = start();
		game.checkUpdateNeeded();

		PirateHeroActivity.ShowAdWall();
		Device.idle();
		assertTrue( showing( R.string.msg_download_helper ) );
		click( DialogInterface.BUTTON_POSITIVE );
		// Polls until an activity start is recorded, which is the install step.
		waitFor( () -> shadowOf( game ).peekNextStartedActivity() != null );

		Intent install = shadowOf( game ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, install.getAction() );
		assertEquals( "application/vnd.android.package-archive", install.getType() );
		// The install intent must point at the downloaded APK on external storage.
		assertEquals( sdPath( PirateHeroActivity.HELPER_APK_PATH ), install.getData().getPath() );
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() throws Exception
	{
		start();

		PirateHeroActivity.ShowUMentFeedBack();
		Device.idle();

		// The feedback screen is checked through the message logged under its service tag.
		assertEquals( "feedback opened for com.calnomex.piratehero.wp", ShadowLog.getLogsForTag( "UMFeedbackService" ).get( 0 ).msg );
	}

	@Test
	public void dailyBonusIsValidOncePerDay() throws Exception
	{
		start();
		// The first start of the day marks the bonus valid.
		assertEquals( 1, count( "SetDailyBonusValid 1" ) );

		PirateHeroActivity.NotifyDailyBonusFinished();
		// After the bonus is finished, a second start on the same day must mark it invalid.
		start();

		assertEquals( 1, count( "SetDailyBonusValid 0" ) );
	}

	@Test
	public void engineDialogsShowAndExitConfirmationFinishes() throws Exception
	{
		PirateHeroActivity game = start();

		PirateHeroActivity.ShowFixLBEBug();
		Device.idle();
		assertEquals( string( R.string.msg_lbe_bug ), ShadowToast.getTextOfLatestToast() );

		PirateHeroActivity.ShowFixBugBonusDialog();
		Device.idle();
		assertTrue( showing( R.string.msg_fixbug_bonus ) );

		game.showOnBtnDialog( "hello" );
		Device.idle();
		assertEquals( "hello", String.valueOf( shadowOf( dialog() ).getMessage() ) );

		PirateHeroActivity.ShowGameCrashDialog();
		Device.idle();
		assertEquals( string( R.string.msg_crash_info ), String.valueOf( shadowOf( dialog() ).getTitle() ) );

		// The exit menu finishes the game only once its positive button is clicked.
		PirateHeroActivity.ShowCMCCExitMenu();
		Device.idle();
		assertEquals( "确认退出游戏?", String.valueOf( shadowOf( dialog() ).getMessage() ) );
		assertFalse( game.isFinishing() );
		click( DialogInterface.BUTTON_POSITIVE );
		assertTrue( game.isFinishing() );
	}
}
