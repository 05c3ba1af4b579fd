package com.calnomex.piratehero;

/**
 * Picks one of two download paths, based on the static flag read when run() starts.
 */
public class UpdateCenter implements Runnable
{
	public static boolean gbDownloadUpdate = true;

	@Override
	public void run() 
	{
		if(gbDownloadUpdate)
		{
			PirateHeroActivity.instance.downloadUpdate();
		}
		else
		{
			PirateHeroActivity.instance.downloadUpdate2();
		}
	}

}
