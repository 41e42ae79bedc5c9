/*
 * Shows and removes the media conflict screen in response to broadcasts. Only a DISP_ANNOUNCE
 * broadcast of kind media_conflict with show set to true displays the screen. Every other handled
 * action can only remove it, and does so when its extras signal a reboot, stop, shutdown
 * readiness, panel power-down or system reset. Unmatched actions and values leave the screen as it
 * is.
 */
package jp.co.velralio.advop.announce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MediaConflictReceiver extends BroadcastReceiver{
	private static final String TAG = "Announce:"+MediaConflictReceiver.class.getSimpleName();

	public static final String DISP_ANNOUNCE = "jp.co.rioch.advop.announce.DISP_ANNOUNCE";
	public static final String KIND = "kind";
	public static final String SHOW = "show";
	public static final String KIND_CONFLICT = "media_conflict";

	public static final String APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
	public static final String SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
	public static final String ADVOP_SHUTDOWN_READY = "jp.co.velralio.advop.monitorservice.ADVOP_SHUTDOWN_READY";
	public static final String PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
	public static final String SYSTEM_RESET_INFO = "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO";

	public static final int PANEL_STATE_ON = 0; // パネル電源ON
	public static final int PANEL_STATE_OFF = 1; // パネル電源OFF
	public static final int PANEL_STATE_SLEEP = 2; // パネルSleep
	/** 0=online */
	public static final int MODE_ONLINE = 0;
	/** 1=offline */
	public static final int MODE_OFFLINE = 1;
	/** 2=条件付きoffline */
	public static final int MODE_OFFLINE_WITH_CONDITION = 2;
	/** 3=offline、OFF/ON相当 */
	public static final int MODE_OFFLINE_WITH_REBOOT = 3;

	/**
	 * Suppress-request IDs that remove the screen; any other ID does nothing.
	 */
	private int SUPPRESS_REBOOT = 1;
	private int SUPPRESS_STOP = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(DISP_ANNOUNCE)){
			// Without a show extra the value is false, so the screen is removed.
			boolean show = intent.getBooleanExtra(SHOW, false);
			String kind = intent.getStringExtra(KIND);
			Log.i(TAG, "action:" + action + " kind:" + kind + " show:" + show);
			if(KIND_CONFLICT.equals(kind)){
				if(show){
					MediaConflictScreen.getInstance(context).display();
				}else{
					MediaConflictScreen.getInstance(context).remove();
				}
			}

		} else if(intent.getAction().equals(APPLI_OFFLINE_RESULT)){
			// 終了要求に対する結果通知
			Bundle extras = intent.getExtras();
			// A missing MODE reads as 0 (MODE_ONLINE); only MODE_OFFLINE_WITH_REBOOT removes the
			// screen, and APPLI_KIND is only logged.
			int mode = extras.getInt("MODE");
			int appKind = extras.getInt("APPLI_KIND");

			Log.i(TAG, "action:" + action + " mode:" + mode + " appKind:" + appKind);
			if (mode == MODE_OFFLINE_WITH_REBOOT) {
				MediaConflictScreen.getInstance(context).remove();
			}
		} else if(SUPPRESS_ASK.equals(action)){
			// シャットダウン抑止要求通知
			int id = intent.getIntExtra("ID", -1);
			// A missing ID becomes -1 and matches neither suppress ID.
			Log.i(TAG, "onRcv " + action + " id:" + id);
			if(id == SUPPRESS_REBOOT){
				// Rebootスケジュール要求時
				MediaConflictScreen.getInstance(context).remove();
			} else if(id == SUPPRESS_STOP){
				// 停止要求時
				MediaConflictScreen.getInstance(context).remove();
			}
		} else if(ADVOP_SHUTDOWN_READY.equals(action)){
			// シャットダウン準備可否通知
            boolean isShutdownReady = intent.getBooleanExtra(
                    "ANS", false);
			Log.i(TAG, "onRcv " + action + " isShutdownReady:" + isShutdownReady);
			if(isShutdownReady){
				MediaConflictScreen.getInstance(context).remove();
			}
		} else if(PANEL_STATE_RESULT.equals(action)){
			// 端末状態取得
            int power = intent.getIntExtra(
            		"PANEL_STATE", -1);
			// PANEL_STATE_ON and a missing extra (-1) keep the screen; off and sleep remove it.
			Log.i(TAG, "onRcv " + action + " power:" + power);
			if(power == PANEL_STATE_SLEEP
					||power == PANEL_STATE_OFF){
				MediaConflictScreen.getInstance(context).remove();
			}
		} else if(SYSTEM_RESET_INFO.equals(action)){
			Log.i(TAG, "onRcv " + action);
			// Any system reset notice removes the screen without checking extras.
			MediaConflictScreen.getInstance(context).remove();
		}
	}
}
