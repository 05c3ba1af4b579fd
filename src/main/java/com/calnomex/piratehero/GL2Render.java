/*
 * Renders each GL frame and also drives the game loop. While gbUnZipping is set, it draws a
 * progress bar over a loaded texture, runs the native frame and starts one UnZipRunnable on the
 * second such frame. Otherwise it frees that texture, runs the native frame, forwards sound
 * commands, and polls static flags set elsewhere to start UpdateCenter threads, run one update
 * check and report free gems.
 */
package com.calnomex.piratehero;

import android.content.Context;
import android.util.Log;

import com.calnomex.audio.AudioBridge;
import com.calnomex.glview.GLSurfaceView;
import com.calnomex.piratehero.wp.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2Render implements GLSurfaceView.Renderer
{
	private Context mContext;

	private int mnViewportWidth;
	private int mnViewportHeight;

	public static GL10 gGL10;

	public static Texture gTexture;	

	public GL2Render( Context context )
	{
		mContext = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{	
		// Stored first, because Texture.LoadTexture below reads gGL10.
		gGL10 = gl;
		
		if(gbUnZipping)
		{	
			int nDrawProgess = 0;

			if(gTexture == null)
			{
				gTexture = Texture.LoadTexture(R.drawable.tex_unzip, false);
			}

			if(gnUnZipProgess < 30)
			{
				// Stage progress plus a scaled sub-step: below 30 the sub-step adds up to 30, from
				// 30 on up to 70; e.g. 20 and 50 give 20 + 1500/100 = 35, while 40 and 50 give 40
				// + 3500/100 = 75.
				nDrawProgess = gnUnZipProgess + (gnUnZipSubProgess * 30) / 100;
			}
			else
			{
				nDrawProgess = gnUnZipProgess + (gnUnZipSubProgess * 70 ) / 100;
			}

			// Clamped to 1..100 before the native code draws the bar.
			if(nDrawProgess < 1)
			{
				nDrawProgess = 1;
			}
			else if(nDrawProgess > 100)
			{
				nDrawProgess = 100;
			}
			
			if(gTexture != null )
			{	
				JNIWrapper.DrawUnZip(nDrawProgess, gTexture.mnTexID );
			}
			
			
			JNIWrapper.OnDrawFrame();
			
			gnUnZipCounter++;

			// the unzip thread starts on the second frame, after the progress screen has been drawn once
			if(gnUnZipCounter == 1)
			{
				
			}
			else if( gnUnZipCounter == 2 )
			{
				UnZipRunnable unzip = new UnZipRunnable();
				Thread thread = new Thread( unzip );
				thread.start();
			}
		}
		else
		{
			// Dispose zeroes the handle, so calling this on every later frame deletes it only
			// once.
			if(gTexture != null)
			{
				gTexture.Dispose(gl);
			}
			
			// A false result from the native frame closes the app.
			if(JNIWrapper.OnDrawFrame() == false)
			{
				PirateHeroActivity.instance.exitApp();
			}
			else
			{
				JNIWrapper.ProcessSound(AudioBridge.kpnSoundCmds);
				AudioBridge.gbDirt = true;
				
				PirateHeroActivity.DisplayAvaliableMem();
				
				if(gbShowUpdateDialog)
				{
					// This flag is set before each UpdateCenter is created, because it reads it then.
					UpdateCenter.gbDownloadUpdate = true;
					
					gbShowUpdateDialog = false;
					Thread thread = new Thread( new UpdateCenter() );
					thread.start();
				}
				
				if( gbShowDownloadHelper )
				{
					// A false flag makes this UpdateCenter run downloadUpdate2 instead of
					// downloadUpdate.
					UpdateCenter.gbDownloadUpdate = false;
					gbShowDownloadHelper = false;
					Thread thread = new Thread( new UpdateCenter() );
					thread.start();
				}
				
				// Runs once, on the first frame more than 5000 ms after this renderer was built;
				// the gem branch below waits until this has happened.
				if(mbUpdateChecked == false )
				{
					long lsCurTime = System.currentTimeMillis();
					long lsDiff = lsCurTime - mlTimerToCheckUpdate;
					
					if( lsDiff > 5000 )
					{
						PirateHeroActivity.instance.checkUpdateNeeded();
						mbUpdateChecked = true;
					}
				}
				else if(PirateHeroActivity.gnFreeGemsCount > 0 )
				{
					JNIWrapper.NotifyItemPurchased( -9999, PirateHeroActivity.gnFreeGemsCount );
					String strPurchase = "成功获得" + PirateHeroActivity.gnFreeGemsCount + "个宝石!" ;
					PirateHeroActivity.instance.showOnBtnDialog( strPurchase );
					// Reset to 0 so each grant is reported and shown only once.
					PirateHeroActivity.gnFreeGemsCount=0;
				}
			}	
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		mnViewportWidth = w;
		mnViewportHeight = h;

		JNIWrapper.OnSurfaceChanged( w, h );
		
		Log.e( "PirateHero", "onSurfaceChanged" );
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{	
		JNIWrapper.OnCreate();
		
		Log.e( "PirateHero", "onSurfaceCreated" );
	}

	public void onSurfaceLost ()
	{
		Log.e( "PirateHero", "onSurfaceLost" );
	}

	private boolean mbUpdateChecked = false;
	private long mlTimerToCheckUpdate = System.currentTimeMillis();

	public static int gnUnZipCounter = 0;
	public static boolean gbUnZipping = false;
	public static int gnUnZipProgess = 0;
	public static int gnUnZipSubProgess = 0;
	
	public static boolean gbShowUpdateDialog = false ;
	public static boolean gbShowDownloadHelper = false ;
}
