package com.calnomex.piratehero;

/**
 * Picks one of two download paths, based on the static flag read when it is created.
 */
public class UpdateCenter implements Runnable
{
	public static boolean gbDownloadUpdate = true;
	private boolean mbDownloadUpdate = gbDownloadUpdate;

	@Override
	public void run() 
	{
		if(mbDownloadUpdate)
		{
			PirateHeroActivity.instance.downloadUpdate();
		}
		else
		{
			PirateHeroActivity.instance.downloadUpdate2();
		}
	}

}
