// Stand-in for the Umeng feedback SDK (no registry serves it): no feedback screen, the opening
// of one goes to the log.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService
{
	public static void setGoBackButtonVisible()
	{
	}

	public static void enableNewReplyNotification( Context context, NotificationType type )
	{
	}

	public static void openUmengFeedbackSDK( Context context )
	{
		Log.i( "UMFeedbackService", "feedback opened for " + context.getPackageName() );
	}
}
