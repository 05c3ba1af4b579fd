// Stand-in for the phone's screen and touch screen: starts the game on the host as the launcher
// would (`mvn -q test-compile exec:exec@play`) and reads one command a line on standard input:
// down X Y, move X Y, up X Y (one finger), back, ok, cancel (the buttons of the dialog shown),
// wait MS. Between commands it draws frames at about 60 a second and runs the main looper, and
// prints each dialog and toast that the game shows. The run ends when the game exits.
package com.calnomex.host;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;

import com.calnomex.piratehero.PirateHeroActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class Play
{
	private ActivityController<PirateHeroActivity> mGame;
	private int mnDialogs = 0;
	private int mnToasts = 0;
	private long mlDownTime = 0;

	public static void main( String[] args )
	{
		Result result = new JUnitCore().run( Play.class );
		for( Failure failure : result.getFailures() )
		{
			System.out.println( failure.getTrace() );
		}
		System.exit( result.wasSuccessful() ? 0 : 1 );
	}

	@Test
	public void play() throws Exception
	{
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread( () -> {
			try
			{
				BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
				String line;
				while( ( line = in.readLine() ) != null )
				{
					lines.add( line.trim() );
				}
			}
			catch( Exception e )
			{
			}
		});
		reader.setDaemon( true );
		reader.start();

		Device.setUp();
		mGame = Device.launch( new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ) );

		long lWaitUntil = 0;
		while( true )
		{
			if( System.currentTimeMillis() >= lWaitUntil )
			{
				String line = lines.poll();
				if( line != null && line.length() > 0 )
				{
					System.out.println( "> " + line );
					String[] words = line.split( "\\s+" );
					if( words[0].equals( "wait" ) )
					{
						lWaitUntil = System.currentTimeMillis() + Long.parseLong( words[1] );
					}
					else
					{
						command( words );
					}
				}
			}
			step();
			// Frames come every 16 ms plus the step's own time, not at the display's refresh.
			Thread.sleep( 16 );
		}
	}

	private void step()
	{
		PirateHeroActivity game = mGame.get();
		if( !game.isFinishing() && ShadowGLView.gCurrent != null )
		{
			ShadowGLView.gCurrent.frame();
		}
		Device.idle();

		while( mnDialogs < ShadowDialog.getShownDialogs().size() )
		{
			Dialog dialog = ShadowDialog.getShownDialogs().get( mnDialogs++ );
			ShadowDialog shadow = Shadow.extract( dialog );
			System.out.println( "dialog: " + shadow.getTitle() + " | "
				+ ( shadow instanceof ShadowAlertDialog ? ( (ShadowAlertDialog) shadow ).getMessage() : "" ) );
		}
		if( mnToasts < ShadowToast.shownToastCount() )
		{
			mnToasts = ShadowToast.shownToastCount();
			System.out.println( "toast: " + ShadowToast.getTextOfLatestToast() );
		}

		// a finished activity is destroyed, as the phone does
		if( game.isFinishing() )
		{
			mGame.pause().stop().destroy();
		}
	}

	private void command( String[] words )
	{
		PirateHeroActivity game = mGame.get();
		String name = words[0];
		if( name.equals( "down" ) || name.equals( "move" ) || name.equals( "up" ) )
		{
			int action = name.equals( "down" ) ? MotionEvent.ACTION_DOWN : name.equals( "move" ) ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			long lNow = System.currentTimeMillis();
			if( action == MotionEvent.ACTION_DOWN )
			{
				mlDownTime = lNow;
			}
			game.dispatchTouchEvent( MotionEvent.obtain( mlDownTime, lNow, action, Float.parseFloat( words[1] ), Float.parseFloat( words[2] ), 0 ) );
		}
		else if( name.equals( "back" ) )
		{
			// On a phone a shown dialog would take the back key; here the activity always gets it.
			game.onBackPressed();
		}
		else if( name.equals( "ok" ) || name.equals( "cancel" ) )
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			Button button = dialog == null || !dialog.isShowing() ? null
				: dialog.getButton( name.equals( "ok" ) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE );
			if( button != null )
			{
				button.performClick();
			}
		}
		else
		{
			System.out.println( "unknown command: " + name );
		}
	}
}
