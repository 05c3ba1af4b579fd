/*
 * Uses the activity's package manager and activity start to check for, launch or install another
 * app. isAppInstalled records the package name that runApp later launches, so it must be called
 * first.
 */
package com.calnomex.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Runs or installs the free-gems helper app.
 */
public class AppHelper
{
	private Activity mActivity;
	private String msPackageName;

	public AppHelper( Activity activity )
	{
		mActivity = activity;
	}

	public boolean isAppInstalled( String packageName )
	{
		msPackageName = packageName;
		try
		{
			// Throws when the package is absent, and the catch turns that into false.
			mActivity.getPackageManager().getPackageInfo( packageName, 0 );
			return true;
		}
		catch( Exception e )
		{
			return false;
		}
	}

	public void runApp()
	{
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage( msPackageName );
		mActivity.startActivity( intent );
	}

	public void installApk( String path )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW );
		// The file URI with the APK MIME type hands the file to the system's package installer.
		intent.setDataAndType( Uri.fromFile( new File( path ) ), "application/vnd.android.package-archive" );
		mActivity.startActivity( intent );
	}
}
