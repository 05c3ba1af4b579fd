/*
 * Runs a polling loop that turns a shared command table into GameAudioManager calls. A writer
 * fills slots and sets gbDirt while holding the kpnSoundCmds lock. This thread checks gbDirt every
 * 5 ms and runs the slots in order. It then zeroes the table and clears the flag before it
 * releases the lock.
 */
package com.calnomex.audio;

import com.calnomex.piratehero.GameAudioManager;

import java.util.Arrays;

/**
 * Carries out the sound commands that the engine writes into kpnSoundCmds each frame: slots of
 * {op, type, percentage, loopCount}, op 0 ends the list.
 */
public class AudioBridge implements Runnable
{
	public static final int knMaxCmds = 16;

	public static final int[] kpnSoundCmds = new int[ knMaxCmds * 4 ];

	public static volatile boolean gbDirt = false;
	/**
	 * Clearing it ends run after the current sleep.
	 */
	public static volatile boolean gbRunning = true;

	@Override
	public void run()
	{
		while( gbRunning )
		{
			if( gbDirt )
			{
				synchronized( kpnSoundCmds )
				{
					// Also stops after the 16th slot when no op is 0; ops other than 1 to 4 are
					// passed over.
					for( int i = 0; i < knMaxCmds && kpnSoundCmds[i * 4] != 0; i++ )
					{
						int nType = kpnSoundCmds[i * 4 + 1];
						int nPercentage = kpnSoundCmds[i * 4 + 2];
						int nLoopCount = kpnSoundCmds[i * 4 + 3];
						switch( kpnSoundCmds[i * 4] )
						{
						case 1:
							GameAudioManager.PlaySound( nType, nPercentage, nLoopCount );
							break;
						case 2:
							GameAudioManager.PlayMusic( nType, nPercentage, nLoopCount );
							break;
						case 3:
							GameAudioManager.StopSound( nType );
							break;
						case 4:
							GameAudioManager.ChangeVolumn( nType, nPercentage );
							break;
						}
					}
					// Zeroing every slot makes the next batch end at its own last command instead
					// of running leftovers from this one.
					Arrays.fill( kpnSoundCmds, 0 );
					gbDirt = false;
				}
			}

			try
			{
				Thread.sleep( 5 );
			}
			catch( InterruptedException e )
			{
			}
		}
	}
}
