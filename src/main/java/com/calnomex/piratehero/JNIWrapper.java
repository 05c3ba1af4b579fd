/*
 * Declares the static native entry points of the game library. The renderer drives its lifecycle
 * through OnCreate, OnSurfaceChanged and OnDrawFrame, draws the unzip bar with DrawUnZip and
 * reports purchases with NotifyItemPurchased.
 */
package com.calnomex.piratehero;

public class JNIWrapper 
{
	public static native void ProcessSound(int[] pCmds);

	public static native void OnCreate();

	public static native void OnSurfaceChanged( int width, int height );

	/**
	 * Called once per frame; false makes the renderer exit the app.
	 */
	public static native boolean OnDrawFrame();

	public static native void nativeOnTouch(int pointerId, int action, int x, int y);

	public static native void NotifyDirectCharge();


	public static native void NativeSetReadPath( String strReadPath );

	public static native void NativeSetWritePath( String strWritePath );

	public static native void NativeOnBackPressed();
	
	public static native void SetAliPayMode( int nAliPayMode );

	public static native void DrawUnZip( int bar, int nTexture );

	public static native void NotifyUnZipStart();

	public static native void NotifyUnZipOver();
	
	public static native void ForceSetSound(int bRestoreSound);
	
	public static native void NotifyEnableAdWall(int bEnableAdWall);
	
	public static native void NotifyItemPurchased(int nProductId,int nItemCount);
	
	public static native void NotifyNoneCMCCSDK();


	public static native void SetSDCardPath(String strSDCardPath);

	public static native void SetDailyBonusValid( int Validation );
}
