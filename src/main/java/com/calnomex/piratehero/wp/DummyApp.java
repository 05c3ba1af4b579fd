/*
 * Launcher activity that takes a free-gem count from its launch intent, passes it to
 * PirateHeroActivity through a static field, starts that activity and finishes itself. onCreate
 * and onNewIntent record the "GEMS" extra before onResume calls showGame. If the SD card check
 * fails, a non-cancelable error dialog is shown instead.
 */
package com.calnomex.piratehero.wp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calnomex.piratehero.PirateHeroActivity;

public class DummyApp extends Activity {

 	public static final boolean kbVersionCMCC = false;
	
	private static int gnAppState = 0;
	/**
	 * Set in onCreate so the dialog's OK listener can finish the current activity.
	 */
	private static DummyApp instance = null;

    private int mnFreeGemsCount = 0;
    private int mnTmpGemsCount = 0;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
		
        instance = this;

        // Runs before onResume, so the gem count is stored before showGame reads it.
        processFreeGemsOnIntent(this.getIntent()); 
    }

    @Override
    public void onResume() {

        super.onResume();    

        showGame();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        processFreeGemsOnIntent(intent);
    }

    /**
     * 显示游戏
     */
    public void showGame() {

        if (!PirateHeroActivity.checkSDCard()) {

            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(getResources().getString(R.string.msg_error_title))
                    .setMessage(getResources().getString(R.string.toast_no_sdcard))
                    .setPositiveButton(getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Null only if onCreate never ran, since nothing clears this field.
                            if (DummyApp.instance != null)
                                DummyApp.instance.finish();
                        }
                    }).show();

        }else {

            Intent intent = new Intent(DummyApp.this, PirateHeroActivity.class);

            // The pending count is handed over once and then cleared, so a later resume does not
            // pass the same gems again; mnTmpGemsCount keeps it for the result code.
            if (mnFreeGemsCount > 0) {
                mnTmpGemsCount = mnFreeGemsCount;
                PirateHeroActivity.gnFreeGemsCount = mnFreeGemsCount;
                mnFreeGemsCount = 0;
            }

            startActivity(intent);

            // The result code is the gem count plus 100: with "GEMS"=5 it is 105, and with no gems
            // ever received it is 100.
            setResult(mnTmpGemsCount + 100);

            if (getParent() != null)
                getParent().setResult(mnTmpGemsCount + 100);

            finish();
        }
    }

    /**
     * 记录传进来的免费宝石数
     * @param it
     */
    private void processFreeGemsOnIntent(Intent it) {
        if (it != null) {
            int nGotGemsCount = it.getIntExtra("GEMS", 0);
            Log.e("GOT GEMS COUNT", String.valueOf(nGotGemsCount));
            // A missing or non-positive extra (default 0) leaves earlier counts unchanged.
            if (nGotGemsCount > 0) {
                mnFreeGemsCount = 0;
                try {
                    mnFreeGemsCount = nGotGemsCount;
                    mnTmpGemsCount = nGotGemsCount;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
