/*
 * Keeps the app's AssetManager in a static instance and makes file handles on it; Init must come
 * first or GetInstance returns null.
 */
package com.calnomex.audio;

import android.content.res.AssetManager;

public class AndroidFiles
{
	public enum FileType
	{
		Internal
	}

	private static AndroidFiles gInstance = null;

	private AssetManager mAssets;

	public static void Init( AssetManager assets )
	{
		gInstance = new AndroidFiles();
		gInstance.mAssets = assets;
	}

	public static AndroidFiles GetInstance()
	{
		return gInstance;
	}

	/**
	 * The type is ignored: every path is read from the assets.
	 */
	public AndroidFileHandle getFileHandle( String path, FileType type )
	{
		return new AndroidFileHandle( mAssets, path );
	}
}
