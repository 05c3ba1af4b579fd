package com.calnomex.piratehero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.calnomex.audio.AndroidAudio;
import com.calnomex.audio.AndroidFiles;
import com.calnomex.audio.AudioBridge;
import com.calnomex.glview.GLSurfaceView;
import com.calnomex.piratehero.wp.R;
import com.calnomex.test.AppHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.wiyun.game.WiGame;
import com.wiyun.game.WiGamePaymentCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The activity is reached from static code through the instance field, so its static methods only
 * work once onCreate has run.
 */
public class PirateHeroActivity extends Activity
{
	/**
	 * Only assigned in onCreate. ShowPurchaseDialog, ShowAdWall, ShowUMentFeedBack and
	 * ShowCMCCExitMenu check it for null inside their posted runnables; ShowFixLBEBug,
	 * ShowGameCrashDialog and ShowFixBugBonusDialog use it directly.
	 */
	public static PirateHeroActivity instance = null;
	    
	/**
	 * Expected byte lengths of the extracted files. CheckUnZip compares the text file, the font
	 * and the pack against XML_SIZE, FONT_SIZE and PAK_SIZE, and any mismatch triggers
	 * re-extraction. UnZipPak also divides by ZIP_SIZE and PAK_SIZE to turn the bytes copied so
	 * far into a 0–100 progress value.
	 */
	public static final int XML_SIZE = 43522;
	public static final int FONT_SIZE= 3189464;
	public static final int PAK_SIZE= 63349418;
	public static final int ZIP_SIZE= 22925145;
	
	/**
	 * Paths starting with "/" are joined to the external storage root by getFullPath; the helper
	 * APK downloaded by downloadUpdate2 is written here and installed from here.
	 */
	public static final String HELPER_APK_PATH = "/game/piratehero/data/helper.apk";
	
    /**
     * downloadUpdate saves the fetched archive at LIB_ZIP_PATH and writes the library entry both
     * to LIB_PATH on external storage and to LIB_INTERNAL_PATH, which is relative to the app data
     * directory (getInternalFullPath) and is the copy loadGameLibrary loads.
     */
    public static final String LIB_ZIP_PATH  = "/game/piratehero/data/libpiratehero.zip";
    public static final String LIB_PATH      = "/game/piratehero/data/libpiratehero.so";    
    public static final String LIB_INTERNAL_PATH  = "/update/libpiratehero.so";
    
    /**
     * Destination of the pack unpacked from t0.zip; PAK_PATH_FOLDER is created first because
     * FileOutputStream does not create missing parent directories.
     */
    public static final String PAK_PATH      = "/game/piratehero/data/t0.pak";
    public static final String PAK_PATH_FOLDER = "/game/piratehero/data";
    public static final String PAK_NAME      = "t0.pak";
    
    /**
     * The *_ZIP_FILE values are entry-name prefixes matched with startsWith against the APK's
     * entries; ZIP_FILE_TEMP is where the inner t0.zip is staged on external storage before t0.pak
     * is unpacked from it.
     */
    public static final String ZIP_FILE      = "res/raw/t0.zip";    
    public static final String ZIP_FILE_TEMP = "/t0.zip";
	
    public static final String XML_ZIP_FILE  = "res/raw/game_text_cn.xml";    
    public static final String FONT_ZIP_FILE = "res/raw/font.ttf";
	
    /**
     * Destinations on external storage for the text file and font; CheckUnZip checks their lengths
     * and unzipFontAndXmlFile rewrites them.
     */
    public static final String XML_PATH      = "/game/piratehero/data/language/game_text_cn.xml";
	    
	public static final String FONT_PATH     = "/game/piratehero/data/font/font.ttf";       
	public static final String FONT_NAME     = "font.ttf";
	
	/**
	 * Phase codes passed as the second argument of JNIWrapper.nativeOnTouch; each pointer id gets
	 * START, any number of MOVEs, then END.
	 */
	public static final int TOUCH_EVENT_START = 0;
	public static final int TOUCH_EVENT_MOVE  = 1;
	public static final int TOUCH_EVENT_END   = 2;
	
	private static final boolean kbNoCharge = false;
	private static final boolean kbEnableLog = false;
	private static final boolean kbChargeModeAliPay = false;
	private static long mlTime = System.currentTimeMillis();
	private static long mlInitMemory = 0;

    /**
     * constants:ChargeState
     */
    final static int knChargeState_Sending = 1; 
    /**
     * Together with knChargeState_Sending these are stored as "STATE" in the "charge" preferences
     * by notifyChargeState: Sending when a buy starts, OK on delivery, Failed on a failed
     * callback. handleLocalChargeOrder treats Sending as not yet delivered.
     */
    final static int knChargeState_OK = 2; 
    final static int knChargeState_Failed = 3; 

    /**
     * Version value meaning that only the bundled library is in use; it is the default for
     * "VERSION", and loadGameLibrary loads the downloaded copy only when the stored version is
     * greater.
     */
    final static int knInitLibVersion = 0;
    
    /**
     * Type of the purchase in progress, set by ShowPurchaseDialog and showCMCCChargeDialog and
     * read later by the payment callbacks; it stays -1 until the first purchase.
     */
    private static 	int gnPurchaseItemType = -1;
    /**
     * Item code of the last purchase request, "001" to "009".
     */
    private static 	String gsPurchaseCode = "000";

    /**
     * Message passed from showOnBtnDialog to its posted runnable; the runnable reads it when it
     * runs, not when it is posted.
     */
    static String gStrMsg = "";
    public static int gnFreeGemsCount = 0;
    
	/**
	 * Purchasable gem item indices.
	 */
	private static final int knItem_Gems_0 = 0;
	/**
	 * onBuyProductOK maps codes "001" through "006" to indices 0 to 5; for other codes
	 * gnPurchaseItemType keeps the value set when the purchase started.
	 */
	private static final int knItem_Gems_1 = 1;
	private static final int knItem_Gems_2 = 2;
	private static final int knItem_Gems_3 = 3;
	private static final int knItem_Gems_4 = 4;
	private static final int knItem_Gems_5 = 5;
	private static final int knItem_Gems_6 = 6;
	private static final int knItem_Gems_7 = 7;
	private static final int knItem_Gems_8 = 8;

	PowerManager.WakeLock  wakeLock;
	
	/**
	 * Stays null when onCreate stops early (no storage or no GLES 2.0), which is why onPause and
	 * onResume check it.
	 */
	private GLSurfaceView mGLSurfaceView;
	/**
	 * Created once by showProgressDialog and reused on later downloads; mProgressDialog2 plays the
	 * same role for the helper download.
	 */
	ProgressDialog mProgressDialog;
	ProgressDialog mProgressDialog2;
	
	/**
	 * External storage root, set in onCreate before CheckUnZip builds paths from it through
	 * getFullPath.
	 */
	private String msSDCardPath = "";
	/**
	 * Position and id of the pointer lifted by the last ACTION_POINTER_UP; handleEvent sends its
	 * END on a later single-pointer event.
	 */
	private int mnTempPosX;
	private int mnTempPosY;
	/**
	 * Launch count set by notifyGameStarted; checkUpdateNeeded enables the ad wall only when it is
	 * at least 15 and mbEnableGems is set.
	 */
	private int mnAppRunTimes = 0;
    /**
     * Set when a secondary pointer lifts while two or more are down, with its time in
     * mlMultiTouchFixTimer; it is consumed by the next event that has fewer than two pointers.
     */
    private boolean mbFixMultiTouchIssue = false;
    /**
     * Set after an ACTION_UP that came within 10 ms of a pointer-up; it lets the next
     * single-pointer ACTION_DOWN within 20 ms be dropped.
     */
    private boolean mbFixMultiTouchIssue2 = false;
    private long mlMultiTouchFixTimer = 0L;
    private final boolean kbEnableFixMultiTouch = true;
    private int mnTempPointerID = -1;

    /**
     * Built with this activity during field initialisation; handleADWall and downloadUpdate2 use
     * it to check, run and install the helper package.
     */
    AppHelper mAppHelper = new AppHelper(this);

    /**
     * reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
     * lower 16, so 0x20000 is 2.0: a device reporting 0x30000 passes and one reporting 0x10001
     * (1.1) fails.
     */
    public boolean detectOpenGLES20()
    {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }
    
