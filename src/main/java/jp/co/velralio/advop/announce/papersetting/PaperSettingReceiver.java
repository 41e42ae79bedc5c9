/*
 * Receives broadcasts and forwards six actions to AnnounceService: screen-info change, owner force
 * transition and its cancel, offline result, locale change and controller-reboot notice. Other
 * actions are only logged. Each forwarded intent is copied and redirected to the service, so its
 * action and extras arrive unchanged.
 */
package jp.co.velralio.advop.announce.papersetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.announce.AnnounceService;

public class PaperSettingReceiver extends BroadcastReceiver {
    private static final String TAG = "Announce:" + PaperSettingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action is compared with equals, so an intent without an action throws a
        // NullPointerException here.
        String action = intent.getAction();

        Log.i(TAG, "onReceive action:" + action);

        if (action.equals(ParamDefinition.DID_CHANGE_RESOURCE_PAPER_SETTING_SCREEN_INFO)) {
        	// MonitorServiceからの画面表示、解除・他システム連係結果が通知された
        	startService(context, intent);

        } else if (action.equals(ParamDefinition.ADVOP_OWNER_FORCE_TRANSITION)) {
        	// 予約状態でMonitorServiceからの画面表示、解除・他システム連係結果の受信をスタートする
			startService(context, intent);	

        } else if (action.equals(ParamDefinition.ADVOP_CANCEL_OWNER_FORCE_TRANSITION)) {
        	// 予約状態で伝達されるMonitorServiceからの画面表示、解除・他システム連係結果の受信をキャンセルする
			startService(context, intent);	

        } else if (action.equals(ParamDefinition.APPLI_OFFLINE_RESULT)) {
        	// Announceのオフライン結果の通知を受信した
			startService(context, intent);	

    	} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
        	// ロケールの変更を通知を受信した
			startService(context, intent);	

    	} else if (action.equals(ParamDefinition.NOTIFY_CONTROLLER_REBOOT_INFO)) {
        	// コントローラリブート準備再開アプリへの通知を受信した
			startService(context, intent);	
        } 

    }

    //AnnounceServiceを起動する
	private void startService(Context context, Intent intent) {

        // The copy keeps the action and extras. setClass makes the intent explicit, targeting
        // AnnounceService in this package's context.
        Intent req_intent = new Intent(intent);
        req_intent.setClass(context, AnnounceService.class);
        context.startService(req_intent);
    }

}
