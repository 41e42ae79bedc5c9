/*
 * Converts incoming intents into StateManagement events and drives the PaperSettingWizzard
 * singleton from a listener. onCreate registers that listener with StateManagement, so it must run
 * before any event is expected to reach the wizard. onStartCommand sends each known action to a
 * StateManagement call, except ACTION_OFFLINE_FAIL, which goes directly to the wizard. When the
 * screen is turned on, feed-exit paper info and sysconfig are requested through RequestToCats and
 * the screen info is handed to the wizard before dispOn. The listener's callbacks show, remove or
 * restart the wizard, or report an offline result to it.
 */
package jp.co.velralio.advop.announce.papersetting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import jp.co.velralio.advop.announce.AnnounceServiceAdapter;
import jp.co.velralio.advop.announce.papersetting.state.PaperSettingStateActionListener;
import jp.co.velralio.advop.announce.papersetting.state.StateManagement;
import jp.co.velralio.advop.cats.resources.PaperSettingScreenInfo;

public class PaperSettingService extends AnnounceServiceAdapter {

    private final String TAG = "Announce:" + PaperSettingService.class.getSimpleName();
    
    /**
     * Used only through getApplicationContext, so every singleton here is looked up with the
     * application context.
     */
    private Context context;

    public PaperSettingService(Context appContext) {

        super(appContext);
        this.context = appContext;
    }
    
    @Override
    public void onCreate() {

        StateManagement.getInstance(context.getApplicationContext()).
        	addDispTransActionListener(paperSettingStateActionListener);   
    }

	/**
	 * Created during construction, so it already exists when onCreate registers it.
	 */
	PaperSettingStateActionListener paperSettingStateActionListener
		= new PaperSettingStateActionListener() {

    	// 画面表示
    	@Override
    	public void showDisplay() {

    		Log.d(TAG, "showDisplay");
			PaperSettingWizzard.getInstance(
					context.getApplicationContext()).showPaperSettingWizzard();
    	}

    	// 画面解除
    	@Override
    	public void removeDisplay() {

    		Log.d(TAG, "removeDisplay");
			PaperSettingWizzard.getInstance(
					context.getApplicationContext()).removePaperSettingWizzard();
    	}

    	// 他システム連係結果受信
    	@Override
    	public void appliOfflineResult(int modeDetali) {

			// Mode 6 reports offline success and mode 0 reports failure to the wizard; any other
			// mode is ignored.
			if (modeDetali == ParamDefinition.MODE_DETAIL_APLI_OFFLINE_PAPER){
				Log.d(TAG, "removeDisplay");
				PaperSettingWizzard.getInstance(
						context.getApplicationContext()).receiveOfflineSuccess();
				
			} else if (modeDetali == ParamDefinition.MODE_DETAIL_APLI_ONLINE){
				PaperSettingWizzard.getInstance(
						context.getApplicationContext()).receiveOfflineFail();
				
			}
    	}

    	// ロケールの変更を通知を受信した
    	@Override
    	public void localeChanged() {
    		// ユーザーが言語設定したら設定ウィザードを再起動する
    		Log.d(TAG, "removeDisplay");
			// Removal runs before showing, so a locale change restarts the wizard instead of
			// leaving the old one on screen.
			PaperSettingWizzard.getInstance(
					context.getApplicationContext()).removePaperSettingWizzard();
			PaperSettingWizzard.getInstance(
					context.getApplicationContext()).showPaperSettingWizzard();
    	}
	};

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    	// A null intent is logged and ignored, with no state change.
    	if (intent == null) {

    		Log.e(TAG + ":onStartCommand", "intent is null");
    	} else {

            String action = intent.getAction();

            // As in the receiver, a null action throws a NullPointerException at this comparison.
            if (action.equals(ParamDefinition.DID_CHANGE_RESOURCE_PAPER_SETTING_SCREEN_INFO)) {
            	// MonitorServiceからの画面表示、解除・他システム連係結果を受信するよう登録する
                PaperSettingScreenInfo paperSettingScreenInfo 
                	= new PaperSettingScreenInfo(
                			(HashMap) intent.getSerializableExtra(
                					ParamDefinition.INTENT_EXTRA_KEY_RESOURCE_OBJECT));
                
                int screenDisp = paperSettingScreenInfo.getScreenDisp();
                Log.i(TAG, "screenDisp:" + screenDisp);

                // Only 1 and 0 are acted on; any other screenDisp value is logged and nothing else
                // happens.
                if (screenDisp == 1){
               	// 画面表示の場合
                	
                	RequestToCats.getInstance(context.getApplicationContext()).getFeedExitPaperInfo(0L);
					RequestToCats.getInstance(context.getApplicationContext()).getSysconfig(0L);
					// The screen info is stored in the wizard before dispOn, so the wizard already
					// has it if showing follows.
					PaperSettingWizzard.getInstance(context.getApplicationContext()).
						setPaperSettingScreenInfo(paperSettingScreenInfo);
					StateManagement.getInstance(context.getApplicationContext()).dispOn();

                } else if (screenDisp == 0){
                // 画面解除の場合
                	StateManagement.getInstance(context.getApplicationContext()).dispOff();
                }		
            } else if (action.equals(ParamDefinition.ADVOP_OWNER_FORCE_TRANSITION)) {
            // 予約状態でMonitorServiceからの画面表示、解除・他システム連係結果の受信をスタートする

            	StateManagement.getInstance(context.getApplicationContext()).forceTransition();				

            } else if (action.equals(ParamDefinition.ADVOP_CANCEL_OWNER_FORCE_TRANSITION)) {
            // 予約状態で伝達されるMonitorServiceからの画面表示、解除・他システム連係結果の受信をキャンセルする
            	StateManagement.getInstance(context.getApplicationContext()).cancelForceTransition();				

            }else if (action.equals(ParamDefinition.APPLI_OFFLINE_RESULT)) {
            // オフライン結果を通知した場合
            	int modeDetali = intent.getExtras().getInt(ParamDefinition.MODE_DETAIL);
            	Log.i(TAG, "modeDetali:" + modeDetali);					

            	// getExtras() must not be null. Bundle.getInt returns 0 for a missing key, and 0
            	// equals MODE_DETAIL_APLI_ONLINE, so a missing extra is treated as the
            	// offline-fail case.
            	StateManagement.getInstance(context.getApplicationContext())
            		.appliOfflineResult(modeDetali);

            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            // ロケールの変更を通知を受信した	 
            	
            	StateManagement.getInstance(context.getApplicationContext())
            		.localeChanged();
            } else if (action.equals(ParamDefinition.NOTIFY_CONTROLLER_REBOOT_INFO)) {
            // コントローラーリブートに備えたアプリの通知を受信した	 

            	boolean ready 
            		= intent.getExtras().getBoolean(ParamDefinition.NOTIFY_CONTROLLER_REBOOT_INFO_KEY_READY);
            	Log.i(TAG, "ready:" + ready);					
            	// Bundle.getBoolean returns false for a missing key, so the reboot notice is
            	// forwarded only when ready is explicitly true.
            	if (ready) {
	            	StateManagement.getInstance(context.getApplicationContext())
	        			.notifyControllerReboot();
            	}

            } else if (action.equals(ParamDefinition.ACTION_OFFLINE_FAIL)) {
            	// Skips StateManagement and reports the offline failure straight to the wizard.
            	PaperSettingWizzard.getInstance(
						context.getApplicationContext()).receiveOfflineFail();
            }
    	}
    } 
}
