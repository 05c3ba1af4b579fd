/*
 * Pairs an asset path with the AssetManager that opens it, for audio loaders that need a
 * descriptor and need the path for their error messages.
 */
package com.calnomex.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * One file of the APK's assets.
 */
public class AndroidFileHandle
{
	private AssetManager mAssets;
	private String msPath;

	AndroidFileHandle( AssetManager assets, String path )
	{
		mAssets = assets;
		msPath = path;
	}

	public AssetFileDescriptor openFd() throws IOException
	{
		// openFd throws for assets stored compressed in the APK.
		return mAssets.openFd( msPath );
	}

	public String path()
	{
		return msPath;
	}
}
