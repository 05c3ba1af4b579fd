/*
 * Runs PirateHeroActivity.UnZipPak on the thread that GL2Render starts.
 */
package com.calnomex.piratehero;

public class UnZipRunnable implements Runnable 
{

	@Override
	public void run() 
	{
		PirateHeroActivity.UnZipPak();
	}

}
