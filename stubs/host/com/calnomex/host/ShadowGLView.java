// Stand-in for the phone's GL device (part of the host that Robolectric does not have): it keeps
// the renderer that the game sets and drives it, surface created, surface changed, then a frame
// at each call of frame(), with a GL10 that hands out texture ids 1, 2, 3 ... and does nothing
// else.
package com.calnomex.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLView extends ShadowGLSurfaceView
{
	public static final int knWidth = 800;
	public static final int knHeight = 480;

	public static ShadowGLView gCurrent;

	private GLSurfaceView.Renderer mRenderer;
	private boolean mbSurfaceReady = false;
	private int mnNextTexID = 1;

	private final GL10 mGL = (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		( proxy, method, args ) -> {
			if( method.getName().equals( "glGenTextures" ) )
			{
				int[] ids = (int[]) args[1];
				for( int i = 0; i < (int) args[0]; i++ )
				{
					ids[(int) args[2] + i] = mnNextTexID++;
				}
			}
			return null;
		});

	/**
	 * Unlike GLSurfaceView, no GL thread starts; the renderer runs only when frame() is called.
	 */
	@Implementation
	protected void setRenderer( GLSurfaceView.Renderer renderer )
	{
		mRenderer = renderer;
		gCurrent = this;
	}

	public void frame()
	{
		if( !mbSurfaceReady )
		{
			mRenderer.onSurfaceCreated( mGL, null );
			mRenderer.onSurfaceChanged( mGL, knWidth, knHeight );
			mbSurfaceReady = true;
		}
		mRenderer.onDrawFrame( mGL );
	}
}
