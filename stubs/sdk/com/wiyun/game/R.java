// Stand-in for the WiYun game SDK's resources (no registry serves the SDK).
package com.wiyun.game;

public final class R
{
	public static final class layout
	{
		public static final int wy_sdk_notification = 0x7f03000a;
	}
}
