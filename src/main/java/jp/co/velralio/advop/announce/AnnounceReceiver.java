/*
 * Routes incoming broadcasts to the EcoInfoScreen and LimitCountScreen singletons, or re-sends
 * them to AnnounceService. onReceive tests the action once through a single else-if chain, so each
 * broadcast reaches at most one branch. Some actions go to one screen and others go to both in a
 * fixed order. Overlay register and unregister replies count only when the ordered broadcast's
 * result code is RESULT_OK, and the ID extra then decides which screen reacts. Connect errors,
 * forced transitions and warning-screen resource changes are not handled here; they are passed to
 * the service through startService.
 */
package jp.co.velralio.advop.announce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.announce.common.ParamDefinition;

public class AnnounceReceiver extends BroadcastReceiver {
	private static final String TAG = "Announce:" + AnnounceReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent){
		Log.i(TAG, "onReceive : " + intent.getAction());

		// 省エネアナウンス画面.
		if(intent.getAction().equals(ParamDefinition.DID_CHANGE_RESOURCE_ECOINFO)){
			EcoInfoScreen.getInstance(context).onReceiveDidChangeResource(intent);
		}

		// 枚数制限アナウンス画面.
		else if(intent.getAction().equals(ParamDefinition.DID_CHANGE_RESOURCE_LIMIT)){
			LimitCountScreen.getInstance(context).onReceiveDidChangeResource(intent);
		}

		// オーバーレイ表示依頼受信.
		else if(ParamDefinition.INTENT_ACTION_OVERLAY_SHOW.equals(intent.getAction())
				|| (ParamDefinition.INTENT_ACTION_OVERLAY_REGISTER.equals(intent.getAction()) && getResultCode() == Activity.RESULT_OK)){
			// Reached for a show request, or for a register reply whose result code was RESULT_OK;
			// an ID that matches neither overlay constant, or no ID at all, is ignored.
			if(ParamDefinition.OVERLAY_ECO_ID.equals(intent.getStringExtra(ParamDefinition.INTENT_EXTRA_KEY_ID))){
				EcoInfoScreen.getInstance(context).onReceiveOverlayShow();
			}
			else if(ParamDefinition.OVERLAY_LIMIT_ID.equals(intent.getStringExtra(ParamDefinition.INTENT_EXTRA_KEY_ID))){
				LimitCountScreen.getInstance(context).onReceiveOverlayShow();
			}
		}

		// オーバーレイ削除依頼受信.
		else if(ParamDefinition.INTENT_ACTION_OVERLAY_DELETE.equals(intent.getAction())
				|| (ParamDefinition.INTENT_ACTION_OVERLAY_UNREGISTER.equals(intent.getAction()) && getResultCode() == Activity.RESULT_OK)){
			// Same pattern as the show branch: delete requests and RESULT_OK unregister replies,
			// with unknown or missing IDs ignored.
			if(ParamDefinition.OVERLAY_ECO_ID.equals(intent.getStringExtra(ParamDefinition.INTENT_EXTRA_KEY_ID))){
				EcoInfoScreen.getInstance(context).onReceiveOverlayDelete();
			}
			else if(ParamDefinition.OVERLAY_LIMIT_ID.equals(intent.getStringExtra(ParamDefinition.INTENT_EXTRA_KEY_ID))){
				LimitCountScreen.getInstance(context).onReceiveOverlayDelete();
			}
		}

		// Stopped状態が解除されたことを通知.
		else if(intent.getAction().equals(ParamDefinition.RELEASE_STOPPED_STATE)){
		}

		// プロセス起動通知
		else if (intent.getAction().equals(ParamDefinition.PRIORITY_APP_START)) {
			if (intent.getExtras() != null) {
				int start_reason = (Integer) intent.getExtras().get(ParamDefinition.PRIORITY_APP_START_REASON);
				int start_type = (Integer) intent.getExtras().get(ParamDefinition.PRIORITY_APP_START_TYPE);
				Log.i(TAG, "PRIORITY_APP_START : START_REASON = " + start_reason + ", START_TYPE = " + start_type);
				// Only a system-reset start is passed on, with NEXT mapped to 0 and NOW to 1; for
				// example, reason SYSTEM_RESET with type NOW calls onReceivePriorityAppStart(1),
				// while any other reason or type is only logged.
				if (start_reason == ParamDefinition.PRIORITY_APP_START_REASON_SYSTEM_RESET) {
					switch (start_type) {
					case ParamDefinition.PRIORITY_APP_START_TYPE_NEXT:
						EcoInfoScreen.getInstance(context).onReceivePriorityAppStart(0);
						break;
					case ParamDefinition.PRIORITY_APP_START_TYPE_NOW:
						EcoInfoScreen.getInstance(context).onReceivePriorityAppStart(1);
						break;
					}
				}
			}
		}

		// ロケール変更
		else if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
			// Both screens reload on a locale change, the limit screen first.
			LimitCountScreen.getInstance(context).onReceiveLocaleChanged();
			EcoInfoScreen.getInstance(context).onReceiveLocaleChanged();
		}

		// アプリの画面表示/非表示を検知.
		else if(intent.getAction().equals(ParamDefinition.DISP_ANNOUNCE_APP)) {
			// A missing SHOW extra reads as false, so the broadcast is treated as a hide.
			boolean show = intent.getExtras().getBoolean(ParamDefinition.SHOW);
			String kind = (String)intent.getExtras().get(ParamDefinition.KIND);

			EcoInfoScreen.getInstance(context).onReceiveDispAnnounceApp(show, kind);
		}

		// 抑止要求通知
		else if(intent.getAction().equals(ParamDefinition.SUPPRESS_ASK)){
			LimitCountScreen.getInstance(context).onReceiveSuppressAsk();
			EcoInfoScreen.getInstance(context).onReceiveSuppressAsk();
		}

		// ログアウトの結果
		else if(intent.getAction().equals(ParamDefinition.LOGOUT_RESULT)) {
			// Screens react only to a successful logout; a missing result extra defaults to false
			// and nothing happens.
			if(intent.getBooleanExtra(ParamDefinition.LOGOUT_RESULT_RESULT, false) == true) {
				LimitCountScreen.getInstance(context).onReceiveLogoutResult();
				EcoInfoScreen.getInstance(context).onReceiveLogoutResult();
			}
		}
		// GET_STRING
		else if(intent.getAction().equals(ParamDefinition.GET_STRING)) {
			// Reads the ordered broadcast's result extras without creating them, so the bundle is
			// null when no earlier receiver set any.
			Bundle bundle = getResultExtras(false);
			EcoInfoScreen.getInstance(context).onReceiveGetString(bundle);
		}
		// オフライン結果
		else if(intent.getAction().equals(ParamDefinition.APPLI_OFFLINE_RESULT)) {
			// A missing MODE_DETAIL extra reads as 0, and both screens receive that value.
			int mode = intent.getExtras().getInt(ParamDefinition.MODE_DETAIL);

			Log.i(TAG, "modeDetali:" + mode);

			LimitCountScreen.getInstance(context).onReceiveAppliOffLineResult(mode);
			EcoInfoScreen.getInstance(context).onReceiveAppliOffLineResult(mode);
		}
		// 接続エラー通知
		else if(ParamDefinition.NOTIFY_CONNECT_ERROR.equals(intent.getAction())) {
			// Handled by AnnounceService.onStartCommand rather than in this receiver.
			startService(context, intent);
		}

		// 強制遷移通知
		else if(ParamDefinition.ADVOP_OWNER_FORCE_TRANSITION.equals(intent.getAction())) {
			startService(context, intent);
		}
		// 警告画面リソース変更
		else if(intent.getAction().equals(SystemBlueDialog.DID_CHANGE_RESOURCE_WARN_SCREEN_INFO)) {
			startService(context, intent);
		}
	}
	/**
	 * サービスとして起動する. onStartCommandを実行させるため
	 *
	 * @param context
	 * @param intent
	 */
	private void startService(Context context, Intent intent){
		// The copy keeps the action and extras, while the explicit class makes the system deliver
		// it to AnnounceService, which relays it to each of its adapters.
		Intent req_intent = new Intent(intent);
		req_intent.setClass(context, AnnounceService.class);
		context.startService(req_intent);
	}
}
