/*
 * Holds the single touch-input tracker, with knMaxEvent slots that each record one pointer's id,
 * position and state. Until start() is called, hanlderEvent drops events. After that it passes
 * each pointer's id and truncated coordinates to processRawEvent, which looks for the slot already
 * bound to that id or else a free one.
 */
package com.calnomex.piratehero;

import android.view.MotionEvent;

// 多点触摸系统

public class XGameInputHandler 
{
	
	/**
	 * One pointer slot; reset returns it to free, with -1 as id and state.
	 */
	class XEvent
	{
		void reset()
		{
			mbUsing = false;
			mnRealPointerIndex = -1;
			mnPosX = 0;
			mnPosY = 0;
			mnState = -1;
		}
		
		int mnState = -1;
		boolean mbUsing = false;
		int mnPosX = 0;
		int mnPosY = 0;
		int mnRealPointerIndex = -1;
	}
	
	private XGameInputHandler()
	{	
		for( int i = 0; i < knMaxEvent; i++ )
		{
			mpEvents[i] = new XEvent();
		}
		
		mnCurrentActiveEvent = 0;
	}
	
	public static XGameInputHandler Inst()
	{
		return instance;
	}
	
	public void setViewPortSize( int nWidth, int nHeight )
	{
		mnScreenWidth = nWidth;
		mnScreenHeight = nHeight;
	}
	
	public void start()
	{
		mbStarted = true;
	}
	
	public int hanlderEvent( MotionEvent me )
	{
		if( !mbStarted )
			return -1;
				
		int pointerCount = me.getPointerCount();
		
		for( int i = 0; i < pointerCount; i++ )
		{
			int pointRawId = me .getPointerId( i );
			
			int x = (int) me.getX(i);
			int y = (int) me.getY(i);
			
			processRawEvent( pointRawId, x, y  );		
		}
		
		
		// Returns -1 whether or not the handler has started.
		return -1;
	}
	
	private XEvent findValidEvent( int rawId )
	{
		// Only the first mnCurrentActiveEvent slots are searched, not all knMaxEvent.
		for( int i = 0; i < mnCurrentActiveEvent; i++ )
		{
			XEvent e = mpEvents[i];
			if( e != null && e.mbUsing )
			{
				if( e.mnRealPointerIndex == rawId )
				{
					return e;
				}
			}
		}
		
		return null;
	}
	
	private XEvent findUnusedEvent()
	{
		for( int i = 0; i < mnCurrentActiveEvent; i++ )
		{
			XEvent e = mpEvents[i];
			if( e != null && !e.mbUsing )
			{				
				return e;
			}
		}
		
		return null;
	}

	private void processRawEvent( int rawId, int posx, int posy )
	{		
		XEvent evt = findValidEvent( rawId );
		
		if( evt == null )
		{
			evt = findUnusedEvent();
		}
	}

	
	static private XGameInputHandler instance = new XGameInputHandler();
	static public final int knMaxEvent = 2;
	
	private XEvent[] mpEvents = new XEvent[ knMaxEvent ];
	
	public int mnCurrentActiveEvent = 0;
	
	private int mnScreenWidth;
	private int mnScreenHeight;
	
	private boolean mbStarted = false;

}
