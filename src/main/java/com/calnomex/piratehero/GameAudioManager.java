/*
 * Loads and plays the game's clips by integer type, which is an index into both gpsSoundPath and
 * gpsMusicPath. PreLoad creates one AndroidSound per distinct path, stores it in gpSoundStatus,
 * plays a first clip and starts the AudioBridge thread. PlaySound and PlayMusic create a missing
 * slot on first use, so later calls reuse it. Volumes are percentages scaled by 0.01, so 80
 * becomes 0.8f. Types are not range-checked, so an index outside 0..MAX_SOUNDS-1 throws.
 */
package com.calnomex.piratehero;

import com.calnomex.audio.AndroidAudio;
import com.calnomex.audio.AndroidFiles;
import com.calnomex.audio.AndroidMusic;
import com.calnomex.audio.AndroidSound;
import com.calnomex.audio.AudioBridge;

import java.util.HashMap;

public class GameAudioManager 
{

	/**
	 * Path-to-clip cache, so a path listed more than once shares a single AndroidSound.
	 */
	static private HashMap<String, AndroidSound> gHashMap = new HashMap<String, AndroidSound>();
	static private HashMap<String, AndroidMusic> gHashMap2 = new HashMap<String, AndroidMusic>();
	
	public static void PreLoad()
	{
		gHashMap.clear();
		
		for( int i = 0; i < MAX_SOUNDS; i++ )
		{
			String strPlayerSoundPath = gpsSoundPath[i];
			// ui_click_lite.ogg sits at slots 14, 22, 39 and 40; only the first creates a clip,
			// and the loop below gives all four slots that same object.
			if( !gHashMap.containsKey( strPlayerSoundPath ) )
			{
				AndroidSound sound = AndroidAudio.GetInstance().newSound( AndroidFiles.GetInstance().getFileHandle( 
						strPlayerSoundPath , AndroidFiles.FileType.Internal ) );

				gHashMap.put( strPlayerSoundPath, sound );
			}
			
			strPlayerSoundPath = gpsMusicPath[i];
			if( !gHashMap2.containsKey( strPlayerSoundPath ) )
			{
			}
		}

		for( int i = 0; i < MAX_SOUNDS; i++ )
		{
			Set( i, gHashMap.get( gpsSoundPath[i] ) );
		}
		
		// Slot 14 at 1 percent, i.e. 0.01f, through the one-argument play.
		PlaySound( 14,1,0 );

		//start audio thread
		AudioBridge runnable = new AudioBridge();
		Thread thread = new Thread( runnable );
		thread.start();
	}
	
	static public void Set( int type, AndroidSound sound )
	{
		gpSoundStatus[type] = sound;
	}
	static public void Set( int type, AndroidMusic sound )
	{
		gpMusicStatus[type] = sound;
	}

	static public AndroidSound Get( int type )
	{
		return gpSoundStatus[type];
	}
	static public AndroidMusic Get2( int type )
	{
		return gpMusicStatus[type];
	}

	static public boolean IsValidSound( int nType )
	{
		return Get(nType) != null;
	}
	static public boolean IsValidMusic( int nType )
	{
		return Get2(nType) != null;
	}

	static public void PlayMusic( int nMusicType, int nPercentage, int nLoopCount )
	{
		// Looping only for counts above 1; 0 or 1 plays without looping.
		boolean bIfLoop = ( nLoopCount > 1 ) ? true : false;

		// Creates the music object from the path at the same index on first use and keeps it in
		// its slot for later calls.
		if( !IsValidMusic(nMusicType ) )
		{
			AndroidMusic bgsound = AndroidAudio.GetInstance().newMusic(
					AndroidFiles.GetInstance().getFileHandle( gpsMusicPath[nMusicType], 
							AndroidFiles.FileType.Internal ));
			Set( nMusicType, bgsound );		
		}

		AndroidMusic sound = Get2( nMusicType );	
		sound.setLooping(bIfLoop);
		sound.setVolume( nPercentage*0.01f );

		if( nMusicType == 14 )
		{
			sound.play();
		}else
		{
			sound.play();
		}
	}
	static public void PlaySound( int nSoundType, int nPercentage,  int nLoopCount )
	{
		if( !IsValidSound(nSoundType ) )
		{
			AndroidSound bgsound = AndroidAudio.GetInstance().newSound(
					AndroidFiles.GetInstance().getFileHandle( gpsSoundPath[nSoundType], 
							AndroidFiles.FileType.Internal ));
			Set( nSoundType, bgsound );			
		}

		AndroidSound sound = Get( nSoundType );
		// A count of 2 passes -1 as play's second argument; every other count uses the
		// one-argument play.
		if( nLoopCount == 2 )
		{
			sound.play( nPercentage*0.01f, -1);
		}
		else if( nLoopCount == 1 )
		{
			sound.play( nPercentage*0.01f );
		}
		else
		{
			sound.play( nPercentage*0.01f );
		}

	}
	static public void ChangeVolumn( int nType, int nPercentage )
	{
		// Only a music object already created for this type is changed; a type with none is left
		// alone.
		if( IsValidMusic( nType ) )
		{
			AndroidMusic s = Get2(nType);
			{	
				s.setVolume( nPercentage*0.01f );
	  		}
		}		
	}
	static public void StopSound( int nType )
	{
		// The same type is stopped in both arrays, and only clips that report they are playing get
		// stop().
		if( IsValidSound( nType ) )
		{
			AndroidSound s = Get( nType );
			if( s.isPlaying() )
			{
				s.stop();
			}
		}
		if( IsValidMusic( nType ) )
		{
			AndroidMusic s = Get2( nType );
			if( s.isPlaying() )
			{
				s.stop();
			}
		}
	}

