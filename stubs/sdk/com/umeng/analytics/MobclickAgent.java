// Stand-in for the Umeng analytics SDK (no registry serves it). Events go to the log; the
// online parameters that the operator sets on the analytics server are read from the system
// properties umeng.<key>.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
	public static void updateOnlineConfig( Context context )
	{
	}

	public static void onResume( Context context )
	{
	}

	public static void onPause( Context context )
	{
	}

	public static void onEvent( Context context, String eventId )
	{
		Log.i( "MobclickAgent", "onEvent " + eventId );
	}

	public static String getConfigParams( Context context, String key )
	{
		return System.getProperty( "umeng." + key );
	}
}
