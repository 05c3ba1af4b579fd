/*
 * Decodes a drawable resource into a bitmap and uploads it as a new 2D texture on the current GL
 * context, with the given wrap modes and optional mipmaps. It then writes the texture id and the
 * bitmap size into the caller's Texture.
 */
package com.calnomex.piratehero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads a drawable as a GL texture, with its mipmaps when asked, and fills the Texture with its
 * id and size.
 */
public class TextureFactory
{
	/**
	 * One-slot buffer reused by every call to receive the new texture name, which is copied into
	 * the Texture before the next call.
	 */
	private static int[] gpGenTex = new int[1];

	public static void getTexture( Context context, Texture texture, GL10 gl, int resId )
	{
		// Default: clamped on both axes and no mipmaps.
		getTexture( context, texture, gl, resId, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE, false );
	}

	public static void getTexture( Context context, Texture texture, GL10 gl, int resId, int wrapS, int wrapT, boolean mipmap )
	{
		Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), resId );
		if( bitmap == null )
		{
			throw new RuntimeException( "Couldn't decode texture " + resId );
		}

		gl.glGenTextures( 1, gpGenTex, 0 );
		gl.glBindTexture( GL10.GL_TEXTURE_2D, gpGenTex[0] );
		// A mipmap min filter is chosen only when mipmaps are built; without the extra levels GL
		// would treat the texture as incomplete.
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mipmap ? GL10.GL_LINEAR_MIPMAP_LINEAR : GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT );
		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );
		if( mipmap )
		{
			// Runs after level 0 is uploaded, because the smaller levels are derived from it.
			GLES20.glGenerateMipmap( GLES20.GL_TEXTURE_2D );
		}

		texture.mnTexID = gpGenTex[0];
		// The size is that of the decoded bitmap, read before recycle frees its pixels.
		texture.mnTexWidth = bitmap.getWidth();
		texture.mnTexHeight = bitmap.getHeight();

		bitmap.recycle();
	}
}
