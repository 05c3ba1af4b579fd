/*
 * Base of the game's Robolectric tests. It resets the static state that tests share, fakes
 * installed game data, reads the engine's log from external storage, and inspects dialogs and
 * toasts. Each test starts the game through Device, acts through static game entry points or input
 * events, then asserts on the log, preferences and the UI shown. An optional local HTTP server
 * serves downloads and is stopped after each test.
 */
package com.calnomex.piratehero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;

import com.calnomex.host.Device;
import com.sun.net.httpserver.HttpServer;
import com.wiyun.game.WiGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * The phone and the helpers that the game's tests share: one Robolectric config for all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase
{
	/**
	 * Set only by serve; stays null in tests that download nothing.
	 */
	private HttpServer mServer;

	@Before
	public void setUpPhone()
	{
		// The statics below keep their values from one test to the next unless they are reset
		// here.
		Device.setUp();
		GL2Render.gTexture = null;
		PirateHeroActivity.gnFreeGemsCount = 0;
		WiGame.setTestPaid( false );
		Arrays.fill( GameAudioManager.gpMusicStatus, null );
		// Clears each update setting a test may have set with System.setProperty, so a test sees
		// only its own settings.
		for( String key : new String[] { "version", "update_url", "update_size", "raw_size", "helper_url", "helper_size", "enable_gems" } )
		{
			System.clearProperty( "umeng." + key );
		}
	}

	@After
	public void stopServer()
	{
		if( mServer != null )
		{
			// A delay of 0 closes the server at once, even while an exchange is still waiting on
			// its gate.
			mServer.stop( 0 );
		}
	}

	static String sdPath( String subPath )
	{
		// sdPath("") gives the storage root itself.
		return Environment.getExternalStorageDirectory().getPath() + subPath;
	}

	static SharedPreferences prefs( String name )
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences( name, 0 );
	}

	static PirateHeroActivity start() throws Exception
	{
		return start( new Intent() );
	}

	/**
	 * Starts the game through the launcher with its data already installed.
	 */
	static PirateHeroActivity start( Intent launch ) throws Exception
	{
		File pak = new File( sdPath( PirateHeroActivity.PAK_PATH ) );
		pak.getParentFile().mkdirs();
		// setLength makes a file of exactly PAK_SIZE bytes without writing any content, which is
		// enough for the game to treat its data as installed and skip unpacking.
		try( RandomAccessFile file = new RandomAccessFile( pak, "rw" ) )
		{
			file.setLength( PirateHeroActivity.PAK_SIZE );
		}
		return Device.launch( launch ).get();
	}

	static String engineLog() throws Exception
	{
		return new String( Files.readAllBytes( new File( sdPath( "/engine.log" ) ).toPath() ), StandardCharsets.UTF_8 );
	}

	/**
	 * How many lines of the engine's log start with the given text.
	 */
	static int count( String line ) throws Exception
	{
		// Counts occurrences of "engine: " plus the text anywhere in the log. A log holding it
		// twice splits into three pieces, giving 2. The limit -1 keeps the trailing empty piece
		// when the log ends with a match.
		return engineLog().split( Pattern.quote( "engine: " + line ), -1 ).length - 1;
	}

	static void waitFor( BooleanSupplier done ) throws Exception
	{
		// Polls for up to 20 seconds, stepping a frame and sleeping 10 ms between checks, and
		// fails the test with "timed out" after that.
		long lEnd = System.currentTimeMillis() + 20000;
		while( !done.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < lEnd );
			Device.frame();
			Thread.sleep( 10 );
		}
	}

	static String string( int resId )
	{
		return RuntimeEnvironment.getApplication().getString( resId );
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Whether the dialog shown says the given string, whatever size it is given.
	 */
	static boolean showing( int resId )
	{
		AlertDialog dialog = dialog();
		// Only the text before the first %s is compared, so a message formatted from that resource
		// still matches: a resource "Got %s gems" matches the message "Got 5 gems".
		return dialog != null && dialog.isShowing() && String.valueOf( shadowOf( dialog ).getMessage() ).startsWith( string( resId ).split( "%s" )[0] );
	}

	static void click( int which )
	{
		// Throws if no dialog has been shown.
		dialog().getButton( which ).performClick();
		Device.idle();
	}

	static void touch( PirateHeroActivity game, int action, int... ids )
	{
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for( int i = 0; i < ids.length; i++ )
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			// Each pointer's x is 100 plus its id, so a log line shows which pointer it came from:
			// id 2 appears at 102.
			coords[i].x = 100 + ids[i];
			coords[i].y = 200;
		}
		// Pointer count, properties and coordinates come from the arrays; times, meta and button
		// state, device, edge flags, source and flags are zero, and both precisions are 1.
		game.onTouchEvent( MotionEvent.obtain( 0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
	}

	/**
	 * Serves body at the returned address on this machine, once gate is open.
	 */
	String serve( byte[] body, CountDownLatch gate ) throws Exception
	{
		// Port 0 lets the system pick a free loopback port, which is read back below.
		mServer = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		mServer.createContext( "/", exchange -> {
			// Headers with the full length go out first, so the client sees the download begin
			// while the gate holds the body back; a latch of 0 sends the body at once.
			exchange.sendResponseHeaders( 200, body.length );
			try
			{
				gate.await( 20, TimeUnit.SECONDS );
			}
			catch( InterruptedException e )
			{
			}
			exchange.getResponseBody().write( body );
			exchange.close();
		});
		mServer.start();
		// The context "/" matches any path, so "/file" is served.
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/file";
	}
}