	/**
	 * The index is the sound type; 42 entries, which also sets MAX_SOUNDS.
	 */
	static public final String[] gpsSoundPath =		{
	    "sound/ship_sink_short.ogg",
	    
	    "sound/ship_shoot_side.ogg",
	    
	    "sound/ship_shoot_main.ogg",
	    
	    "sound/hit_wood.ogg",
	    
	    "sound/hit_water.ogg",
	    
	    "sound/level_upgrade.ogg",
	    
	    "sound/arrow_shoot_side.ogg",
	    
	    "sound/arrow_shoot_main.ogg",
	    
	    "sound/ui_loading.ogg",
	    
	    "sound/ui_boat1.ogg",
	    
	    "sound/ui_boat2.ogg",
	    
	    "sound/ui_boat3.ogg",
	    
	    "sound/ui_error.ogg",
	    
	    "sound/ui_click.ogg",
	    
	    "sound/ui_click_lite.ogg",
	    
	    "sound/ui_pick_item.ogg",
	    
	    "sound/ui_drop_item.ogg",
	    
	    "sound/spend_money.ogg",
		"sound/invisible.ogg",
		"sound/jump.ogg",
		"sound/lighting.ogg",
		"sound/defend.ogg",
		"sound/ui_click_lite.ogg",
		"sound/mirror_stop.ogg",
		"sound/speedup.ogg",
		"sound/hitground.ogg",
		"sound/potionhp_minor.ogg",
		"sound/potionhp_major.ogg",
		"sound/rainoff.ogg",
		"sound/rainoff_explode.ogg",
		"sound/water_blast.ogg",
		"sound/ice_hit.ogg",
		"sound/tornado_start.ogg",
		"sound/fire_blast.ogg",
		"sound/laser.ogg",
		"sound/fireball_blast.ogg",
		"sound/death_fog.ogg",	    
		"sound/skill_angry.ogg",
		"sound/extra_life.ogg",
		"sound/ui_click_lite.ogg",
		"sound/ui_click_lite.ogg",
		"sound/anti_attack.ogg"
	};
	
	/**
	 * Parallel to gpsSoundPath with the same 42 entries, so one type index serves both arrays.
	 */
	static public final String[] gpsMusicPath =		{
	    "sound/008_ship_sink_short.ogg",
	    
	    "sound/002_ship_shoot_side.ogg",
	    
	    "sound/003_ship_shoot_main.ogg",
	    
	    "sound/004_hit_wood.ogg",
	    
	    "sound/005_hit_water.ogg",
	    
	    "sound/006_level_upgrade.ogg",
	    
	    "sound/011_arrow_shoot_side.ogg",
	    
	    "sound/012_arrow_shoot_main.ogg",
	    
	    "sound/ui_loading.ogg",
	    
	    "sound/ui_boat1.ogg",
	    
	    "sound/ui_boat2.ogg",
	    
	    "sound/ui_boat3.ogg",
	    
	    "sound/ui_error.ogg",
	    
	    "sound/ui_click.ogg",
	    
	    "sound/ui_click_lite.ogg",
	    
	    "sound/ui_pick_item.ogg",
	    
	    "sound/ui_drop_item.ogg",
	    
	    "sound/009_spend_money.ogg",
		"sound/013_invisible.ogg",
		"sound/014_jump.ogg",
		"sound/015_lighting.ogg",
		"sound/016_defend.ogg",
		"sound/017_mirror_start.ogg",
		"sound/017_mirror_stop.ogg",
		"sound/018_speedup.ogg",
		"sound/019_hitground.ogg",
		"sound/020_potionhp_minor.ogg",
		"sound/021_potionhp_major.ogg",
		"sound/022_rainoff.ogg",
		"sound/022_rainoff_explode.ogg",
		"sound/023_water_blast.ogg",
		"sound/024_ice_hit.ogg",
		"sound/025_tornado_start.ogg",
		"sound/026_fire_blast.ogg",
		"sound/027_laser.ogg",
		"sound/028_fireball_blast.ogg",
		"sound/029_death_fog.ogg",	    
		"sound/030_skill_angry.ogg",
		"sound/031_extra_life.ogg",

		"sound/032_refresh_ball.ogg",
		"sound/033_long_horn.ogg",		
		"sound/034_anti_attack.ogg"
	};

	public static final int MAX_SOUNDS = gpsSoundPath.length;

	/**
	 * Sized to MAX_SOUNDS; each slot stays null until PreLoad or a first play fills it.
	 */
	static public final AndroidSound[] gpSoundStatus = new AndroidSound[ MAX_SOUNDS ];
	static public final AndroidMusic[] gpMusicStatus = new AndroidMusic[ MAX_SOUNDS ];

}
