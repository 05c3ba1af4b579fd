/*
 * Holds one GL texture handle together with the resource id and wrap setting it was built from.
 * LoadTexture fills a new instance through TextureFactory using GL2Render.gGL10, so a frame must
 * have stored that context first. Dispose deletes the handle and zeroes it.
 */
package com.calnomex.piratehero;

import javax.microedition.khronos.opengles.GL10;

public class Texture 
{
	

	public Texture()
	{
		mnTexID = 0;
		mnTexWidth = 0;
		mnTexHeight = 0;
		mnSWrap = GL10.GL_CLAMP_TO_EDGE;
	}

	public void Rebuild()
	{
		//build the texture
		LoadTexture( this );
	}

	public void Dispose( GL10 gl )
	{
		if( mnTexID != 0 )
		{
			// One shared static scratch array carries the id into glDeleteTextures.
			gpDelTex[0] = mnTexID;
			gl.glDeleteTextures( 1, gpDelTex, 0 );
			mnTexID = 0;
		}
	}

	public static Texture LoadTexture(int nResId, boolean bMipmap)
	{
		return LoadTexture( nResId, bMipmap, false );
	}
	public static Texture LoadTexture( int nResId, boolean bMipmap, boolean bRepeat )
	{
		Texture texture = null;
		
		try
		{
			texture = new Texture();

			//modify texture information
			texture.mnResId = nResId;
			texture.mbMipmap = bMipmap;

			// The chosen mode is later passed for both S and T wrapping.
			if( bRepeat )
			{
				texture.mnSWrap = GL10.GL_REPEAT;
			}
			else
			{
				texture.mnSWrap = GL10.GL_CLAMP_TO_EDGE;
			}

			//build the texture
			TextureFactory.getTexture(PirateHeroActivity.instance.getApplicationContext(), texture, GL2Render.gGL10, texture.mnResId , texture.mnSWrap, texture.mnSWrap, texture.mbMipmap );
		}
		catch (Exception e) 
		{
			try
			{
				e.printStackTrace();
			}
			catch(Exception e2)
			{
				
			}
			// Any failure returns null, which callers must check.
			texture = null;
		}

		return texture;
	}

	private void LoadTexture( Texture texture )
	{
		try
		{
			TextureFactory.getTexture(PirateHeroActivity.instance.getApplicationContext(), texture, GL2Render.gGL10, texture.mnResId );
		}
		catch(Exception e)
		{
			try
			{
				e.printStackTrace();
			}
			catch(Exception e2)
			{
				
			}
		}
	}

	

	private boolean mbMipmap;
	private int mnMinFliter;
	private int mnMagFliter;
	
	// Texture Handle
	public int mnTexID;
	// Texture information
	public int mnResId;
	public int mnTexWidth;
	public int mnTexHeight;

	public int mnSWrap;
	
	private static int[] gpDelTex = new int[1];
}