    /**
     * Order matters: instance is set before CheckUnZip, which reaches the activity through it; the
     * library is loaded before the first JNIWrapper call; and sound is loaded here only when no
     * extraction is pending, otherwise UnZipPak's posted runnable loads it.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must precede CheckUnZip and any static entry point, all of which go through instance.
        instance = this;
        
        UMFeedbackService.setGoBackButtonVisible();
    	UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);  
    	
    	MobclickAgent.updateOnlineConfig(this);
    	
        // Without mounted storage only the blocking dialog is shown and no GL view is created, so
        // mGLSurfaceView stays null.
        if (!checkSDCard())
        {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(this.getResources().getString(R.string.msg_error_title))
                    .setMessage(this.getResources().getString(R.string.toast_no_sdcard))
                    .setPositiveButton(this.getResources().getString(R.string.msg_ok
                            ), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                	instance.finish();
                                }
                            }).show();
        }
        else
        {        	
        	configMinHeapSize();
        	
            if(detectOpenGLES20())
            {
            	msSDCardPath = getSDCardPath();
            	loadGameLibrary();
            	
                JNIWrapper.SetSDCardPath(msSDCardPath);
                
                // Either reports the data as ready to native code or sets GL2Render.gbUnZipping so
                // that extraction starts elsewhere.
                CheckUnZip();
                notifyGameStarted();                
                JNIWrapper.NotifyNoneCMCCSDK();
                JNIWrapper.SetAliPayMode(0);
                // Passes 1 when the stored year or day of year differs from today, that is, when
                // the daily bonus has not yet been taken today.
                JNIWrapper.SetDailyBonusValid(checkDailyDate() ? 1 : 0);
                
                mGLSurfaceView =  new GLSurfaceView(this);
                // Requests an OpenGL ES 2.0 context, matching the detectOpenGLES20 check above.
                mGLSurfaceView.setEGLContextClientVersion(2);
                mGLSurfaceView.setRenderer(new GL2Render(this));
                
                configReadWritePath();
                
                setContentView(mGLSurfaceView);
                
                // When extraction is pending, loading sound here is skipped; the runnable posted
                // at the end of UnZipPak calls loadSoundRes instead.
                if(GL2Render.gbUnZipping == false)
                	loadSoundRes();
            }
            else
            {
                     // A device without GLES 2.0 gets a dialog whose button finishes the activity.
                     showExitDialog();
            }            
        }           
    }
    
    /**
     * Plain concatenation, so subPath must start with "/"; with root "/sdcard", PAK_PATH gives
     * "/sdcard/game/piratehero/data/t0.pak".
     */
    private String getFullPath(String subPath)
    {
    	return msSDCardPath + subPath;
    }
    
    /**
     * Appends subPath to the app's data directory; returns null when the package lookup throws.
     */
    private String getInternalFullPath(String subPath)
    {
    	String s = null;
    	try
    	{    		
    		PackageManager m = getPackageManager();
    		s = m.getApplicationInfo(getPackageName(), 0).dataDir;
    		s+= subPath;
    	}
    	catch(Exception e)
    	{
    	}
    	
    	return s;
    }
    
    /**
     * Sets up audio from the APK assets, preloads game sounds, then initialises WiGame; called
     * once, from onCreate or from UnZipPak's posted runnable.
     */
    public void loadSoundRes()
    {
        AndroidAudio.Init(this);
        AndroidFiles.Init(this.getAssets());        
        GameAudioManager.PreLoad();
        
        initCMCCSDK();
    }

    /**
     * Back is handed to native code instead of calling super, so the activity does not finish on
     * back by default.
     */
    @Override
    public void onBackPressed() {
            JNIWrapper.NativeOnBackPressed();
    }
    
    /**
     * After super.onDestroy the audio flag is cleared and the process is killed, so every static
     * field, including instance, starts fresh on the next launch.
     */
    @Override
    protected void onDestroy() {
            super.onDestroy();
            AudioBridge.gbRunning = false;
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
    }
    
