package com.calnomex.glview;

import android.content.Context;

/**
 * The view the game draws in.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView
{
	/**
	 * Adds nothing to the platform Renderer. It only gives it a name in this package.
	 */
	public interface Renderer extends android.opengl.GLSurfaceView.Renderer
	{
	}

	public GLSurfaceView( Context context )
	{
		super( context );
	}
}
