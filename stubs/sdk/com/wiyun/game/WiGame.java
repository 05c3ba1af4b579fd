// Stand-in for the WiYun game SDK's payment (no registry serves it, and billing is not rebuilt):
// no payment screen and no server. A purchase answers unpaid, later, on the main thread; only a
// test's own call to setTestPaid(true) makes it answer paid.
package com.wiyun.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WiGame
{
	private static boolean gbTestPaid = false;

	public static void setTestPaid( boolean bPaid )
	{
		gbTestPaid = bPaid;
	}

	public static void init( Context context, String appKey, String secretKey, String version )
	{
	}

	public static void buy( final String itemCode, String name, String description, final WiGamePaymentCallback callback )
	{
		new Handler( Looper.getMainLooper() ).post( new Runnable() {
			@Override
			public void run() {
				if( gbTestPaid )
				{
					callback.onBuyProductOK( itemCode );
				}
				else
				{
					callback.onBuyProductFailed( "unpaid" );
				}
			}
		});
	}
}