    /**
     * Pauses analytics and, when it exists, the GL view and its render thread.
     */
    @Override
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
            if (mGLSurfaceView != null)
                    mGLSurfaceView.onPause();
    }
    
    /**
     * Storage is checked again on each resume; if it is gone, the blocking dialog replaces
     * resuming the GL view.
     */
    @Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
            if (!checkSDCard())
            {
                    new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(
                            this.getResources().getString(
                                    R.string.msg_error_title))
                    .setMessage(
                            this.getResources().getString(
                                    R.string.toast_no_sdcard))
                    .setPositiveButton(
                            this.getResources().getString(
                                    R.string.msg_ok),
                            new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                    int i) {
                                            instance.finish();
                                    }
                            }).show();
            }
            else if (mGLSurfaceView != null) {
                    mGLSurfaceView.onResume();
            }
    }
      
    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
     * false.
     */
    public static boolean checkSDCard()
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist)
            return true;
        else
            return false;
    }
    
    /**
     * Falls back to "/sdcard" when storage is not mounted; onCreate only calls it after
     * checkSDCard has passed.
     */
    private String getSDCardPath()
    {
        File sdDir = null;
        boolean sdCardExist=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(sdCardExist)
        {                               
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.getPath() : "/sdcard";
    }
    
    /**
     * Both paths end in "/" so native code can append file names directly; the read path is the
     * app's files subdirectory.
     */
    private void configReadWritePath() {
            ApplicationInfo appInfo = getApplication().getApplicationInfo();
            String strWritePath = appInfo.dataDir + "/";
            String strReadPath = appInfo.dataDir + "/files/";
            JNIWrapper.NativeSetReadPath(strReadPath);
            JNIWrapper.NativeSetWritePath(strWritePath);
    }
    
    private void configMinHeapSize()
    {
    }

    /**
     * Only logs; no memory is freed here.
     */
    @Override
    public void onLowMemory()
    {
            super.onLowMemory();
            Log.e("onLowMemory", "onLowMemory");
    }

    public static void DisplayAvaliableMem()
    {
    }

    /**
     * Always consumes the event; an exception from handleEvent is printed and swallowed so the
     * touch stream keeps flowing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
		try
		{
			handleEvent(event);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
    }
    
    public void updateTouchEvents()
    {
    }
    
    /**
     * Runs the multi-touch workaround first, which may swallow the event, then reports the event
     * by type: ACTION_DOWN and ACTION_POINTER_DOWN start a pointer, ACTION_MOVE moves all,
     * ACTION_UP ends all, ACTION_POINTER_UP stores the lifted pointer, and CANCEL or OUTSIDE end
     * slots 0–15.
     */
    public boolean handleEvent(MotionEvent event)
    {
    	try
        {
    	  	int action = event.getAction();
	        int mask = action & MotionEvent.ACTION_MASK;
	        int count = event.getPointerCount();
	        
	        // The changed pointer's index is packed into the action's upper bits; for action
	        // 0x0106 the mask gives ACTION_POINTER_UP (6) and the index is 1. Actions without
	        // index bits give index 0.
	        int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	        int pointerId = event.getPointerId(pointerIndex);
	        
	        if(kbEnableFixMultiTouch == true)
	        {
	            // A pointer-up with two or more pointers down arms the workaround and stamps the
	            // time.
	            if(count >= 2)
	        	{
	        		if(mask == MotionEvent.ACTION_POINTER_UP)
	        		{
	        			mbFixMultiTouchIssue = true;
	        			mlMultiTouchFixTimer = System.currentTimeMillis();
	        		}
	        	}
	        	else
	        	{
	        		// Drop a stray ACTION_DOWN that follows a synthesized release too closely.
	        		if(mbFixMultiTouchIssue2 == true)
	        		{
	        			// Cleared on the first single-pointer event whatever its timing, so it
	        			// affects at most one event.
	        			mbFixMultiTouchIssue2 = false;
	        			long currentTime = System.currentTimeMillis();
	    		        long deltaTime = currentTime - mlMultiTouchFixTimer;
	    		        
	    		        // Only a 0–20 ms gap counts; a negative gap from the clock moving back is
	    		        // ignored.
	    		        if(deltaTime >= 0 && deltaTime <= 20)
	    		        {
			        		if(action == MotionEvent.ACTION_DOWN)
			        		{
			        			return true;
			        		}
	    		        } 
	        		}
	        		
	        		// First event with fewer than two pointers after a pointer-up.
	        		if(mbFixMultiTouchIssue == true)
		        	{	
		        		mbFixMultiTouchIssue = false;
		        		long currentTime = System.currentTimeMillis();
		        		long deltaTime = currentTime - mlMultiTouchFixTimer;
		        		
		        		boolean bFixPointerID = false;
		        		// An ACTION_UP within 10 ms ends that pointer here and returns before the
		        		// normal ACTION_UP branch. Example: pointer-up at 1000 ms, ACTION_UP at
		        		// 1006 ms (gap 6) sends END and re-stamps the timer; an ACTION_DOWN at
		        		// 1015 ms is then 9 ms later and is dropped.
		        		if(deltaTime >= 0 && deltaTime <= 10)
		    	        {
			        		if(action == MotionEvent.ACTION_UP)
			        		{	
		            			bFixPointerID = true;	            			
		            			
		            			int rawPointerID = event.getPointerId(pointerIndex);
		            			if(rawPointerID != -1)
		            			{
		            				int px = (int) event.getX(pointerIndex);
		            				int py = (int) event.getY(pointerIndex);
		            				
		            				JNIWrapper.nativeOnTouch(rawPointerID, TOUCH_EVENT_END, px, py);
		            			}
		            			else
		            			{
		            				JNIWrapper.nativeOnTouch(rawPointerID, TOUCH_EVENT_END, 0, 0);
		            			}
		            			
		            			mbFixMultiTouchIssue = false;
		            			mbFixMultiTouchIssue2 = true;
		            			mlMultiTouchFixTimer = System.currentTimeMillis();
			        		}
			        		
		    	        }
		        		else
		        		{
		        			// Outside the window the workaround is simply disarmed and the stored
		        			// pointer is released below.
		        			mbFixMultiTouchIssue = false;
		        		}
		        		
	        			if(bFixPointerID == true)
	        			{
	        				return true;
	        			}	        			
	        			// When the event was not swallowed, the pointer stored at the pointer-up
	        			// gets its END with the saved coordinates, and the event then falls
	        			// through to normal handling.
	        			mbFixMultiTouchIssue = false;
	        			// Release the pointer remembered at the last ACTION_POINTER_UP.
	        			if(mnTempPointerID != -1)
	        			{
	        				JNIWrapper.nativeOnTouch(mnTempPointerID, TOUCH_EVENT_END, mnTempPosX, mnTempPosY);
	        			}
	        			else
	        			{
	        				JNIWrapper.nativeOnTouch(mnTempPointerID, TOUCH_EVENT_END, 0, 0);
	        			}
	        		}
	        		
	        	}
	        }
	        
	        // The first finger down always has pointer index 0, which is what pointerIndex holds
	        // for this action.
	        if(action == MotionEvent.ACTION_DOWN)
	        {
	        	int rawPointerID = event.getPointerId(pointerIndex);
    			int px = (int) event.getX(pointerIndex);
    			int py = (int) event.getY(pointerIndex);
    			
    			JNIWrapper.nativeOnTouch(rawPointerID, TOUCH_EVENT_START, px, py);
	        }
	        
	        // Compared through the mask because the action value also carries the pointer index.
	        if (mask == MotionEvent.ACTION_POINTER_DOWN) 
	        {
	        	if(pointerIndex != -1)
	        	{
	        		int rawPointerID = event.getPointerId(pointerIndex);
        			int px = (int) event.getX(pointerIndex);
        			int py = (int) event.getY(pointerIndex);
	        		
	        		JNIWrapper.nativeOnTouch(rawPointerID, TOUCH_EVENT_START, px, py);
	        	}
	        	else
	        	{
	        		JNIWrapper.nativeOnTouch(pointerId, TOUCH_EVENT_START, 0, 0);
	        	}
	        }

	        // One MOVE event carries every active pointer, so each one is reported.
	        if (action == MotionEvent.ACTION_MOVE) 
	        {
	            for (int i = 0; i < count; i++) 
	            {
	            	int currentPointerID = event.getPointerId(i);
	            	if(currentPointerID != -1)
	            	{
	            		JNIWrapper.nativeOnTouch(currentPointerID, TOUCH_EVENT_MOVE, (int) event.getX(i), 
	                            (int) event.getY(i));
	            	}
	            }
	        }
	        
	        // ACTION_UP carries no index bits, so comparing the raw action is enough; every
	        // pointer still in the event is ended.
	        if (action == MotionEvent.ACTION_UP) 
	        {
	        	for (int i = 0; i < count; i++) 
	            {
	            	int currentPointerID = event.getPointerId(i);
	            	if(currentPointerID != -1)
	            	{
	            		JNIWrapper.nativeOnTouch(currentPointerID, TOUCH_EVENT_END, (int) event.getX(i), 
	                            (int) event.getY(i));
	            	}
	            	else
	            	{	
	            		JNIWrapper.nativeOnTouch(currentPointerID, TOUCH_EVENT_END, 0, 0);  
	            	}		        		
	            }
	        	
	        	// When the last finger lifts, ids 0–15 are all ended so native code holds no stale
	        	// touch.
	        	if(count == 1)
	        	{
	        		// Last finger lifted: release every pointer slot.
	        		for (int i = 0; i < 16; i++) 
	            	{
	            		JNIWrapper.nativeOnTouch(i, TOUCH_EVENT_END, 0, 0);
	            	}
	        	}	        	
	        }
	        else if(mask == MotionEvent.ACTION_POINTER_UP)
	        {
	        	// Remember the lifted pointer; it is released on the next single-touch event.
	        	mnTempPointerID = pointerId;
	        	if(pointerIndex != -1)
	        	{
	        		mnTempPosX = (int) event.getX(pointerIndex);
	        		mnTempPosY = (int) event.getY(pointerIndex);
	        	}
	        	else
	        	{
	        		mnTempPosX = 0;
	        		mnTempPosY = 0;
	        	}
	        }
	        
	        // Cancel or outside ends ids 0–15, the same sweep as after the final ACTION_UP, and
	        // returns.
	        if( (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) && 
	        		mask != MotionEvent.ACTION_POINTER_UP &&
	        		action != MotionEvent.ACTION_POINTER_UP )
	        {
	        	for(int i=0; i<16; i++)
	        	{
	        		JNIWrapper.nativeOnTouch(i, TOUCH_EVENT_END, 0, 0);
	        	}
	        	
	        	return true;
	        }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        // Returns true even after an exception inside the try block.
        return true;
    }
    
    /**
     * finish alone would leave the process alive; System.exit ends it right away.
     */
    public void exitApp(){
        finish();
        System.exit(0);
    }
    
    /**
     * Shown when the device lacks GLES 2.0; its only button finishes the activity, which then
     * kills the process in onDestroy.
     */
    private void showExitDialog()
    {
            new AlertDialog.Builder(this).setTitle("Error")
            .setCancelable(false)
            .setMessage(this.getResources().getString(R.string.invalid_opengles_version))
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                            instance.finish();
                    }
            }).show();
    }
    /**
     * Runs during onCreate. When t0.pak exists with exactly PAK_SIZE bytes, only a missing or
     * wrong-length text file or font is re-extracted from the APK and native code is told
     * extraction is over. Example: pak correct but font length wrong gives
     * unzipFontAndXmlFile(true, false). Otherwise the progress counter is reset, gbUnZipping is
     * set and NotifyUnZipStart is sent; UnZipPak does the work.
     */
    private static void CheckUnZip() {
            File f = new File(instance.getFullPath(PAK_PATH));
            
            if (f.exists() && f.length() == PAK_SIZE) {
                File fxml = new File(instance.getFullPath(XML_PATH));
                // Arguments are (bFontFile, bXmlFile), so this call re-extracts only the text
                // file.
                if (!fxml.exists() || fxml.length() != XML_SIZE){
                    instance.unzipFontAndXmlFile(false,true);
                }
                
                File ffont = new File(instance.getFullPath(FONT_PATH));
                if (!ffont.exists() || ffont.length() != FONT_SIZE){
                    instance.unzipFontAndXmlFile(true,false);
                }
            	
            	GL2Render.gbUnZipping = false;
                GL2Render.gnUnZipCounter = 0;
                JNIWrapper.NotifyUnZipOver();
            } else {
                try {
                    if (!f.exists()) {
                        // Directories are created only when the pack is missing; a wrong-length
                        // pack already has its directory.
                        f.getParentFile().mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GL2Render.gnUnZipCounter = 0;
                GL2Render.gbUnZipping = true;
                
                JNIWrapper.NotifyUnZipStart();
            }
    }

    /**
     * Extracts t0.zip, the font and the text file from the APK, then unpacks t0.pak from t0.zip.
     */
    public static void UnZipPak()
    {
    	// Progress is reported in two fields: gnUnZipProgess marks the stage (1 while copying out
    	// of the APK, 30 while unpacking t0.pak, 100 when done) and gnUnZipSubProgess is the 0–100
    	// percentage within the stage.
    	System.gc();
    	
        final long t0 = System.currentTimeMillis();
        try {
        		GL2Render.gnUnZipProgess = 1;
        		GL2Render.gnUnZipSubProgess = 0;
                ApplicationInfo appInfo = instance.getApplication().getApplicationInfo();
                // One 200 KB buffer serves both passes.
                byte[] buffer = new byte[200*1024];
                // The APK at sourceDir is itself a zip archive, so its res/raw entries can be read
                // by name.
                FileInputStream fIn = new FileInputStream(appInfo.sourceDir);
                ZipInputStream zIn = new ZipInputStream(fIn);
                ZipEntry entry = null;
                
                // One pass over the APK; read returns -1 at the end of the current entry, not of
                // the archive, so each inner loop copies exactly one entry.
                while((entry = zIn.getNextEntry()) != null)
                {
                    String name = entry.getName();
                    
                    // Matched by prefix, so any entry whose name begins with the constant is
                    // copied.
                    if(name.startsWith(ZIP_FILE))
                    {
                        name = instance.getFullPath(ZIP_FILE_TEMP);
                        File file = new File(name);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        FileOutputStream fileos = new FileOutputStream(file);
                        int size = 0;
                        int totalSize = 0;
                         while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) {
                                fileos.write(buffer,0,size);
                                totalSize += size;
                                // The 100L keeps the product in long: in int it would overflow
                                // once totalSize passes 21,474,836, below ZIP_SIZE. After
                                // 2,292,515 bytes the value is 10.
                                GL2Render.gnUnZipSubProgess = (int) ((totalSize * 100L) / (ZIP_SIZE));
                        }
                        fileos.flush();
                        fileos.close();
                    }
                    else if(name.startsWith(FONT_ZIP_FILE))
                    {
                        name = instance.getFullPath(FONT_PATH);
                        File file = new File(name);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        FileOutputStream fileos = new FileOutputStream(file);
                        int size= 0;
                         while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) {
                                fileos.write(buffer,0,size);
                        }
                        fileos.flush();
                        fileos.close();
                    }
                    else if(name.startsWith(XML_ZIP_FILE))
                    {
                        name = instance.getFullPath(XML_PATH);
                        File file = new File(name);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        FileOutputStream fileos = new FileOutputStream(file);
                        int size= 0;
                         while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) {
                                fileos.write(buffer,0,size);
                        }
                        fileos.flush();
                        fileos.close();
                    }
                }
                zIn.close();
                fIn.close();  
                long t1 = System.currentTimeMillis();
                long timeUsed = t1 - t0;
                Log.i("(PVRShell)", "UnZip t0.zip::Time:: " + timeUsed);
                
                // Unpack t0.pak from the extracted t0.zip, then remove t0.zip.
                {
                	// Second stage: read the staged t0.zip back and unpack the pack from it.
                	GL2Render.gnUnZipProgess = 30;
                	GL2Render.gnUnZipSubProgess = 0;
                	File fZip = new File(instance.getFullPath(ZIP_FILE_TEMP));
                	
                	FileInputStream fis = new FileInputStream(fZip);
                	zIn = new ZipInputStream(fis);
                	
                	long totalSize = 0;
                	while((entry = zIn.getNextEntry()) != null)
	                {
	                    String name = entry.getName();	                    
	                    // Only the first entry starting with "t0.pak" is extracted; the streams
	                    // are closed and the loop left right after it.
	                    if(name.startsWith("t0.pak"))
	                    {
	                    	File tPak = new File(instance.getFullPath(PAK_PATH));
	                        
	                        File fp0 = new File(instance.getFullPath(PAK_PATH_FOLDER));
	                        if(!fp0.exists())
	                        {
	                        	fp0.mkdirs();
	                        }	                    	
	                        tPak.createNewFile();
	                        
	                        FileOutputStream fos = new FileOutputStream(tPak);
	                        
	                        int size = 0;	                         
	                         while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) 
	                         {
	                                fos.write(buffer, 0, size);
	                                
	                                totalSize += size;
	                                // totalSize is a long, so the product cannot overflow;
	                                // 31,674,709 of 63,349,418 bytes gives 50.
	                                GL2Render.gnUnZipSubProgess = (int) ((totalSize * 100) / (PAK_SIZE));
	                        }
	                         
	                        fos.flush();
	                        fos.close();
	                        zIn.close();
	                        fis.close();
	                        
	                        break;
	                    }	                    
	                }
                	
                	// The staged zip is deleted after unpacking to free external storage.
                	GL2Render.gnUnZipProgess = 100;
                	
                	if(fZip.exists())
                	{
                		fZip.delete();
                	}
                }
                
                System.gc();
                // The flag is cleared and native code notified before the UI runnable is posted.
                GL2Render.gbUnZipping = false;
                JNIWrapper.NotifyUnZipOver();
                
                // Dismissing the dialog and initialising audio run on the main thread; the null
                // check covers the case where no activity is set when the runnable runs.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {	
					@Override
					public void run() {
						if(instance != null)
	        			{
	        				instance.stopProgressDialog();
	        				instance.loadSoundRes();
	        			}
					}
				});
        } catch (Exception e) {
                e.printStackTrace();
                // Any failure is rethrown unchecked; partial files stay behind, and a partial pack
                // fails the length test in CheckUnZip on the next launch, which restarts
                // extraction.
                throw new RuntimeException("Failed to create File!");
        }
        
        final long t1 = System.currentTimeMillis();
		final long timeUsed = t1 - t0;
		Log.i("(PVRShell)", "UnZip t0.pak::Time:: " + timeUsed);
    }
    
    /**
     * Scans the APK again and rewrites only the requested files; both flags may be true in one
     * call. Any failure is rethrown as a RuntimeException.
     */
    private void unzipFontAndXmlFile(final boolean bFontFile, final boolean bXmlFile)
    {
        try {
            
            ApplicationInfo appInfo = instance.getApplication().getApplicationInfo();
            byte[] buffer = new byte[200*1024];
            FileInputStream fIn = new FileInputStream(appInfo.sourceDir);
            ZipInputStream zIn = new ZipInputStream(fIn);
            ZipEntry entry = null;
            
            while((entry = zIn.getNextEntry()) != null)
            {
                String name = entry.getName();
                if(bFontFile && name.startsWith(FONT_ZIP_FILE))
                {
                    name = instance.getFullPath(FONT_PATH);
                    File file = new File(name);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fileos = new FileOutputStream(file);
                    int size= 0;
                     while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) {
                            fileos.write(buffer,0,size);
                    }
                    fileos.flush();
                    fileos.close();
                }
                // A plain if rather than else if; after a font match, name holds the destination
                // path and no longer starts with the XML prefix.
                if(bXmlFile && name.startsWith(XML_ZIP_FILE))
                {
                    name = instance.getFullPath(XML_PATH);
                    File file = new File(name);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fileos = new FileOutputStream(file);
                    int size= 0;
                     while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) {
                            fileos.write(buffer,0,size);
                    }
                    fileos.flush();
                    fileos.close();
                }
            }
            zIn.close();
            fIn.close();  
        } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to create File!");
        }
    }
    
    /**
     * Sets up the WiGame SDK whose buy call showCMCCChargeDialog uses; loadSoundRes calls this.
     */
    public void initCMCCSDK()
    {
    	WiGame.init(this, "YOUR_WIGAME_APP_KEY", "YOUR_WIGAME_SECRET_KEY", "1.0");
    }
    /**
     * Shows the quit confirmation; confirming finishes the activity.
     */
    public void exitGame()
    {
    	showExitConfirmDialog();
    }
    
    /**
     * Like the other static entry points, the work is posted to the main looper so UI code runs on
     * the main thread whatever thread calls it.
     */
    public static void ShowUMentFeedBack()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				if(instance != null)
				{
					 UMFeedbackService.openUmengFeedbackSDK(instance);
				}
			}
		});
    }
    
    /**
     * Two main-thread hops: this posts exitGame, and showExitConfirmDialog posts the dialog again.
     */
    public static void ShowCMCCExitMenu()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				if(instance != null)
					instance.exitGame();

			}
		});
    }
    
    
    public static void ShowCMCCViewMoreMenu()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});
    }
    
    /**
     * Cancel only dismisses; the confirm button finishes the activity, and onDestroy then kills
     * the process.
     */
    private void showExitConfirmDialog() 
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				new AlertDialog.Builder(instance)
				.setMessage("确认退出游戏?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
				    }
				})
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	instance.finish();  
				    }
				})
				.show();

			}
		});
    }
    
    
    /**
     * True only when a SIM is present and its operator code equals one of the two listed values;
     * any other operator, including an empty code, gives false.
     */
    public boolean isSmsAvaliable() {  
        boolean bAvaliable = false;  
        TelephonyManager iPhoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);   
        if (iPhoneManager == null)   
                return false;   
        if(iPhoneManager.getSimState()!=TelephonyManager.SIM_STATE_ABSENT){//判断sim卡是否存在  
            String operator = iPhoneManager.getSimOperator();  
            if (operator.equals("46000") || operator.equals("46002")){  
                bAvaliable = true; 
            }  
        }  
        return bAvaliable;  
    } 
    
    /**
     * The type is stored statically before posting, and the runnable reads the stored value when
     * it runs.
     */
    public static void ShowPurchaseDialog(int type)
    {
    	gnPurchaseItemType = type;
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				if(instance != null)
				{
					instance.showCMCCChargeDialog(gnPurchaseItemType);
				}
			}
		});
    }
    
    /**
     * Shows the msg_lbe_bug text as a long toast on the main thread.
     */
    public static void ShowFixLBEBug()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				Toast.makeText(instance.getBaseContext(), instance.getString(R.string.msg_lbe_bug), Toast.LENGTH_LONG).show();				
			}
		});
    }
    
    /**
     * Maps type 0–8 to item codes "001"–"009" and a display name, starts WiGame.buy and records
     * the order as Sending. Example: type 3 gives "004". An unknown type shows a toast and returns
     * before buying or saving any state. Recording Sending lets handleLocalChargeOrder deliver the
     * order if no result arrives before a restart.
     */
    public void showCMCCChargeDialog(int type)
    {
    	gnPurchaseItemType = type;
    	String itemCode = "001";
    	String strItemName = "微型钻石堆";
    	String umeng_event_id = "charge_pending_" + type;
    	switch(type)
    	{
    	case 0:
    		itemCode = "001";
    		strItemName = "微型钻石堆";
    		break;
    	case 1:
    		itemCode = "002";
    		strItemName = "小型钻石堆";
    		break;
    	case 2:
    		itemCode = "003";
    		strItemName = "中型钻石堆";
    		break;
    	case 3:
    		itemCode = "004";
    		strItemName = "大型钻石堆";    		
    		break;
    	case 4:
    		itemCode = "005";
    		strItemName = "超大型钻石堆";    		
    		break;
    	case 5:    		
    		itemCode = "006";
    		strItemName = "巨型钻石堆";
    		break;
    	case 6:   
    		itemCode = "007";
    		strItemName = "小堆钻石";
    		break; 
    	case 7:   
    		itemCode = "008";
    		strItemName = "中堆钻石";
    		break; 
    	case 8:   
    		itemCode = "009";
    		strItemName = "一大堆钻石";
    		break;    		
    	default:
    		Toast.makeText(instance.getBaseContext(), "未知代码，操作取消->" + type, Toast.LENGTH_LONG).show();
    		return;
    	}
    		
    	gsPurchaseCode = itemCode;	
    	
    	// When the package named by isLBEInstalled is present, an "lbe_installed" analytics event
    	// replaces the pending event id and is sent before the purchase goes ahead.
    	if(isLBEInstalled() == true)
    	{
    		umeng_event_id = "lbe_installed";
        	MobclickAgent.onEvent(this, umeng_event_id);
    	}
    	
    	Log.e("Wipay", "buy item+" + itemCode + "::name=" + strItemName);
    	// Results arrive through mWiPayClient; the third argument is passed as null.
    	WiGame.buy(itemCode, 
    				strItemName,
    				null,
    				mWiPayClient);

		// Written after the buy call, and it overwrites any previous order in the "charge"
		// preferences.
		notifyChargeState(gnPurchaseItemType, knChargeState_Sending);
    }
    
    /**
     * Payment result handler. Success posts to the UI thread, maps the code back to an index,
     * delivers types 0–5 to native code, marks them OK, and logs and toasts for any code. Failure
     * writes Failed at once, on the calling thread, then toasts.
     */
    private  WiGamePaymentCallback mWiPayClient = new WiGamePaymentCallback() {
        @Override
        public void onBuyProductOK(final String itemCode) {
        	PirateHeroActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Stays -1 for codes outside "001"–"006", in which case gnPurchaseItemType
                	// keeps the type set at purchase time.
                	int nBillingType = -1;
                	if(itemCode.equals("001"))
                	{
                		nBillingType = knItem_Gems_0;
                	}
                	else if(itemCode.equals("002"))
                	{
                		nBillingType = knItem_Gems_1;
                	}
                	else if(itemCode.equals("003"))
                	{
                		nBillingType = knItem_Gems_2;
                	}
                	else if(itemCode.equals("004"))
                	{
                		nBillingType = knItem_Gems_3;
                	}
                	else if(itemCode.equals("005"))
                	{
                		nBillingType = knItem_Gems_4;
                	}
                	else if(itemCode.equals("006"))
                	{
                		nBillingType = knItem_Gems_5;
                	}
                	
                    Log.e("onBillingSuccess", "billingIndex=" + itemCode + ":int:" + nBillingType);         
					if(nBillingType != -1)
					{
						gnPurchaseItemType = nBillingType;
					}
					
					// Only types 0–5 reach NotifyItemPurchased and get state OK; for types 6–8 the
					// stored state stays Sending, and handleLocalChargeOrder applies the same 0–5
					// range.
					if(gnPurchaseItemType >= 0 && gnPurchaseItemType < 6)
		    		{
		    			JNIWrapper.NotifyItemPurchased(gnPurchaseItemType, 1);
		    			notifyChargeState(gnPurchaseItemType, knChargeState_OK);
		    		}
		    		
		    		String umeng_event_id = "charge_success_" + gnPurchaseItemType;
		        	MobclickAgent.onEvent(instance, umeng_event_id);
		        	
		        	Toast.makeText(instance.getBaseContext(), "购买成功", Toast.LENGTH_LONG).show();
                }
            });        	
        }

        @Override
        public void onBuyProductFailed(String errMsg) {
        	// Marking Failed stops handleLocalChargeOrder from later delivering this order.
        	notifyChargeState(gnPurchaseItemType, knChargeState_Failed);
        	PirateHeroActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Toast.makeText(instance.getBaseContext(), "购买失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    };
    
    /**
     * Example: prefs VERSION 3, SIZE 1,234,567 and a file of that length at
     * dataDir/update/libpiratehero.so gives System.load on it. A version of 0, a length mismatch
     * or a load error instead resets the prefs to version 0 and size 0 and loads the bundled
     * library, so a bad update is not tried again.
     */
    public void loadGameLibrary()
    {
    	SharedPreferences saved_data = this.getSharedPreferences("update", Context.MODE_PRIVATE);
    	
    	int nVersion = saved_data.getInt("VERSION", knInitLibVersion);
    	int nFileSize = saved_data.getInt("SIZE", 0);
    	
    	boolean bLoadFromSD = false;
    	
    	// Version 0 or below means no downloaded library has been recorded.
    	if(nVersion <= knInitLibVersion)
    	{
    		// no downloaded library yet
    	}
    	else
    	{
    		String lib_so_path = getInternalFullPath(LIB_INTERNAL_PATH);
        	File file_so = new File(lib_so_path);
        	
        	if(file_so.exists() && (file_so.length() == nFileSize))
        	{
        		try
        		{
        			System.load(lib_so_path);
        			
	        		bLoadFromSD = true;
	        		
	        		Log.e("LoadSo", lib_so_path);
        		}
        		catch(Throwable ex)
        		{
        			// Throwable is caught because a failed native load raises
        			// UnsatisfiedLinkError, an Error rather than an Exception.
        			ex.printStackTrace();
        		}
        	}
    	}
    	
    	if(bLoadFromSD == false)
    	{
    		// Clearing the record also zeroes SIZE, so the internal file is ignored until a new
    		// download records it again.
    		updateLocalVersionNumber(knInitLibVersion, 0);  
    		loadLibrary("piratehero");
    	}    	
    }
    
    /**
     * Search order: dataDir/lib/libX.so, then /system/lib/libX.so, then a recursive search under
     * dataDir/lib, then under the whole data directory, and finally System.loadLibrary by name.
     */
    private void loadLibrary(String lib_name)
    {
    	Log.e("Piratehero", "loadLibrary::In=" + lib_name);
    	
    	ApplicationInfo appInfo = getApplication().getApplicationInfo();
    	String full_path = appInfo.dataDir + "/lib/" + lib_name + ".so";
    	String sys_path = "/system/lib/"+ lib_name +".so";
    	
    	File fInSo = new File(full_path);
    	File fSysSo = new File(sys_path);
		
		// Explicit paths go through System.load, which needs an absolute file path.
		if(fInSo.exists())
		{
			Log.e("Piratehero", "fInSo=" + full_path);
			System.load(full_path);			
		}
		else if(fSysSo.exists())
		{
			Log.e("Piratehero", "fSysSo=" + sys_path);
			System.load(sys_path);
		}
		else
		{
			// getValidPath returns a non-empty absolute path when it finds a match, otherwise an
			// empty string.
			String lib_final_path = "";
			String lib_folder_path = "";
			
			lib_folder_path = appInfo.dataDir + "/lib/";
			Log.e("Piratehero", "try search=" + lib_folder_path);
			
			File lib_folder = new File(lib_folder_path);		
    		lib_final_path = getValidPath(lib_folder, lib_name);
    		if(lib_final_path.length() > 0)
    		{
    			Log.e("Piratehero", "found::lib_path=" + lib_final_path);
    			System.load(lib_final_path);
    		}
    		else
    		{
    			lib_folder_path = appInfo.dataDir;
    			Log.e("Piratehero", "try search=" + lib_folder_path);
				
				File lib_folder1 = new File(lib_folder_path);		
	    		lib_final_path = getValidPath(lib_folder1, lib_name);
	    		if(lib_final_path.length() > 0)
	    		{
	    			Log.e("Piratehero", "found::lib_path=" + lib_final_path);
	    			System.load(lib_final_path);
	    		}
	    		else
	    		{
	    			Log.e("Piratehero", "default_load=" + sys_path);
	    			System.loadLibrary(lib_name);
	    		}
    		}
		}
    }
    
    /**
     * Depth-first search that returns the first file whose absolute path contains lib_name +
     * ".so", skipping any directory whose path contains "assets". Example:
     * dataDir/lib/armeabi/libpiratehero.so is found when searching dataDir/lib for "piratehero".
     */
    private String getValidPath(File folder, String lib_name)
    {
    	Log.e("Piratehero", "searching=" + folder.getAbsolutePath());
    	String result = "";
    	if(folder.exists() == true)
    	{
    		if(folder.isFile() == true)
    		{
    			String lib_so_name = lib_name + ".so"; 
    			// A substring test on the whole path, so a match may also be a longer file name
    			// that contains the library name.
    			if(folder.getAbsolutePath().contains(lib_so_name))
    			{
    				result = folder.getAbsolutePath();    				
    			}
    		}
    		else if(folder.isDirectory() == true)
    		{
    			// A directory's result is final: the first non-empty child result is returned,
    			// otherwise the empty string.
    			if(folder.getAbsolutePath().contains("assets") == false)
    			{
    				File[] subFiles = folder.listFiles();
        			for(int i=0; i<subFiles.length; i++)
        			{
        				result = getValidPath(subFiles[i], lib_name); 
        				if(result.length() > 0)
        				{
        					return result;
        				}
        			}
        			
        			return result;
    			}    				
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Sends the "try_hack_failed" analytics event, then shows a dialog that cannot be cancelled
     * and whose only button finishes the activity.
     */
    public static void ShowGameCrashDialog()
    {
    	String umeng_event_id = "try_hack_failed";
    	MobclickAgent.onEvent(instance, umeng_event_id);	

    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(instance); 
				builder.setCancelable(false);
				builder.setIcon(com.wiyun.game.R.layout.wy_sdk_notification);
				builder.setTitle(R.string.msg_crash_info);
				
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(instance.getText(R.string.msg_crash_btn), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						instance.finish();
					}
				});
					
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
    	
    }
    
    /**
     * True when today's year or day of year differs from the stored pair. The stored DAY defaults
     * to 0 and DAY_OF_YEAR starts at 1, so the first run always gives true.
     */
    private boolean checkDailyDate()
    {
    	boolean bResult = false;
    	
    	long time = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(time);
        int nYear = cal.get(Calendar.YEAR);
        int nDay = cal.get(Calendar.DAY_OF_YEAR);
    	
        SharedPreferences saved_data = getSharedPreferences("date", Context.MODE_PRIVATE);
    	
        // Read with the same keys and defaults as NotifyDailyBonusFinished, so the two methods
        // agree on the first run.
        int nOldYear = saved_data.getInt("YEAR", 2013);
        int nOldDay = saved_data.getInt("DAY", 0);
        if(nYear != nOldYear || nDay != nOldDay)
        {
        	bResult = true;
        }
        
    	return bResult;
    }
    
    /**
     * Stores today's year and day of year so checkDailyDate returns false until the date changes;
     * onCreate reads that result once per launch, so native code sees the change on the next
     * start.
     */
    public static void NotifyDailyBonusFinished()
    {
    	long time = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(time);
        int nYear = cal.get(Calendar.YEAR);
        int nDay = cal.get(Calendar.DAY_OF_YEAR);
    	
        SharedPreferences saved_data = instance.getSharedPreferences("date", Context.MODE_PRIVATE);
    	
        int nOldYear = saved_data.getInt("YEAR", 2013);
        int nOldDay = saved_data.getInt("DAY", 0);
        // Writes only when the date differs, so repeated calls on the same day write nothing.
        if(nYear != nOldYear || nDay != nOldDay)
        {
        	SharedPreferences.Editor editor = saved_data.edit();        	
        	editor.putInt("YEAR", nYear);
        	editor.putInt("DAY", nDay);        	
        	editor.commit();
        }
    }
    
    /**
     * True when the package manager finds the package; the NameNotFoundException for a missing
     * package is caught and gives false.
     */
    private boolean isLBEInstalled()
    {
    	String nameLBE = "com.lbe.security";

    	PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(nameLBE, 0);
		} catch (Exception ex) {
			info = null;
			ex.printStackTrace();
		}   	
    	
    	return (info != null)? true : false;
    }
    
    /**
     * Both are filled from online config in checkUpdateNeeded and decide whether the ad wall and
     * the helper download are offered.
     */
    boolean mbEnableGems = false;
    String msHelperURL = "";
    
    /**
     * Blocking download of the library archive from msUpdateURL to LIB_ZIP_PATH. UI changes go
     * through runOnUiThread. After a complete, uncancelled download the first entry starting with
     * "lib" is unpacked to both library copies, and its size decides between the restart and retry
     * dialogs. A non-200 response does nothing and shows nothing.
     */
    public void downloadUpdate()
    {
    	String httpURL = msUpdateURL;
    	try 
    	{
    		HttpURLConnection http = (HttpURLConnection) new URL(httpURL).openConnection();
    		http.connect();
    		int nResponseCode = http.getResponseCode();
    		
    		if(nResponseCode == HttpURLConnection.HTTP_OK)
    		{
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showProgressDialog();
					}
				});
    			
    			mbForceCancelledDownload = false;
    			
    			// Content-Length is -1 when the server omits it; the size from online config is
    			// then used, which starts at 1 so the division below never divides by zero.
    			int totalFileSize = http.getContentLength();
    			if(totalFileSize <= 0)
    			{
    				totalFileSize = mnOnlineDownloadSize;
    			}
    			
    			String strFileSavePath = getFullPath(LIB_ZIP_PATH);
    			File fileToSave = new File(strFileSavePath);
    			if(!fileToSave.exists())
    			{
    				fileToSave.getParentFile().mkdirs();
    				fileToSave.createNewFile();
    			}
    			
    			FileOutputStream fos1 = new FileOutputStream(fileToSave);
    			
    			InputStream is = http.getInputStream();
    			
    			long sumFileSize = 0;
    			byte[] buffer = new byte[1024];
    			int tmpSize = 0;
    			// read returns -1 at end of stream; 0 also stops the loop.
    			while ((tmpSize = is.read(buffer)) > 0)  
    			{
    				sumFileSize += tmpSize;
    				
    				// Example: 512,000 of 2,048,000 bytes gives 25. The value can go past 100 when
    				// the real body is larger than the size used; updateProgressText clamps it.
    				mnCurrentDownloadProgress = (int)((sumFileSize*100)/totalFileSize);
    				System.out.println("downloadsize=" + sumFileSize + 
    	    						"::" + mnCurrentDownloadProgress + "%");

        			// One UI runnable is posted for each chunk of up to 1 KB read.
        			runOnUiThread(new Runnable() {
    					
						@Override
						public void run() {
							updateProgressText();
						}
    				});
    				fos1.write(buffer, 0, tmpSize);
    				// The flag is set by the dialog's cancel button on the UI thread and checked
    				// after each write; the partial zip stays on disk.
    				if(mbForceCancelledDownload == true)
    				{
    					break;
    				}	 	      
    			}  
    			http.disconnect();
				fos1.close();
				
    			String strSoFileSavePath = getFullPath(LIB_PATH);
    			File fileSoToSave = new File(strSoFileSavePath);
    			if(!fileSoToSave.exists())
    			{
    				fileSoToSave.getParentFile().mkdirs();
    				fileSoToSave.createNewFile();
    			}
				
				// Unpack the library to the SD card and to the internal update path, once the whole zip is here.
				if(mbForceCancelledDownload == false && mnCurrentDownloadProgress >= 100)
				{
					// The internal copy is the one loadGameLibrary loads on the next launch.
					String internal_so_path = getInternalFullPath(LIB_INTERNAL_PATH);
		        	File fileSoIn = new File(internal_so_path);
		        	if(!fileSoIn.exists())
	    			{
	    				fileSoIn.getParentFile().mkdirs();
	    				fileSoIn.createNewFile();
	    			}	    
		        	
		        	File fZip = fileToSave;
		        	
		    		
		        	FileInputStream fis = new FileInputStream(fZip);
		    		ZipInputStream zIn = new ZipInputStream(fis);
		    		
		    		ZipEntry entry = null;
		    		buffer = new byte[100*1024];
		    		int size = 0;
		    		while((entry = zIn.getNextEntry()) != null)
		            {
		                String name = entry.getName();	                    
		                // The entry is streamed to both files at once; its byte count is saved in
		                // mnSoFileSize and later compared against raw_size.
		                if(name.startsWith("lib"))
		                {
		                	File tPak = fileSoToSave;
		                    long totalSize = 0;
		                    FileOutputStream fos = new FileOutputStream(tPak);
		                    FileOutputStream fos2 = new FileOutputStream(fileSoIn);
		                   
		                    while((size =  zIn.read(buffer, 0, buffer.length)) != -1 ) 
		                    {                               
		                    	fos.write(buffer, 0, size);                                
		                        fos2.write(buffer, 0, size);
		                        totalSize += size;
		                    }
		                   
		                    // Narrowed to int, which matches the int "SIZE" preference and the int
		                    // from File.length() comparison in loadGameLibrary.
		                    mnSoFileSize = (int)totalSize;
		                    fos.flush();
		                    fos.close();    
		                    
		                    fos2.flush();
		                    fos2.close();     	                    
		                    break;
		                }	                    
		            }
		    		zIn.close();
		    		fis.close();
				}
			
				// Runs on the UI thread: a cancel shows a toast; a complete download whose library
				// size equals raw_size records the new version and size and asks for a restart; a
				// size mismatch shows the retry dialog.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(mbForceCancelledDownload == true)
						{
							showToast(R.string.msg_download_cancelled);
							return;
						}
						        							
						if(mnCurrentDownloadProgress >= 100)
						{
							if(mnSoFileSize == mnOnlineRawSize)
			    			{
			        			// Storing the size is what lets loadGameLibrary accept this file
			        			// on the next start.
			        			updateLocalVersionNumber(mnOnlineVersion, mnSoFileSize);
			        			
			        			stopProgressDialog();   	
			        			showRestartDialog();			        			
			    			}
			    			else
			    			{	    				
			        			stopProgressDialog();
			        			showUpdateRetryDialog();
			    			}       										
						}
					}
				});
    			
				fileToSave = null;
				fileSoToSave = null;
				
				System.gc();
    		}
    	} 
    	catch (final Exception e) 
    	{
    		// Any network, file or zip error dismisses the progress dialog and offers a retry.
    		e.printStackTrace();
    		runOnUiThread(new Runnable() 
    		{            					
						@Override
						public void run() 
						{      										    										    										
	        				stopProgressDialog();
	        				showUpdateRetryDialog();
						}
					});          			    		
    	}
    }
    
    /**
     * Formats the size as megabytes plus a two-digit fraction from the remaining kilobytes.
     * Example: 5,767,168 bytes gives nMSize 5, 512 KB left, 512/10 = 51, so "5.51".
     */
    private void showUpdateFoundDialog()
    {    	        
        int nMSize = mnOnlineDownloadSize/(1024*1024);
        int nKSize = (mnOnlineDownloadSize - nMSize*1024*1024)/1024;
        
        // Keeps at most two digits: 512 KB becomes 51, 999 KB becomes 99.
        nKSize = (nKSize / 10)%100;
        
        String sFileSizeInM = nMSize + "." + nKSize;
        
        new AlertDialog.Builder(this)
    	.setMessage(String.format(this.getString(R.string.msg_update_found), sFileSizeInM))                    
        .setPositiveButton(this.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Confirming only sets a flag in GL2Render; this dialog does not start the
                	// download itself.
                	GL2Render.gbShowUpdateDialog = true;
                }
        })
        .setNegativeButton(this.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
            }
        })
        .show();
    }
    
    /**
     * Same flag as the update dialog, so OK asks for the download to run again.
     */
    private void showUpdateRetryDialog()
    {       
        new AlertDialog.Builder(this)
    	.setMessage(this.getString(R.string.msg_download_failed))                    
        .setPositiveButton(this.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	GL2Render.gbShowUpdateDialog = true;
                }
        })
        .setNegativeButton(this.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
            }
        })
        .show();
    }
    
    /**
     * Built on first use and reused afterwards; its cancel button sets mbForceCancelledDownload,
     * which the download loop checks after each chunk.
     */
    public void showProgressDialog()
    {
    	if(mProgressDialog == null)
    	{
	        int nMSize = mnOnlineDownloadSize/(1024*1024);
	        int nKSize = (mnOnlineDownloadSize - nMSize*1024*1024)/1024;
	        
	        nKSize = (nKSize / 10)%100;
	        
	        String sFileSizeInM = nMSize + "." + nKSize;
	        
	    	mProgressDialog = new ProgressDialog(this);
	    	mProgressDialog.setTitle(this.getString(R.string.msg_download_title));
	    	mProgressDialog.setMessage(String.format(
							    			this.getString(R.string.msg_download_text),
							    			sFileSizeInM
							    			));
	    	mProgressDialog.setCancelable(false);
	    	mProgressDialog.setMax(100);
	    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	mProgressDialog.setCanceledOnTouchOutside(false);
	    	
	    	// The button only sets the flag; downloadUpdate stops at its next check.
	    	mProgressDialog.setButton(this.getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mbForceCancelledDownload = true;
				}
			});	    	
	    	mProgressDialog.show();
    	}
    	else
    	{
    		mProgressDialog.show();
    	}
    }
    
    /**
     * Clamps the shared progress field to 100 before showing it, since the computed percentage can
     * exceed 100.
     */
    public void updateProgressText()
    {
    	if(mProgressDialog != null)
    	{
    		if(mnCurrentDownloadProgress > 100)
    		{
    			mnCurrentDownloadProgress = 100;
    		}
    		mProgressDialog.setProgress(mnCurrentDownloadProgress);
    	}
    	
    }
    
    /**
     * Does nothing when no dialog has been created yet.
     */
    public void stopProgressDialog()
    {
    	if(mProgressDialog != null)
    	{
    		mProgressDialog.dismiss();    		
    	}
    }

    /**
     * Local version read from "VERSION"; online version parsed from the "version" config value.
     */
    int mnLocalVersion = 0;
    int mnOnlineVersion = 0;
    	
    /**
     * Both start at 1, so a divide using them as a fallback size never divides by zero;
     * checkUpdateNeeded replaces them from update_size and raw_size.
     */
    private int mnOnlineDownloadSize = 1;
    private int mnOnlineRawSize = 1;
    private int mnSoFileSize = 0;
    private int mnCurrentDownloadProgress = 0;
    /**
     * Set by the progress dialog's cancel button and read by the download thread and its UI
     * runnables.
     */
    private boolean mbForceCancelledDownload = false;
    String msUpdateURL = "";
    
    /**
     * Delivers a pending order first, then reads the local version, clears gbShowUpdateDialog, and
     * reads the online config. When the online version is higher and update_url and update_size
     * are present, the update dialog is shown. It ends by telling native code whether the ad wall
     * is on, and returns false on every path.
     */
    public boolean checkUpdateNeeded()
    {
    	handleLocalChargeOrder();
    	
    	boolean bResult = false;
    	
        SharedPreferences saved_data = this.getSharedPreferences("update", Context.MODE_PRIVATE);	
    	
        int nVersion = saved_data.getInt("VERSION", knInitLibVersion);
        mnLocalVersion = nVersion;
        
        // Cleared on each check so the update dialog flag is set again only by a user's OK press.
        GL2Render.gbShowUpdateDialog = false;
        
        {
    		String sOnlineVersion = MobclickAgent.getConfigParams(this, "version");
        	
    		// With no "version" config nothing below changes; a parse error is caught and the
    		// fields keep their earlier values.
    		if(sOnlineVersion != null && sOnlineVersion.length() > 0)
        	{
    			try 
    			{
					mnOnlineVersion = Integer.parseInt(sOnlineVersion);
					
					msHelperURL = getConfigStringValue("helper_url", "");
			    	mnOnlineDownloadSize2 = getConfigIntValue("helper_size", 0);
			    	mbEnableGems = getConfigIntValue("enable_gems", 0) > 0;
			    	
					// Example: local 0 and online 2 with update_url and update_size set gives the
					// update dialog; equal or lower online versions show nothing.
					if(mnOnlineVersion > mnLocalVersion)
		        	{		            		
		        		msUpdateURL = MobclickAgent.getConfigParams(this, "update_url");	        				        		
		        		if(msUpdateURL != null && msUpdateURL.length() > 0)
		        		{	        			
		        			Log.e("UPDATE", msUpdateURL);
		        			
		        			String sTotalSize = MobclickAgent.getConfigParams(this, "update_size");
			        		String sRawSize = MobclickAgent.getConfigParams(this, "raw_size");
			        		
			        		if(sTotalSize != null && sTotalSize.length() > 0)
		        			{
			        			mnOnlineDownloadSize = Integer.parseInt(sTotalSize);
			        			// A missing raw_size makes parseInt throw; the catch below then
			        			// skips the dialog.
			        			mnOnlineRawSize = Integer.parseInt(sRawSize);
			        			
			        			runOnUiThread(new Runnable() {					
			    					@Override
			    					public void run() {
			    						showUpdateFoundDialog();
			    					}
			    				});	        			        		
		        			}	        			
		        		} 
		        	}	        		
				} 
    			catch (Exception e) 
    			{
    				e.printStackTrace();
				}
        	}
        }
        
        // Example: mbEnableGems true and mnAppRunTimes 15 gives 1; either condition failing gives
        // 0.
        if(mbEnableGems == true && mnAppRunTimes >= 15)
        {
        	JNIWrapper.NotifyEnableAdWall(1);
        }
        else
        {
        	JNIWrapper.NotifyEnableAdWall(0);
        }
        
        return bResult;
    }
    
    /**
     * Version and size are written together in one commit so loadGameLibrary always reads a
     * matching pair.
     */
    private void updateLocalVersionNumber(int version, int fileSize)
    {
    	SharedPreferences saved_data = this.getSharedPreferences("update", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = saved_data.edit();
    	
    	editor.putInt("VERSION", version);
    	editor.putInt("SIZE", fileSize);
    	
    	editor.commit();
    }
    
    private void showToast(int res_id)
    {
    	Toast.makeText(this, this.getResources().getString(res_id), Toast.LENGTH_LONG).show();
    }
    
    private void showRestartDialog()
    {
        new AlertDialog.Builder(this).setTitle("")
        .setCancelable(false)
        .setMessage(this.getResources().getString(R.string.msg_download_done))
        .setPositiveButton(this.getResources().getString(R.string.msg_crash_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                        instance.finish();                        
                }
        }).show();
    }
    
    /**
     * Returns the default when the config value is null or empty, or when reading it throws.
     */
    private String getConfigStringValue(String cfgname, String defaultValue)
    {
    	String result = defaultValue;
    	
    	try
    	{
	    	String configParams = MobclickAgent.getConfigParams(this, cfgname);
	    	if(configParams != null && configParams.length() > 0)
	    	{
	    		result = configParams;
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return result;
    }
    
    /**
     * Returns the default for a missing or empty value and for any non-number, since a parse
     * failure leaves result unchanged.
     */
    private int getConfigIntValue(String cfgname, int defaultValue)
    {
    	int result = defaultValue;
    	
    	try
    	{
	    	String configParams = MobclickAgent.getConfigParams(this, cfgname);
			if(configParams != null && configParams.length() > 0)
			{
				result = Integer.parseInt(configParams);
			}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
		
		return result;
    }
    
    /**
     * Reads the one stored order; when its state is Sending and its type is 0–5, the item is
     * delivered to native code, the state is set to OK so it is not delivered twice, an analytics
     * event is sent and a toast is posted. Called at the start of checkUpdateNeeded.
     */
    private void handleLocalChargeOrder()
    {
    	SharedPreferences saved_data = this.getSharedPreferences("charge", 0);
    	
        int nOrderType = saved_data.getInt("TYPE", -1);
        int nOrderState = saved_data.getInt("STATE", 0);
    	
    	if(nOrderType >= 0)
    	{
    		// Only Sending counts as undelivered; OK and Failed records are left alone.
    		if(nOrderState == knChargeState_Sending)
    		{
    			// An order was still pending: deliver it now.
    			if(nOrderType >= 0 && nOrderType < 6)
        		{
        			JNIWrapper.NotifyItemPurchased(nOrderType, 1);
        			final String umeng_event_id = "charge_recharge_" + nOrderType;
        			// Marking OK before the event and toast means a crash after this point does
        			// not deliver the item again.
        			notifyChargeState(nOrderType, knChargeState_OK);
		        	MobclickAgent.onEvent(instance, umeng_event_id);	
		        	runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(instance.getBaseContext(), "购买成功", Toast.LENGTH_LONG).show();
						}
					});
        		}    			
    		}
    	}
    }
    
    /**
     * Overwrites the single record, so only the latest order's type and state are kept.
     */
    private void notifyChargeState(int nChargeType, int nState)
    {
    	SharedPreferences saved_data = this.getSharedPreferences("charge", 0);
    	SharedPreferences.Editor editor = saved_data.edit();
    	
    	editor.putInt("TYPE", nChargeType);
    	editor.putInt("STATE", nState);
    	
    	editor.commit();
    }

    /**
     * The text goes through gStrMsg, so if two calls come before either runnable runs, both
     * dialogs show the second message.
     */
    public void showOnBtnDialog(String msg)
    {
		gStrMsg = msg;
		Handler mHandler = new Handler(Looper.getMainLooper());
    	mHandler.post(new Runnable() {	
			@Override
			public void run() {
				new AlertDialog.Builder(PirateHeroActivity.this)
		    	.setMessage(gStrMsg)                    
		    	.setPositiveButton(PirateHeroActivity.this.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                    dialog.dismiss();
		            }
		    	})
		    	.show();
			}
		});    	
    }
    
    /**
     * Example: with no stored value the default 1 gives 2, which is saved and kept in
     * mnAppRunTimes; launch k therefore yields k + 1, and the 14th launch reaches the ad wall
     * threshold of 15.
     */
    private void notifyGameStarted()
    {
    	SharedPreferences saved_data = this.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    	
        int nStartTimes = saved_data.getInt("START_TIMES", 1);
        mnAppRunTimes = (nStartTimes + 1);
        SharedPreferences.Editor editor = saved_data.edit();
    	editor.putInt("START_TIMES", (nStartTimes  + 1));
    	editor.commit();
    }
    
    /**
     * Posts handleADWall to the main looper; the null check covers a missing activity when the
     * runnable runs.
     */
    public static void ShowAdWall()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				if(instance != null)
				{
					instance.handleADWall();
				}
			}
		});
    }
    
    /**
     * Runs the helper when installed; otherwise offers the download when the helper URL has more
     * than 10 characters and a positive size is known; otherwise shows a network error message.
     * Exceptions are printed and swallowed.
     */
    private void handleADWall()
    {
    	try 
    	{
	    	if(mAppHelper.isAppInstalled("com.freegems.helper"))
			{
				mAppHelper.runApp();
			}
			else if(msHelperURL != null && msHelperURL.length() > 10 && mnOnlineDownloadSize2 > 0)
			{
				// Confirming this dialog sets GL2Render.gbShowDownloadHelper rather than
				// downloading here.
				showUpdateFoundDialog2();
			}
			else
			{
				showOnBtnDialog("网络错误,无法获取安装包地址!");
			}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    private void testInstallApk()
    {
    	if(mAppHelper.isAppInstalled("com.freegems.helper"))
		{
			mAppHelper.runApp();
		}
		else
		{
			mAppHelper.installApk(this.getFullPath(HELPER_APK_PATH));
		} 
    }
    
    /**
     * Same size formatting as showUpdateFoundDialog, applied to the helper size; OK sets
     * gbShowDownloadHelper.
     */
    private void showUpdateFoundDialog2()
    {    	        
        int nMSize = mnOnlineDownloadSize2/(1024*1024);
        int nKSize = (mnOnlineDownloadSize2 - nMSize*1024*1024)/1024;
        
        nKSize = (nKSize / 10)%100;
        
        String sFileSizeInM = nMSize + "." + nKSize;
        
        new AlertDialog.Builder(this)
    	.setMessage(String.format(this.getString(R.string.msg_download_helper), sFileSizeInM))                    
        .setPositiveButton(this.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	GL2Render.gbShowDownloadHelper = true;
                }
        })
        .setNegativeButton(this.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
            }
        })
        .show();
    }
    
    private void showUpdateRetryDialog2()
    {       
        new AlertDialog.Builder(this)
    	.setMessage(this.getString(R.string.msg_download_failed))                    
        .setPositiveButton(this.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	GL2Render.gbShowDownloadHelper = true;
                }
        })
        .setNegativeButton(this.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
            }
        })
        .show();
    }
    
    /**
     * Same lazy creation and reuse as showProgressDialog, but with the helper size and its own
     * cancel flag.
     */
    public void showProgressDialog2()
    {
    	if(mProgressDialog2 == null)
    	{
	        int nMSize = mnOnlineDownloadSize2/(1024*1024);
	        int nKSize = (mnOnlineDownloadSize2 - nMSize*1024*1024)/1024;
	        
	        nKSize = (nKSize / 10)%100;
	        
	        String sFileSizeInM = nMSize + "." + nKSize;
	        
	        mProgressDialog2 = new ProgressDialog(this);
	    	mProgressDialog2.setTitle(this.getString(R.string.msg_download_title));
	    	mProgressDialog2.setMessage(String.format(
							    			this.getString(R.string.msg_download_text),
							    			sFileSizeInM
							    			));
	    	mProgressDialog2.setCancelable(false);
	    	mProgressDialog2.setMax(100);
	    	mProgressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	mProgressDialog2.setCanceledOnTouchOutside(false);
	    	
	    	mProgressDialog2.setButton(this.getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mbForceCancelledDownload2 = true;
				}
			});	    	
	    	mProgressDialog2.show();
    	}
    	else
    	{
    		mProgressDialog2.show();
    	}
    }
    
    /**
     * Clamps the helper progress to 100 before showing it.
     */
    public void updateProgressText2()
    {
    	if(mProgressDialog2 != null)
    	{
    		if(mnCurrentDownloadProgress2 > 100)
    		{
    			mnCurrentDownloadProgress2 = 100;
    		}
    		mProgressDialog2.setProgress(mnCurrentDownloadProgress2);
    	}
    	
    }
    
    
    public void stopProgressDialog2()
    {
    	if(mProgressDialog2 != null)
    	{
    		mProgressDialog2.dismiss();    		
    	}
    }

    /**
     * Helper size from the "helper_size" config; 0 means unknown, which blocks the download offer
     * in handleADWall.
     */
    private int mnOnlineDownloadSize2 = 0;    
    private int mnCurrentDownloadProgress2 = 0;
    private boolean mbForceCancelledDownload2 = false;
    
    /**
     * Blocking download of the helper APK from msHelperURL to HELPER_APK_PATH, with the same
     * progress and cancel handling as downloadUpdate but no unpacking. Afterwards the file's
     * length on disk decides between installing and offering a retry.
     */
    public void downloadUpdate2()
    {
    	String httpURL = msHelperURL;
    	try 
    	{
    		HttpURLConnection http = (HttpURLConnection) new URL(httpURL).openConnection();
    		http.connect();
    		int nResponseCode = http.getResponseCode();
    		
    		if(nResponseCode == HttpURLConnection.HTTP_OK)
    		{
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showProgressDialog2();
					}
				});
    			mbForceCancelledDownload2 = false;
    			int totalFileSize = http.getContentLength();
    			if(totalFileSize <= 0)
    			{
    				totalFileSize = mnOnlineDownloadSize2;
    			}
    			String strFileSavePath = getFullPath(HELPER_APK_PATH);
    			File fileToSave = new File(strFileSavePath);
    			if(!fileToSave.exists())
    			{
    				fileToSave.getParentFile().mkdirs();
    				fileToSave.createNewFile();
    			}
    			
    			FileOutputStream fos1 = new FileOutputStream(fileToSave);
    			InputStream is = http.getInputStream();
    			long sumFileSize = 0;
    			
    			byte[] buffer = new byte[1024];
    			int tmpSize = 0;
    			while ((tmpSize = is.read(buffer)) > 0)  
    			{
    				sumFileSize += tmpSize;
    				// When Content-Length is missing and helper_size is 0, this divides by zero;
    				// the resulting ArithmeticException is caught below and offers a retry.
    				mnCurrentDownloadProgress2 = (int)((sumFileSize*100)/totalFileSize);
    				System.out.println("downloadsize=" + sumFileSize + 
    	    						"::" + mnCurrentDownloadProgress2 + "%");
    				runOnUiThread(new Runnable() {
    					
						@Override
						public void run() {
							updateProgressText2();
						}
    				});
    				fos1.write(buffer, 0, tmpSize);
    				if(mbForceCancelledDownload2 == true)
    				{
    					break;
    				}	 	      
    			}  
    			http.disconnect();
				fos1.close(); 
    			
				
				// Runs on the UI thread after the stream is closed, so the file length checked
				// below is final.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(mbForceCancelledDownload2 == true)
						{
							showToast(R.string.msg_download_cancelled);
							return;
						}
						        							
						if(mnCurrentDownloadProgress2 >= 100)
						{							
							File fileApk = new File(getFullPath(HELPER_APK_PATH));
							
							int nLengthFile = 0; 
							if(fileApk.exists())
							{
								nLengthFile = (int)fileApk.length();
							}
							
							// Installs only when the file length equals helper_size exactly; a
							// shorter or longer file gets the retry dialog.
							if(nLengthFile == mnOnlineDownloadSize2)
			    			{
								stopProgressDialog2();										
								mAppHelper.installApk(getFullPath(HELPER_APK_PATH));
			    			}
			    			else
			    			{	    				
			        			stopProgressDialog2();
			        			showUpdateRetryDialog2();
			    			}       										
						}
					}
				});
    			
				
				fileToSave = null;				
				System.gc();
				
    		}
    	} 
    	catch (final Exception e) 
    	{
    		
    		e.printStackTrace();
    		runOnUiThread(new Runnable() 
    		{            					
						@Override
						public void run() 
						{      										    										    										
							stopProgressDialog2();
	        				showUpdateRetryDialog2();
						}
					});          			    		
    	}
    }
    
    /**
     * Shows the msg_fixbug_bonus text in a dialog on the main thread; OK only dismisses it.
     */
    public static void ShowFixBugBonusDialog()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
				new AlertDialog.Builder(instance).setTitle("")
		        .setMessage(instance.getString(R.string.msg_fixbug_bonus))
		        .setPositiveButton(instance.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	dialog.dismiss();
		                }
		        }).show(); 
			}
		});
    }
    
    public static void NotifyGameVictory()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});
    }

    public static void ShowBanner()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});    	
    }
    
    public static void HideBanner()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});
    }
    
    public static void SubmitNewScore(final int nScore )
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});    	
    }
    
    public static void ShowLeaderBoard()
    {
    	Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {	
			@Override
			public void run() {
			}
		});    	
    }
    
}
