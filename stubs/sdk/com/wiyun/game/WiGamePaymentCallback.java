// Stand-in for the WiYun game SDK's payment callback (no registry serves the SDK).
package com.wiyun.game;

public interface WiGamePaymentCallback
{
	void onBuyProductOK( String itemCode );

	void onBuyProductFailed( String message );
}
