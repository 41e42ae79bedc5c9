/*
 * Shows an eco-information overlay, or a small waiting dialog, as a system window added through
 * WindowManager, driven by broadcast callbacks delivered to one shared instance. A resource change
 * sets windowType, and readyToDisplayWindow asks for an overlay slot with an ordered
 * OVERLAY_REGISTER broadcast; onReceiveOverlayShow later builds the window, and close paths remove
 * it, send OVERLAY_UNREGISTER or ask CatsClient to clear the display request. Building the eco
 * window inflates a current-period and a previous-period page, wires their buttons and starts
 * CatsGetInfoTask. That task reads the colour model and destination, then fills both pages through
 * a chain of delayed Handler steps that animate trees, the colour graph and the values. The static
 * displayStatus, windowType and preWindowType fields carry the display state between callbacks,
 * and the WeeklyClearApplicatoin flags hold display back while a forced transition is active.
 */
package jp.co.velralio.advop.announce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.announce.common.ParamDefinition;
import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.announce.logic.EcoMessageLogic;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;
import jp.co.velralio.advop.announce.wrapper.body.EcoMessageResponseBody;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.EcoInfo;
import jp.co.velralio.advop.cats.resources.Sysconfig;

/**
 * Only one instance exists, created by getInstance, so every field below is shared by all
 * callbacks that reach this class, and views built for one window stay referenced until the next
 * build replaces them.
 */
public class EcoInfoScreen {
	private static final String TAG = "Announce:" + EcoInfoScreen.class.getSimpleName();

	/**
	 * Compared with the admin setting read from the resource; any setting other than this value
	 * takes the free-message branch of setAdminMessage.
	 */
	private static final int FIXED_MESSAGE = 0;

	/**
	 * The free-message case is reached through the else branch of setAdminMessage, which does not
	 * compare against this constant.
	 */
	private static final int FREE_MESSAGE = 1;

	//カラーモデル
	private int plot_color_model = ParamDefinition.PLOT_MODEL_NONE;
	//仕向け先
	private int mDestination = ParamDefinition.DEST_UNKNOWN;
	
	//ハンドラ
	private Handler handler = new Handler();
	
	/**
	 * These page views are inflated afresh on every displayEcoWindow call, so after a rebuild any
	 * older references point at views that are no longer attached.
	 */
	private ViewGroup eco_info_view_now;
	private ViewGroup eco_info_view_pre;
	private ViewGroup eco_info_view_now_values;
	private ViewGroup eco_info_view_now_anims;
	private ViewGroup eco_paper_reduction_detail_now;
	private ViewGroup eco_paper_reduction_detail_pre;
	/**
	 * Set in setAdminMessage and read again from the web worker's posted Runnable, which checks
	 * them for null before writing text.
	 */
	private TextView admin_message1 = null;
	private TextView admin_message2 = null;
	private TextView admin_message3  = null;

	/**
	 * Moves NOT_DISPLAYED to READY_TO_DISPLAY when an overlay slot is requested, to DISPLAYING
	 * when a window is added, and back to NOT_DISPLAYED in removeWindow.
	 */
	private enum DisplayStatus{
		NOT_DISPLAYED,		// ウィンドウ未表示状態
		READY_TO_DISPLAY,	// 表示準備状態
		DISPLAYING			// ウィンドウ表示中
	}
	
	/**
	 * Static, so the state survives even if the instance were replaced; every show, delete and
	 * locale callback branches on it.
	 */
	private static DisplayStatus displayStatus = DisplayStatus.NOT_DISPLAYED;

	//ウィンドウを識別するための定数
	// 0:ウィンドウ非表示
	// 1:エコ情報
	// 2:集計中
	private static int windowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
	/**
	 * Holds the windowType from before the latest resource change, so onReceiveDidChangeResource
	 * only re-prepares the window when the kind actually changes.
	 */
	private static int preWindowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
	
	private Context context = null;
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static EcoInfoScreen instance = null;
	private LayoutInflater inflater = null;
	private ViewGroup rootEco = null;
	private ViewGroup rootWaiting = null;
	private WindowManager windowManager = null;
	/**
	 * Rebuilt by each display method, since the eco window and the waiting dialog need different
	 * size, flags and gravity.
	 */
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * currentView is the window now added to WindowManager; previousView briefly holds the old one
	 * so the new window can be added before the old one is removed.
	 */
	private ViewGroup currentView = null;
	private ViewGroup previousView = null;

	/**
	 * True while the current-period page is the one shown; the two data-switch buttons check it so
	 * a second tap on the same button does nothing.
	 */
	private boolean isCurrentInfo = true;

	/**
	 * Track whether each paper-reduction detail view is attached, so addView is never called on a
	 * view that already has a parent, which would throw IllegalStateException.
	 */
	private boolean is_paper_reduction_detail_now_open = false;
	private boolean is_paper_reduction_detail_pre_open = false;

	/**
	 * The last resource received; null until the first resource intent carries one, and read by
	 * all the set* methods when pages are filled.
	 */
	private EcoInfo ecoInfo = null;

	/**
	 * Keys into anim_id_list, which turns them into animation resource ids.
	 */
	private static final String ANIM_FADEIN_TO_LEFT = "anim_fadein_to_left";
	private static final String ANIM_FADEIN_TO_RIGHT = "anim_fadein_to_right";
	private static final String ANIM_FADEOUT_TO_LEFT = "anim_fadeout_to_left";
	private static final String ANIM_FADEOUT_TO_RIGHT = "anim_fadeout_to_right";
	private static final String ANIM_APPEAR = "anim_appear";
	// 画面自動クローズ用タイマー
	private UtilTimer forceCloseTimer = new UtilTimer(new Runnable() {
		@Override
		public void run() {
			// The window is closed on the main thread, which owns it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Same teardown as the NOT_DISPLAYED resource case: drop the window, forget
					// both window kinds and release the overlay slot.
					removeWindow();
					windowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
					preWindowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
					
					sendOverlayUnregister();
					
					// Also sends the not-displayed request to CATS, so the remote display request
					// is cleared along with the local window.
					readyToRemoveWindow();
				}
			});
		}
	}, 5 * 1000, "forceCloseTimer"); // 5sec

	/**
	 * Double-brace initialisation creates an anonymous HashMap subclass filled once per instance,
	 * mapping each animation name to its resource id.
	 */
	private final HashMap<String, Integer> anim_id_list = new HashMap<String, Integer>() {
		// animation
		{
			put(ANIM_FADEIN_TO_LEFT, R.anim.anim_fadein_to_left);
			put(ANIM_FADEIN_TO_RIGHT, R.anim.anim_fadein_to_right);
			put(ANIM_FADEOUT_TO_LEFT, R.anim.anim_fadeout_to_left);
			put(ANIM_FADEOUT_TO_RIGHT, R.anim.anim_fadeout_to_right);
			put(ANIM_APPEAR, R.anim.anim_appear);
		}
	};


//******************************
//コンストラクタ
//******************************	
	private EcoInfoScreen(Context context) {
		// Keeps the context for broadcasts and resources, and takes the inflater and window
		// manager from it once so every display reuses them.
		this.context = context;
		inflater = LayoutInflater.from(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Holds the application context rather than the caller's, so the long-lived singleton does not
	 * keep an Activity or Service alive; later calls ignore their context argument.
	 */
	public synchronized static EcoInfoScreen getInstance(Context context) {
		if (instance == null) {
			instance = new EcoInfoScreen(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Takes the window kind from the resource and, for a kind that needs display, requests an
	 * overlay slot only when that kind differs from the previous one; for example ECO followed by
	 * ECO does nothing, while ECO followed by WAITING re-prepares.
	 */
	public void onReceiveDidChangeResource(Intent intent) {
		Log.i(TAG, "Called onReceiveDidChangeResource");
		
		// A missing or null extra leaves the previous ecoInfo untouched and the whole method does
		// nothing.
		ecoInfo = (EcoInfo)intent.getSerializableExtra(ParamDefinition.INTENT_EXTRA_KEY_RESOURCE_OBJECT);
		if(ecoInfo != null) {
			Log.i(TAG, "FixedMessage = " + ecoInfo.getAdminMessage().getFixedmessage1());
			// Saved before windowType is overwritten so the comparison below sees the old and new
			// kinds.
			preWindowType = windowType;
			windowType = ecoInfo.getEcoInfoScrn();
			Log.i(TAG, "windowType = " + windowType + ", preWindowType = " + preWindowType);
			switch(windowType) {
			case ParamDefinition.REQ_KIND_NOT_DISPLAYED:
				// ウィンドウを非表示状態に
				removeWindow();
				windowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
				preWindowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
				
				// Releases the overlay slot held for this screen, so the overlay owner can show
				// something else.
				sendOverlayUnregister();
				
				break;
			case ParamDefinition.REQ_KIND_ECO_WINDOW: // 通常表示
			case ParamDefinition.REQ_KIND_WATING_WINDOW: // 集計中表示
				// WeeklyClear対応:強制遷移モード中は表示を中断状態にする
				if (WeeklyClearApplicatoin.isForceTrransitionMode()) {
					// Records the suppression so onReceiveCancelOwnerForceTransition can later
					// request display again for the kind already stored in windowType.
					WeeklyClearApplicatoin.setSuppressingDisplay(true);
					break;
				}
				// When DISPLAYING, readyToDisplayWindow swaps to the new kind in place; when
				// NOT_DISPLAYED it requests an overlay slot.
				if (preWindowType != windowType) {
					readyToDisplayWindow();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the window for the stored kind once the overlay is granted; a show in NOT_DISPLAYED
	 * is handled like READY_TO_DISPLAY, so a window hidden by onReceiveOverlayDelete returns on
	 * the next show.
	 */
	public void onReceiveOverlayShow() {
		Log.i(TAG, "Called onReceiveOverlayShow. displayStatus = " + displayStatus + ", windowType = " + windowType);

		switch(displayStatus) {
		case READY_TO_DISPLAY:
			// WeeklyClear対応:強制遷移モード中は表示を中断状態にする
			if (WeeklyClearApplicatoin.isForceTrransitionMode()) {
				WeeklyClearApplicatoin.setSuppressingDisplay(true);
				break;
			}
			// A windowType of NOT_DISPLAYED falls to default, so a show arriving after the request
			// was withdrawn adds nothing.
			switch (windowType) {
				case ParamDefinition.REQ_KIND_ECO_WINDOW:
					displayEcoWindow();
					break;
				case ParamDefinition.REQ_KIND_WATING_WINDOW:
					displayWaitingWindow();
					break;
				default:
					break;
			}
			break;
		case NOT_DISPLAYED:
			// WeeklyClear対応:強制遷移モード中は表示を中断状態にする
			if (WeeklyClearApplicatoin.isForceTrransitionMode()) {
				WeeklyClearApplicatoin.setSuppressingDisplay(true);
				break;
			}
			// 未表示状態でも表示通知を受けた場合はオーバーレイ表示する
			switch (windowType) {
				case ParamDefinition.REQ_KIND_ECO_WINDOW:
					displayEcoWindow();
					break;
				case ParamDefinition.REQ_KIND_WATING_WINDOW:
					displayWaitingWindow();
					break;
				default:
					break;
			}
			break;
		// A window is already up, so repeated show notifications do not stack a second window.
		case DISPLAYING:
		default:
			// 何もしない
			break;
		}
	}
	
	/**
	 * removeWindow resets the display state but keeps windowType, so a later onReceiveOverlayShow
	 * rebuilds the same kind of window.
	 */
	public void onReceiveOverlayDelete() {
		Log.i(TAG, "Called onReceiveOverlayDelete. displayStatus = " + displayStatus + ", windowType = " + windowType);

		switch(displayStatus) {
		case DISPLAYING:
			removeWindow();
			break;
		default:
			// 何もしない
			break;
		}
	}
	
	/**
	 * Only a window on screen is rebuilt; inflating again picks up strings and layouts for the new
	 * locale.
	 */
	public void onReceiveLocaleChanged() {
		Log.i(TAG, "Called onReceiveLocaleChanged. displayStatus = " + displayStatus + ", windowType = " + windowType);

		switch(displayStatus) {
		case DISPLAYING:
			switch (windowType) {
			case ParamDefinition.REQ_KIND_ECO_WINDOW:
				displayEcoWindow();
				// Runs after the rebuild so admin message text is written into the new root view
				// rather than the discarded one.
				refreshAdminMessage();
				break;
			case ParamDefinition.REQ_KIND_WATING_WINDOW:
				displayWaitingWindow();
				break;
			default:
				break;
			}
			break;
		case READY_TO_DISPLAY:
		case NOT_DISPLAYED:
		default:
			// 何もしない
			break;
		}
	}
	
	/**
	 * Hides at once and clears every weekly-clear flag, unlike the close button, which waits for
	 * the CATS request or the close timer.
	 */
	public void onReceiveSuppressAsk() {
		// OVERLAY表示中断要求が出ている場合は、強制終了させる
		actionCtlShutdown();
	}
	
	/**
	 * Only sends the not-displayed request; the window itself stays until removed elsewhere.
	 */
	public void onReceiveLogoutResult() {
		// ウィンドウを非表示状態に ＆表示要求解除
		readyToRemoveWindow();
	}
	
	/**
	 * Other kinds and any show request are ignored here.
	 */
	public void onReceiveDispAnnounceApp(boolean show, String kind) {
		if ((show == false) && (ParamDefinition.ECO.equals(kind))) {
			// ウィンドウを非表示状態に ＆表示要求解除
			readyToRemoveWindow();
		}
	}

	/**
	 * Entry point for the reply to a GET_STRING request sent by setAdminMessage.
	 */
	public void onReceiveGetString(Bundle bundle) {
		receiveGetString(bundle);
	}
	
	/**
	 * Forwards the timing value unchanged to CATS with the eco window kind.
	 */
	public void onReceivePriorityAppStart(int timing) {
		requestDisplayEcoWindow(timing);
	}
	
	/**
	 * Only a shown window is affected; a pending READY_TO_DISPLAY request stays pending.
	 */
	public void onReceiveOwnerForceTransition() {
		switch (displayStatus) {
		case DISPLAYING:
			// removeWindow clears the suppressing flag, so it must run before the flag is set to
			// true just below, or the suppression would be lost.
			removeWindow();
			// WeeklyClear対応:従属アプリの（ユーザーによる）表示中断状態にする
			WeeklyClearApplicatoin.setSuppressingDisplay(true);
			// 表示要求の解除
			sendOverlayUnregister();
			break;
		case READY_TO_DISPLAY:
		case NOT_DISPLAYED:
		default:
			// 何もしない
			break;
		}
	}
	
	/**
	 * When suppressed, clears the flag and re-requests the stored window kind; since the window
	 * was removed, readyToDisplayWindow starts again from NOT_DISPLAYED and sends a new register
	 * broadcast.
	 */
	public void onReceiveCancelOwnerForceTransition() {
		// WeeklyClear対応:表示中断中なら再開
		if (WeeklyClearApplicatoin.isSuppressingDisplay()) {
			// 従属アプリの（ユーザーによる）表示中断状態を解除
			WeeklyClearApplicatoin.setSuppressingDisplay(false);
			// A stored kind of NOT_DISPLAYED matches no case, so nothing is requested.
			switch (windowType) {
				case ParamDefinition.REQ_KIND_ECO_WINDOW:
					readyToDisplayWindow();
					break;
				case ParamDefinition.REQ_KIND_WATING_WINDOW:
					readyToDisplayWindow();
					break;
				default:
			}
		}
	}

	/**
	 * Any other offline detail leaves the window as it is.
	 */
	public void onReceiveAppliOffLineResult(int modeDetali) {
		if (modeDetali == ParamDefinition.MODE_DETAIL_APLI_OFFLINE_SYS) {
			actionCtlShutdown();
		}
	}
	
	/**
	 * Full local reset: window removed, both weekly-clear flags cleared, window kinds forgotten
	 * and the overlay slot released, without sending a request to CATS.
	 */
	private void actionCtlShutdown() {
		Log.d(TAG, "onRcvCtlShutdown");
		// ウィンドウを非表示状態に ＆表示要求解除
		removeWindow();
		
		// 従属アプリのユーザーによる表示状態を解除する
		WeeklyClearApplicatoin.setSuppressingDisplay(false);

		// 集計のForceTransitionモード解除
		WeeklyClearApplicatoin.setForceTrransitionMode(false);
		// Cleared so a later resource with any kind counts as a change and is prepared again.
		windowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
		preWindowType = ParamDefinition.REQ_KIND_NOT_DISPLAYED;
		
		sendOverlayUnregister();
		
	}

	/**
	 * From NOT_DISPLAYED it requests the overlay and waits for onReceiveOverlayShow; from
	 * DISPLAYING it rebuilds directly; in READY_TO_DISPLAY a request is already pending, so it
	 * does nothing.
	 */
	private void readyToDisplayWindow(){
		Log.i(TAG, "Called readyToDisplayWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
		switch(displayStatus) {
		case NOT_DISPLAYED:
			// Set before broadcasting so a show callback that arrives next finds the request
			// pending.
			displayStatus = DisplayStatus.READY_TO_DISPLAY;
			// OVERLAY表示要求
			Intent eventReceiverIntent = new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_REGISTER);
			eventReceiverIntent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID, ParamDefinition.OVERLAY_ECO_ID);
			eventReceiverIntent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_DISPLAY_LEVEL, ParamDefinition.OVERLAY_ECO_DISPLAY_LEVEL);
			AnnounceReceiver orderedBroadcastReceiver = new AnnounceReceiver();
			// Sent as an ordered broadcast with a result receiver and an initial code of
			// RESULT_OK.
			context.sendOrderedBroadcast(eventReceiverIntent, null, orderedBroadcastReceiver, null,
					Activity.RESULT_OK, null, null);
			break;
		case DISPLAYING:
			switch (windowType) {
				case ParamDefinition.REQ_KIND_ECO_WINDOW:
					displayEcoWindow();
					break;
				case ParamDefinition.REQ_KIND_WATING_WINDOW:
					displayWaitingWindow();
					break;
				default:
					break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the waiting dialog: centred, full width, wrap-content height and not focusable, with
	 * the right button hidden so it offers no way to close it.
	 */
	private void displayWaitingWindow(){
		Log.i(TAG, "Called displayWaitingWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
		// Marked DISPLAYING before the view exists, so callbacks arriving during the build see a
		// shown window.
		displayStatus = DisplayStatus.DISPLAYING;
		// The window being replaced, if any, is kept so it is removed only after the new one has
		// been added.
		if (currentView != null) {
			previousView = currentView;
		}
		
		TextView main_message = null;
		View btn_right = null;
		
		// TYPE_SYSTEM_ALERT windows sit above applications and need the system alert window
		// permission.
		layoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.CENTER;
		
		// Inflated with no parent because the view becomes the root of its own window.
		rootWaiting = (ViewGroup) inflater.inflate(R.layout.dialog_common, null);
		currentView = rootWaiting;

		main_message = (TextView) rootWaiting.findViewById(R.id.main_message);
		
		main_message.setText(context.getString(R.string.announce_text_waiting));
		
		btn_right = rootWaiting.findViewById(R.id.btn_right);
		// INVISIBLE keeps the button's space in the layout, so the message keeps its place.
		btn_right.setVisibility(View.INVISIBLE);

		// The new window is added first and the old one removed after, so the screen never shows
		// neither.
		windowManager.addView(rootWaiting, layoutParams);
		
		if (previousView != null) {
			windowManager.removeView(previousView);
			previousView = null;
		}
	}
	
	/**
	 * Mirror of the register broadcast in readyToDisplayWindow, with the same id and display
	 * level, so the overlay owner can match the release to the earlier request.
	 */
	private void sendOverlayUnregister() {
		// OVERLAY表示要求解除
		Intent eventReceiverIntent =
				new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_UNREGISTER);
		eventReceiverIntent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID, ParamDefinition.OVERLAY_ECO_ID);
		eventReceiverIntent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_DISPLAY_LEVEL, ParamDefinition.OVERLAY_ECO_DISPLAY_LEVEL);
		AnnounceReceiver orderedBroadcastReceiver = new AnnounceReceiver();
		context.sendOrderedBroadcast(eventReceiverIntent, null, orderedBroadcastReceiver, null,
				Activity.RESULT_OK, null, null);
	}
	
	/**
	 * Builds the full eco window: the root is added to WindowManager, the current-period page is
	 * attached, the previous-period page and both detail views are inflated but left detached,
	 * every button is wired, and CatsGetInfoTask is started to fill the data.
	 */
	private void displayEcoWindow() {
		Log.i(TAG, "Called displayEcoWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
		displayStatus = DisplayStatus.DISPLAYING;
		if (currentView != null) {
			previousView = currentView;
		}

		// Full screen in both directions, anchored at the top; FLAG_FORCE_NOT_FULLSCREEN keeps the
		// status bar visible.
		layoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
		
		// A new root every call, so listeners and page fields below always refer to this window
		// and not to one built earlier.
		rootEco = (ViewGroup) inflater.inflate(R.layout.eco_info_view, null);
		currentView = rootEco;
		windowManager.addView(rootEco, layoutParams);

		// 現在のエコ情報を表示するレイアウトを取得
		eco_info_view_now = (ViewGroup) inflater.inflate(R.layout.eco_info_view_now, null);
		// The values group sits under the anims group in the current page; setEcoCountCurrentValue
		// later sets it visible and plays the appear animation.
		eco_info_view_now_anims = (ViewGroup) inflater.inflate(R.layout.eco_info_view_now_anims, null);
		eco_info_view_now_values = (ViewGroup) inflater.inflate(R.layout.eco_info_view_now_values, null);
		// Only the current page is attached at first; the previous page is added when the user
		// switches to it.
		rootEco.addView(eco_info_view_now);
		eco_info_view_now.addView(eco_info_view_now_values);
		eco_info_view_now.addView(eco_info_view_now_anims);
		// 現在表示している画面を現在のエコ情報に変更
		isCurrentInfo = true;
		
		// Removed only after the new root was added, matching displayWaitingWindow.
		if (previousView != null) {
			windowManager.removeView(previousView);
			previousView = null;
		}
		
		// 閉じるボタン押下時の処理
		ImageButton bt_close_now = (ImageButton) eco_info_view_now.findViewById(R.id.bt_close_now);
		// Closing only asks CATS to withdraw the display request and starts the close timer; if no
		// other path removes the window within the timer's period, the timer removes it.
		bt_close_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Clicked Close button");
				// 操作音
				SoundGenerator.soundInput();
				// 表示要求の解除
				readyToRemoveWindow();
				// 画面自動クローズ用タイマー開始
				forceCloseTimer.start();
			}
		});
		
		// データ切り替えボタン（グラフの表示切り替え）押下時の処理
		ImageButton bt_show_predata = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_predata);
		// Switches to the previous-period page: it is attached, slid in, the current page slid out
		// and detached, with both switch buttons disabled until the animations end.
		bt_show_predata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				// A second tap while the previous page already shows does nothing.
				if (isCurrentInfo) {
					isCurrentInfo = false;
					// アニメーション中はクリックさせないようにする
					ImageButton bt_show_predata = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_predata);
					ImageButton bt_show_nowdata = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_nowdata);
					bt_show_predata.setClickable(false);
					bt_show_nowdata.setClickable(false);
					// Added before the fade-in starts, since an animation on a detached view is
					// not drawn.
					rootEco.addView(eco_info_view_pre);
					startFadeAnim(eco_info_view_pre, anim_id_list.get(ANIM_FADEIN_TO_RIGHT), null);
					startFadeAnim(eco_info_view_now, anim_id_list.get(ANIM_FADEOUT_TO_RIGHT), bt_show_nowdata);
					// Detached at once; each animation's end listener re-enables clicks on the
					// animated page and, for the fade-out, on the incoming page's switch button.
					rootEco.removeView(eco_info_view_now);

				}
			}
		});
		
		// 用紙削減量の詳細表示押下時の処理
		ImageButton bt_show_paper_reduction = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_paper_reduction);
		
		// Inflated once per build but attached only while its open flag is true.
		eco_paper_reduction_detail_now = (ViewGroup) inflater.inflate(R.layout.eco_paper_reduction_detail_now, null);
		bt_show_paper_reduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				// The same button both opens and closes the detail view, and the flag keeps
				// addView and removeView from being called twice in a row.
				if ( ! is_paper_reduction_detail_now_open ) {
					is_paper_reduction_detail_now_open = true;
					eco_info_view_now.addView(eco_paper_reduction_detail_now);
				}
				else {
					is_paper_reduction_detail_now_open = false;
					eco_info_view_now.removeView(eco_paper_reduction_detail_now);
				}
			}
		});
		
		// 用紙削減量の詳細表示の閉じるボタン押下時の処理
		ImageButton bt_close_paper_reduction_detail = (ImageButton) eco_paper_reduction_detail_now.findViewById(R.id.bt_close_paper_reduction_detail);
		// Closes only if open, so repeated taps on the close button are harmless.
		bt_close_paper_reduction_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				if ( is_paper_reduction_detail_now_open ) {
					is_paper_reduction_detail_now_open = false;
					eco_info_view_now.removeView(eco_paper_reduction_detail_now);
				}
			}
		});
		
		// 前回のエコ情報を表示するレイアウトを取得
		eco_info_view_pre = (ViewGroup) inflater.inflate(R.layout.eco_info_view_pre, null);

		// 閉じるボタン押下時の処理
		ImageButton bt_close_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_close_pre);
		// Same close behaviour as the current page's close button.
		bt_close_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "Clicked Close button");
				// 操作音
				SoundGenerator.soundInput();
				// 表示要求の解除
				readyToRemoveWindow();
				// 画面自動クローズ用タイマー開始
				forceCloseTimer.start();
			}
		});

		// データ切り替えボタン（グラフの表示切り替え）押下時の処理
		ImageButton bt_show_nowdata = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_nowdata);
		// Mirror of the switch to the previous page, sliding to the left; the previous page's own
		// switch button is passed so it is re-enabled after the fade-out ends.
		bt_show_nowdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				if (!isCurrentInfo) {
					isCurrentInfo = true;
					// アニメーション中はクリックさせないようにする
					ImageButton bt_show_predata = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_predata);
					ImageButton bt_show_nowdata = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_nowdata);
					bt_show_predata.setClickable(false);
					bt_show_nowdata.setClickable(false);
					rootEco.addView(eco_info_view_now);
					startFadeAnim(eco_info_view_now, anim_id_list.get(ANIM_FADEIN_TO_LEFT), null);
					// The button passed here is the one on the incoming current page, which was
					// disabled by the opposite switch and stays unclickable until this fade-out
					// ends.
					startFadeAnim(eco_info_view_pre, anim_id_list.get(ANIM_FADEOUT_TO_LEFT), bt_show_predata);
					rootEco.removeView(eco_info_view_pre);

				}
			}
		});

		// 用紙削減量の詳細表示押下時の処理
		ImageButton bt_show_paper_reduction_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_paper_reduction_pre);
		
		// Detail view for the previous period, handled with its own open flag exactly like the
		// current one.
		eco_paper_reduction_detail_pre = (ViewGroup) inflater.inflate(R.layout.eco_paper_reduction_detail_pre, null);
		bt_show_paper_reduction_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				if (!is_paper_reduction_detail_pre_open) {
					is_paper_reduction_detail_pre_open = true;
					eco_info_view_pre.addView(eco_paper_reduction_detail_pre);
				} else {
					is_paper_reduction_detail_pre_open = false;
					eco_info_view_pre.removeView(eco_paper_reduction_detail_pre);
				}
			}
		});
		
		// 用紙削減量の詳細表示の閉じるボタン押下時の処理
		ImageButton bt_close_paper_reduction_detail_pre = (ImageButton) eco_paper_reduction_detail_pre.findViewById(R.id.bt_close_paper_reduction_detail_pre);
		bt_close_paper_reduction_detail_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 操作音
				SoundGenerator.soundInput();
				if ( is_paper_reduction_detail_pre_open ) {
					is_paper_reduction_detail_pre_open = false;
					eco_info_view_pre.removeView(eco_paper_reduction_detail_pre);
				}
			}
		});
		
		// Data is filled only after this task's background read finishes, so the pages first
		// appear with their layout defaults; the close timer is then stopped so a pending
		// auto-close cannot remove the new window.
		CatsGetInfoTask task = new CatsGetInfoTask();
		task.execute();
		// 画面自動クローズ用タイマー停止
		forceCloseTimer.stop();
	}
	
	/**
	 * Sends the not-displayed request on a new thread because CatsClient performs I/O, which
	 * Android does not allow on the main thread; failures are only logged.
	 */
	private void readyToRemoveWindow(){
		Log.i(TAG, "Called readyToRemoveWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// REQ_TIMING_NOW asks CATS to apply the change immediately.
					new CatsClient().setInformationScreenDisplayReq(ParamDefinition.REQ_KIND_NOT_DISPLAYED, ParamDefinition.REQ_TIMING_NOW);
				} catch (IOException e) {
					Log.e(TAG, "Failed setInformationScreenDisplayReq");
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Always ends in NOT_DISPLAYED with both detail flags cleared, whatever the prior state, so
	 * the next build starts with closed detail views; the view is removed only when one is shown.
	 */
	private void removeWindow() {
		Log.i(TAG, "Called removeWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
		// 従属アプリのユーザーによる表示状態を解除する
		WeeklyClearApplicatoin.setSuppressingDisplay(false);
		
		switch(displayStatus) {
		case DISPLAYING:
			// The null check avoids removing a view twice when two close paths run in turn.
			if (currentView != null) {
				windowManager.removeView(currentView);
				currentView = null;
				
				// 画面自動クローズ用タイマー停止
				forceCloseTimer.stop();
			}
			break;
		default:
			break;
		}
		// Set even when nothing was shown, so a READY_TO_DISPLAY request is dropped as well.
		displayStatus = DisplayStatus.NOT_DISPLAYED;
		is_paper_reduction_detail_now_open = false;
		is_paper_reduction_detail_pre_open = false;
	}

	/**
	 * Asks CATS to show the eco window with the given timing, on a new thread because the call
	 * performs I/O; failures are only logged.
	 */
	private void requestDisplayEcoWindow(final int timing){
		new Thread(new Runnable() {
			public void run() {
				Log.i(TAG, "requestDisplayEcoWindow timing = " + timing);
				
				try {
					new CatsClient().setInformationScreenDisplayReq(ParamDefinition.REQ_KIND_ECO_WINDOW, timing);
				} catch (IOException e) {
					Log.e(TAG, "Failed setInformationScreenDisplayReq");
				}
			}
		}).start();
	}
	
	/**
	 * Plays a view animation on the view, keeping the view unclickable until it ends; startButton,
	 * when not null, is made clickable again at the end too.
	 */
	private void startFadeAnim(View view, int anim_id, final ImageButton startButton) {

		Animation.AnimationListener anim_listener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			// Runs on animation end; clicks were disabled in the switch handlers and here before
			// the animation starts.
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了後にクリック可にする
				view.setClickable(true);

				if (null != startButton) {
					startButton.setClickable(true);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		};

		// Loaded per call, so each view gets its own Animation object and listener.
		Animation fade_anim = AnimationUtils.loadAnimation(context, anim_id);
		// アニメーション中はクリック不可にする
		view.setClickable(false);

		fade_anim.setAnimationListener(anim_listener);
		view.startAnimation(fade_anim);
	}

	/**
	 * Stops a frame animation after a delay and replaces it with a still image, so the view ends
	 * on a fixed final picture.
	 */
	public class FrameAnimEndHandler extends Handler {
		int end_image_id = 0;
		private ImageView image_view = null;
		AnimationDrawable frame_anim = null;

		/**
		 * The image view, still resource and running animation are kept so handleMessage can stop
		 * the animation and swap the background.
		 */
		public FrameAnimEndHandler(ImageView image_view, int end_image_id, AnimationDrawable frame_anim) {
			this.image_view = image_view;
			this.end_image_id = end_image_id;
			this.frame_anim = frame_anim;
		}

		/**
		 * AnimationDrawable.stop halts on the current frame; setting the background resource then
		 * replaces the drawable with the still image.
		 */
		@Override
		public void handleMessage(Message msg) {
			// アニメーションを停止し、最後のフレームの画像をセット
			frame_anim.stop();
			image_view.setBackgroundResource(end_image_id);
		}

		/**
		 * Removing pending messages first makes a restart replace the earlier delay instead of
		 * adding a second stop.
		 */
		public void start(long msec) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * First step of the current-page fill chain: draws the animated trees, then schedules the
	 * colour graph step one second later.
	 */
	public class CurrentEcoTreeSetHandler extends Handler {
		private int paper_reduce_average = 0;

		public CurrentEcoTreeSetHandler(int paper_reduce_average) {
			this.paper_reduce_average = paper_reduce_average;
		}

		/**
		 * The views are looked up when the message runs, so they come from the anims group of the
		 * latest build.
		 */
		@Override
		public void handleMessage(Message msg) {
			List<ImageView> eco_tree_list = new ArrayList<ImageView>();
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree01));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree02));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree03));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree04));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree05));
			drawEcoTree(eco_tree_list, paper_reduce_average, true);

			// A new handler per step; the chain runs trees, then the colour graph a second later,
			// then the values half a second after that.
			new CurrentColorUseInfoSetHandler().start(1000);
		}

		public void start(long msec) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Second step of the chain; setColorUseInfo draws only for the colour model, but the next step
	 * is scheduled either way.
	 */
	public class CurrentColorUseInfoSetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			setColorUseInfo();
			// The last step always runs, so the values appear even on monochrome models.
			new CurrentValueSetHandler().start(500);
		}

		public void start(long msec) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Last step of the chain; it fills the grass, percentages and colour title and plays the
	 * appear animation.
	 */
	public class CurrentValueSetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			setEcoCountCurrentValue();
		}

		public void start(long msec) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Hides the flower, colour icon, colour title and colour value on both pages, plus the colour
	 * graph on the previous page, for any model other than the colour one.
	 */
	private void deleteGraphicForColorMode() {
		if (ParamDefinition.PLOT_MODEL_COLOR != plot_color_model) {
			ImageView field_ecoflower = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoflower);
			field_ecoflower.setVisibility(View.INVISIBLE);
			ImageButton item_eco_color = (ImageButton) eco_info_view_now_values.findViewById(R.id.item_eco_color);
			item_eco_color.setVisibility(View.INVISIBLE);
			TextView value_eco_color_title = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color_title);
			value_eco_color_title.setVisibility(View.INVISIBLE);
			TextView value_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color);
			value_eco_color.setVisibility(View.INVISIBLE);
			
			// The previous page is inflated before CatsGetInfoTask runs, so these lookups find its
			// views.
			ImageView field_ecoflower_pre = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoflower_pre);
			field_ecoflower_pre.setVisibility(View.INVISIBLE);
			ImageButton item_eco_color_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.item_eco_color_pre);
			item_eco_color_pre.setVisibility(View.INVISIBLE);
			TextView value_eco_color_title_pre = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_title_pre);
			value_eco_color_title_pre.setVisibility(View.INVISIBLE);
			TextView value_eco_color_pre = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_pre);
			value_eco_color_pre.setVisibility(View.INVISIBLE);
			ImageView item_eco_colorgraph_pre = (ImageView) eco_info_view_pre.findViewById(R.id.item_eco_colorgraph_pre);
			item_eco_colorgraph_pre.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the current period's date span, total count and the two detail leaf rows straight
	 * away, and hands the tree drawing to the delayed chain so it starts half a second later.
	 */
	private void setEcoCountCurrent() {
		EcoInfo.EcoInfomation ecoInfoNow = ecoInfo.getEcoInfoNow();
		int total_count = ecoInfoNow.getTotalCount();
		int duplex_average = ecoInfoNow.getDuplexAverage();
		int combine_average = ecoInfoNow.getCombineAverage();
		int paper_reduce_average = ecoInfoNow.getPaperReduceAverage();

		int start_date_year = ecoInfoNow.getStartDate().getYear();
		int start_date_month = ecoInfoNow.getStartDate().getMonth();
		int start_date_day = ecoInfoNow.getStartDate().getDay();
		int end_date_year = ecoInfoNow.getEndDate().getYear();
		int end_date_month = ecoInfoNow.getEndDate().getMonth();
		int end_date_day = ecoInfoNow.getEndDate().getDay();

		Log.d(TAG, "setEcoCountCurrent" + " : " + "total_count = " + total_count + ", " + "duplex_average = " + duplex_average + ", " + "combine_average = " + combine_average + ", " + "paper_reduce_average = " + paper_reduce_average 
				+ ", " + "start_date_year = " + start_date_year + ", " + "start_date_month = " + start_date_month + ", " + "start_date_day = " + start_date_day 
				+ ", " + "end_date_year = " + end_date_year + ", " + "end_date_month = " + end_date_month + ", " + "end_date_day = " + end_date_day);

		TextView value_count_span = (TextView) eco_info_view_now.findViewById(R.id.value_count_span);
		TextView value_count_span_shadow = (TextView) eco_info_view_now.findViewById(R.id.value_count_span_shadow);
		// Both ends are formatted with the destination's date order, for example two valid dates
		// produce the two strings joined by the separator, and an invalid end gives dashes on that
		// side only.
		String text_span = getDateString(start_date_year, start_date_month, start_date_day) + "～" + getDateString(end_date_year, end_date_month, end_date_day);
		value_count_span.setText(text_span);
		value_count_span_shadow.setText(text_span);

		TextView value_totalpage = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_totalpage);
		value_totalpage.setText(Integer.toString(total_count));

		TextView value_duplex_use = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_duplex_use);
		value_duplex_use.setText(Integer.toString(duplex_average) + "%");
		List<ImageView> duplex_leaf_image_list = new ArrayList<ImageView>();
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use01));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use02));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use03));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use04));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use05));
		// drawEcoLeaf turns the percentage into lit leaves; for example 65 lights four of the
		// five.
		drawEcoLeaf(duplex_leaf_image_list, duplex_average);

		TextView value_combine_use = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_combine_use);
		value_combine_use.setText(Integer.toString(combine_average) + "%");
		List<ImageView> combine_leaf_image_list = new ArrayList<ImageView>();
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use01));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use02));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use03));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use04));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use05));
		drawEcoLeaf(combine_leaf_image_list, combine_average);

		// Starts the chain for the paper-reduction value; the trees need that value, so the
		// constructor carries it.
		CurrentEcoTreeSetHandler eco_tree_set_handler = new CurrentEcoTreeSetHandler(paper_reduce_average);
		eco_tree_set_handler.start(500);
	}

	/**
	 * Fills the current page, the previous page and then the admin messages; the current page's
	 * animated parts arrive later through the handler chain.
	 */
	private void receiveEcoInfo() {
		Log.i(TAG, "Called receiveEcoInfo");
		setEcoCountCurrent();
		setEcoCountPrev();
		setAdminMessage(true);
	}

	/**
	 * Builds the date in the destination's field order; year, month and day are checked together,
	 * so one field out of range turns all three into dashes; for example month 3 and day 7 give
	 * "03" and "07".
	 */
	private String getDateString(int year, int month, int day) {
		String year_s = "----";
		String month_s = "--";
		String day_s = "--";

		// The day must be 1 to 31 whatever the month; YEAR_FROM and YEAR_TO bound the year.
		if (ParamDefinition.YEAR_FROM <= year && year <= ParamDefinition.YEAR_TO 
			&& 1 <= month && month <= 12
			&& 1 <= day && day <= 31) {
			
			year_s = Integer.toString(year);
			if (month < 10) {
				month_s = "0" + Integer.toString(month);
			} else {
				month_s = Integer.toString(month);
			}
			if (day < 10) {
				day_s = "0" + Integer.toString(day);
			} else {
				day_s = Integer.toString(day);
			}
		}
		// 仕向け先ごとに日付の並びを切り替える
		String date_string;
		// mDestination is still DEST_UNKNOWN until CatsGetInfoTask reads sysconfig, so that case
		// goes to default and uses year-first order.
		switch(mDestination){
		case ParamDefinition.DEST_DOM:
		case ParamDefinition.DEST_CHINA:
		case ParamDefinition.DEST_TAIWAN:
			date_string = year_s+"/"+month_s+"/"+day_s;
			break;
		case ParamDefinition.DEST_NA:
			date_string = month_s+"/"+day_s+"/"+year_s;
			break;
		case ParamDefinition.DEST_EU:
		case ParamDefinition.DEST_ASIA:
			date_string = day_s+"/"+month_s+"/"+year_s;
			break;
		// Any destination not listed, including an unread one, is logged and formatted year-first
		// like the domestic case.
		default:
			Log.e(TAG, "Illegal destination value:"+mDestination);
			date_string = year_s+"/"+month_s+"/"+day_s;
			break;
		}
		return date_string;
	}

	/**
	 * Maps a 0 to 100 value to one of five slots by value / 20, with negatives in slot 0 and 100
	 * or more in the last; for example 45 picks slot 2.
	 */
	private void drawEcoGrass(ImageView image_view, int eco_value) {
		List<Integer> eco_grass_id_list = new ArrayList<Integer>();
		// Slot 0 holds -1, which the check below treats as no image, so values 0 to 19 leave the
		// background unchanged.
		eco_grass_id_list.add(-1);
		eco_grass_id_list.add(R.drawable.sys_icon_ecograss_02);
		eco_grass_id_list.add(R.drawable.sys_icon_ecograss_03);
		eco_grass_id_list.add(R.drawable.sys_icon_ecograss_04);
		eco_grass_id_list.add(R.drawable.sys_icon_ecograss_05);

		int resource_id;
		// Clamped first, so the index below stays within 0 to 4; value 99 gives 99 / 20 = 4, the
		// last slot.
		if (eco_value >= 100) {
			resource_id = eco_grass_id_list.get(eco_grass_id_list.size() - 1);
		} else if (eco_value < 0) {
			resource_id = eco_grass_id_list.get(0);
		} else {
			resource_id = eco_grass_id_list.get(eco_value / 20);
		}

		// Only positive ids are applied; the -1 placeholders leave the current background as it
		// is.
		if (0 < resource_id) {
			image_view.setBackgroundResource(resource_id);
		}
	}

	/**
	 * Same slotting as drawEcoGrass, but only values below 40 set an image: below 20 picks the
	 * first entry, 20 to 39 the second, and 40 or more hit -1 and leave the background unchanged.
	 */
	private void drawEcoFlower(ImageView image_view, int eco_value) {
		List<Integer> eco_flower_id_list = new ArrayList<Integer>();
		eco_flower_id_list.add(R.drawable.sys_icon_ecoflower_02);
		eco_flower_id_list.add(R.drawable.sys_icon_ecoflower_01);
		// The -1 entries mean no image for these slots, as the positive-id check below enforces.
		eco_flower_id_list.add(-1);
		eco_flower_id_list.add(-1);
		eco_flower_id_list.add(-1);

		int resource_id;
		if (eco_value >= 100) {
			resource_id = eco_flower_id_list.get(eco_flower_id_list.size() - 1);
		} else if (eco_value < 0) {
			resource_id = eco_flower_id_list.get(0);
		} else {
			// For example 30 gives 30 / 20 = 1, the second entry; 50 gives 2, which is -1.
			resource_id = eco_flower_id_list.get(eco_value / 20);
		}

		if (0 < resource_id) {
			image_view.setBackgroundResource(resource_id);
		}
	}

	/**
	 * Shows a row of trees proportional to the value; the first view always gets a tree, and with
	 * five views each further tree needs 20 more, so 45 shows three trees and 100 shows all five.
	 */
	private void drawEcoTree(List<ImageView> image_view_list, int eco_value, boolean is_now_data) {
		int image_view_num = image_view_list.size();
		// Each view covers an equal share of 100; five views give 20 each.
		float one_scale_value = 100f / image_view_num;

		List<Integer> eco_tree_anim_id_list = new ArrayList<Integer>();
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree2);
		eco_tree_anim_id_list.add(R.drawable.anim_tree3);
		
		
		List<Integer> eco_tree_img_id_list = new ArrayList<Integer>();
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_b_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_c_0014);

		// The first tree is drawn for any value, including zero or negative ones.
		ImageView image_view = image_view_list.get(0);

		// The current page plays each tree's frame animation and swaps in the still image after
		// three seconds; the previous page sets the still image at once.
		if (is_now_data) {
			// アニメーション用ドロワブルを作成&実行
			image_view.setBackgroundResource(eco_tree_anim_id_list.get(0));
			AnimationDrawable frameAnimation = (AnimationDrawable) image_view.getBackground();
			frameAnimation.start();

			FrameAnimEndHandler eco_anim_end_handler = new FrameAnimEndHandler(image_view, eco_tree_img_id_list.get(0), frameAnimation);
			eco_anim_end_handler.start(3000);
		} else {
			// アニメーションなしで静止画像をセット
			image_view.setBackgroundResource(eco_tree_img_id_list.get(0));
		}

		// Values below one share draw only the first tree; for example 10 stops here with five
		// views.
		if (eco_value >= 1f * one_scale_value) {
			for (int i = 1; i < image_view_num; i++) {
				image_view = image_view_list.get(i);
				if (is_now_data) {
					// アニメーション用ドロワブルを作成&実行
					image_view.setBackgroundResource(eco_tree_anim_id_list.get(i));
					AnimationDrawable frameAnimation = (AnimationDrawable) image_view.getBackground();
					frameAnimation.start();

					FrameAnimEndHandler eco_anim_end_handler = new FrameAnimEndHandler(image_view, eco_tree_img_id_list.get(i), frameAnimation);
					eco_anim_end_handler.start(3000);
				} else {
					// アニメーションなしで静止画像をセット
					image_view.setBackgroundResource(eco_tree_img_id_list.get(i));
				}

				// Stops once the value falls short of the next share; for example 45 draws index 1
				// (45 < 40 fails) and index 2 (45 < 60 holds) and breaks, leaving three trees.
				if (eco_value < (i + 1) * one_scale_value) {
					break;
				}
			}
		}
	}

	/**
	 * Picks one of five colour-use images by value / 20, with 0 or less in the first and 100 or
	 * more in the last; for example 55 gives slot 2, the third image.
	 */
	private void drawColorUseGraph(ImageView image_view, int eco_value, boolean is_now_data) {
		Log.d(TAG, "drawColorUseGraph : eco_value = " + eco_value + ", is_now_data = " + is_now_data);

		List<Integer> color_use_anim_id_list = new ArrayList<Integer>();

		color_use_anim_id_list.add(R.drawable.anim_color_use1);
		color_use_anim_id_list.add(R.drawable.anim_color_use2);
		color_use_anim_id_list.add(R.drawable.anim_color_use3);
		color_use_anim_id_list.add(R.drawable.anim_color_use4);
		color_use_anim_id_list.add(R.drawable.anim_color_use5);

		List<Integer> color_use_img_id_list = new ArrayList<Integer>();
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_01_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_02_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_03_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_04_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_05_0012);

		int anim_id;

		// Zero and negatives both use the first slot here, unlike the grass and flower methods,
		// where only negatives are clamped.
		if (eco_value >= 100) {
			anim_id = color_use_anim_id_list.get(color_use_anim_id_list.size() - 1);
		} else if (eco_value <= 0) {
			anim_id = color_use_anim_id_list.get(0);
		} else {
			anim_id = color_use_anim_id_list.get(eco_value / 20);
		}

		if (is_now_data) {
			// アニメーション用ドロワブルを作成&実行
			image_view.setBackgroundResource(anim_id);
			AnimationDrawable frameAnimation = (AnimationDrawable) image_view.getBackground();
			frameAnimation.start();

			// indexOf turns the chosen animation id back into its slot, so the still shown after
			// three seconds is the one at the same position; this relies on every animation id in
			// the list being distinct.
			FrameAnimEndHandler eco_anim_end_handler = new FrameAnimEndHandler(image_view, color_use_img_id_list.get(color_use_anim_id_list.indexOf(anim_id)), frameAnimation);
			eco_anim_end_handler.start(3000);
		} else {
			// アニメーションなしで静止画像をセット
			if (eco_value >= 100) {
				image_view.setBackgroundResource(color_use_img_id_list.get(color_use_img_id_list.size() - 1));
			} else if (eco_value <= 0) {
				image_view.setBackgroundResource(color_use_img_id_list.get(0));
			} else {
				image_view.setBackgroundResource(color_use_img_id_list.get(eco_value / 20));
			}
		}
	}

	/**
	 * Resets every leaf to off, lights the first, then lights one more for each full share
	 * reached; with five leaves, 65 lights four because 65 is below 80.
	 */
	private void drawEcoLeaf(List<ImageView> image_view_list, int eco_value) {
		int image_view_num = image_view_list.size();
		float one_scale_value = 100f / image_view_num;

		// None
		for (int i = 0; i < image_view_num; i++) {
			ImageView image_view = image_view_list.get(i);
			image_view.setBackgroundResource(R.drawable.sys_icon_ecoleaf_off);
		}

		// 1 ON
		ImageView image_view = image_view_list.get(0);
		// The first leaf is lit for any value, including zero.
		image_view.setBackgroundResource(R.drawable.sys_icon_ecoleaf_on);

		// order
		if (eco_value >= 1f * one_scale_value) {
			// Each later leaf is lit before the check, so the leaf whose share the value has only
			// begun is lit too; for example 45 lights leaves 0, 1 and 2.
			for (int i = 1; i < image_view_num; i++) {
				image_view = image_view_list.get(i);
				image_view.setBackgroundResource(R.drawable.sys_icon_ecoleaf_on);
				if (eco_value < (i + 1) * one_scale_value) {
					break;
				}
			}
		}
	}

	/**
	 * Draws the animated colour-use graph for the current period only on the colour model; the
	 * previous page's graph is drawn still in setEcoCountPrev.
	 */
	private void setColorUseInfo() {
		if (ParamDefinition.PLOT_MODEL_COLOR == plot_color_model) {
			EcoInfo.EcoInfomation ecoInfoNow = ecoInfo.getEcoInfoNow();
			int color_average = ecoInfoNow.getColorAverage();

			ImageView item_eco_colorgraph = (ImageView) eco_info_view_now_anims.findViewById(R.id.item_eco_colorgraph);
			drawColorUseGraph(item_eco_colorgraph, color_average, true);
		}
	}

	/**
	 * Final step of the chain: fills grass, paper-reduction text and, for the colour model, the
	 * colour title, flower and percentage, then reveals the values group with the appear
	 * animation.
	 */
	private void setEcoCountCurrentValue() {
		EcoInfo.EcoInfomation ecoInfoNow = ecoInfo.getEcoInfoNow();
		int color_average = ecoInfoNow.getColorAverage();
		int paper_reduce_average = ecoInfoNow.getPaperReduceAverage();

		ImageView field_ecoglass = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoglass);
		drawEcoGrass(field_ecoglass, paper_reduce_average);

		TextView value_show_paper_reduction = (TextView) eco_info_view_now_values.findViewById(R.id.value_show_paper_reduction);
		value_show_paper_reduction.setText(Integer.toString(paper_reduce_average) + "%");

		// The colour title wording depends on the destination: DEST_DOM uses one string and every
		// other destination the other.
		if (ParamDefinition.PLOT_MODEL_COLOR == plot_color_model) {
			TextView title_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color_title);
			if(mDestination == ParamDefinition.DEST_DOM){
				title_eco_color.setText(R.string.announce_bt_full_color);
			}else{
				title_eco_color.setText(R.string.announce_bt_coloruse);
			}

			ImageView field_ecoflower = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoflower);
			drawEcoFlower(field_ecoflower, color_average);

			TextView value_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color);
			value_eco_color.setText(Integer.toString(color_average) + "%");

		}

		// 表示アニメーション
		Animation anim_appear = AnimationUtils.loadAnimation(context.getApplicationContext(), anim_id_list.get(ANIM_APPEAR));
		// Made visible just before the animation starts, so the values fade in instead of
		// appearing at once.
		eco_info_view_now_values.setVisibility(View.VISIBLE);
		eco_info_view_now_values.startAnimation(anim_appear);
	}

	/**
	 * Fills the previous-period page in one pass with still images only, since it is shown only
	 * after the user switches to it.
	 */
	private void setEcoCountPrev() {
		EcoInfo.EcoInfomation ecoInfoPre = ecoInfo.getEcoInfoPre();
		int total_count = ecoInfoPre.getTotalCount();
		int color_average = ecoInfoPre.getColorAverage();
		int duplex_average = ecoInfoPre.getDuplexAverage();
		int combine_average = ecoInfoPre.getCombineAverage();
		int paper_reduce_average = ecoInfoPre.getPaperReduceAverage();

		int start_date_year = ecoInfoPre.getStartDate().getYear();
		int start_date_month = ecoInfoPre.getStartDate().getMonth();
		int start_date_day = ecoInfoPre.getStartDate().getDay();
		int end_date_year = ecoInfoPre.getEndDate().getYear();
		int end_date_month = ecoInfoPre.getEndDate().getMonth();
		int end_date_day = ecoInfoPre.getEndDate().getDay();

		Log.d(TAG, "setEcoCountPrev" + " : " + "total_count = " + total_count + ", " + "duplex_average = " + duplex_average + ", " + "combine_average = " + combine_average + ", " + "paper_reduce_average = " + paper_reduce_average 
				+ ", " + "start_date_year = " + start_date_year + ", " + "start_date_month = " + start_date_month + ", " + "start_date_day = " + start_date_day 
				+", " + "end_date_year = " + end_date_year + ", " + "end_date_month = " + end_date_month + ", " + "end_date_day = " + end_date_day);

		TextView value_show_paper_reduction = (TextView) eco_info_view_pre.findViewById(R.id.value_show_paper_reduction_pre);
		value_show_paper_reduction.setText(Integer.toString(paper_reduce_average) + "%");

		ImageView field_ecoglass = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoglass_pre);
		drawEcoGrass(field_ecoglass, paper_reduce_average);

		List<ImageView> eco_tree_list = new ArrayList<ImageView>();
		eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree01_pre));
		eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree02_pre));
		eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree03_pre));
		eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree04_pre));
		eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree05_pre));
		// The false flag sets still tree images instead of running frame animations.
		drawEcoTree(eco_tree_list, paper_reduce_average, false);

		if (ParamDefinition.PLOT_MODEL_COLOR == plot_color_model) {
			TextView title_eco_color = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_title_pre);
			if(mDestination == ParamDefinition.DEST_DOM){
				title_eco_color.setText(R.string.announce_bt_full_color);
			}else{
				title_eco_color.setText(R.string.announce_bt_coloruse);
			}

			TextView value_eco_color = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_pre);
			value_eco_color.setText(Integer.toString(color_average) + "%");

			ImageView item_eco_colorgraph = (ImageView) eco_info_view_pre.findViewById(R.id.item_eco_colorgraph_pre);
			// Drawn still; the value text above is set before the graph.
			drawColorUseGraph(item_eco_colorgraph, color_average, false);

			ImageView field_ecoflower = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoflower_pre);
			drawEcoFlower(field_ecoflower, color_average);
		}

		// 対象期間
		TextView value_count_span = (TextView) eco_info_view_pre.findViewById(R.id.value_count_span_pre);
		TextView value_count_span_shadow = (TextView) eco_info_view_pre.findViewById(R.id.value_count_span_shadow_pre);
		// Same formatting as the current page, so both pages follow the destination's date order.
		String text_span = getDateString(start_date_year, start_date_month, start_date_day) + "～" + getDateString(end_date_year, end_date_month, end_date_day);
		
		value_count_span.setText(text_span);
		value_count_span_shadow.setText(text_span);

		TextView value_totalpage = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_totalpage_pre);
		value_totalpage.setText(Integer.toString(total_count));

		TextView value_duplex_use = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_duplex_use_pre);
		value_duplex_use.setText(Integer.toString(duplex_average) + "%");
		List<ImageView> duplex_leaf_image_list = new ArrayList<ImageView>();
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use01_pre));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use02_pre));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use03_pre));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use04_pre));
		duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use05_pre));
		drawEcoLeaf(duplex_leaf_image_list, duplex_average);

		TextView value_combine_use = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_combine_use_pre);
		value_combine_use.setText(Integer.toString(combine_average) + "%");
		List<ImageView> combine_leaf_image_list = new ArrayList<ImageView>();
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use01_pre));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use02_pre));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use03_pre));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use04_pre));
		combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use05_pre));
		drawEcoLeaf(combine_leaf_image_list, combine_average);
	}

	/**
	 * Fills the three admin message lines: fixed messages are fetched by id through GET_STRING
	 * broadcasts, free messages come from the resource bytes on the first fill and from a web
	 * request on later refreshes.
	 */
	private void setAdminMessage(boolean isFirst) {
		if (ecoInfo != null) {
			Log.d(TAG, "setAdminMessage");
			EcoInfo.AdminMessageParam adminMessage = ecoInfo.getAdminMessage();
			int admin_message_setting = adminMessage.getAdminSetting();
			// Looked up on the current root so a rebuilt window gets its own TextViews; the web
			// worker writes to these fields later.
			admin_message1 = (TextView) rootEco.findViewById(R.id.value_admin_message01);
			admin_message2 = (TextView) rootEco.findViewById(R.id.value_admin_message02);
			admin_message3 = (TextView) rootEco.findViewById(R.id.value_admin_message03);
			// Anything but FIXED_MESSAGE is treated as free text.
			if (admin_message_setting == FIXED_MESSAGE) {
				fixed_admin_message_code1 = adminMessage.getFixedmessage1();
				fixed_admin_message_code2 = adminMessage.getFixedmessage2();
				fixed_admin_message_code3 = adminMessage.getFixedmessage3();
				
				Intent intent1 = new Intent();
				Intent intent2 = new Intent();
				Intent intent3 = new Intent();

				// An id of 0 sends no request, so that line keeps whatever text it already has.
				if (fixed_admin_message_code1 != 0) {
					intent1.setAction(ParamDefinition.GET_STRING);
					intent1.putExtra(ParamDefinition.STRING_ID, fixed_admin_message_code1);
					Log.d("EcoInfoActivity:setAdminMessage", "send GET_STRING messageId:" + fixed_admin_message_code1);
					// Each request goes out as its own ordered broadcast with a result receiver
					// and an initial code of 0.
					context.sendOrderedBroadcast(intent1, null, new AnnounceReceiver(), null, 0, null, null);
					// Marks this line as awaiting a reply; receiveGetString clears the lowest
					// marked line when a reply arrives.
					sendState_message1 = true;
				}

				if (fixed_admin_message_code2 != 0) {
					intent2.setAction(ParamDefinition.GET_STRING);
					intent2.putExtra(ParamDefinition.STRING_ID, fixed_admin_message_code2);
					Log.d("EcoInfoActivity:setAdminMessage", "send GET_STRING messageId:" + fixed_admin_message_code2);
					context.sendOrderedBroadcast(intent2, null, new AnnounceReceiver(), null, 0, null, null);
					sendState_message2 = true;
				}
				if (fixed_admin_message_code3 != 0) {
					intent3.setAction(ParamDefinition.GET_STRING);
					intent3.putExtra(ParamDefinition.STRING_ID, fixed_admin_message_code3);
					Log.d("EcoInfoActivity:setAdminMessage", "send GET_STRING messageId:" + fixed_admin_message_code3);
					context.sendOrderedBroadcast(intent3, null, new AnnounceReceiver(), null, 0, null, null);
					sendState_message3 = true;
				}
			} else { // FREE_MESSAGE
				// 初回のみ画面表示時に呼ばれた場合のみCatsリソース情報を直接埋め込む
				if (isFirst) {
					// Each line is decoded with its own character code; a missing byte list gives
					// an empty string.
					String mes1 = convByteArray(adminMessage.getChar_code1(), adminMessage.getFreeMessage1());
					String mes2 = convByteArray(adminMessage.getChar_code2(), adminMessage.getFreeMessage2());
					String mes3 = convByteArray(adminMessage.getChar_code3(), adminMessage.getFreeMessage3());

					admin_message1.setText(mes1);
					admin_message2.setText(mes2);
					admin_message3.setText(mes3);
				} else {
					// WebSV情報取得をバックグラウンドにて開始
					new WebApiAccessThread().start();
				}

			}
		}
	}

	/**
	 * Copies the resource's byte entries into an array in list order and decodes them with the
	 * charset chosen by codeId; a null list gives an empty string.
	 */
	private String convByteArray(int codeId, EcoInfo.FreeAdminMessageList freeAdminMessageList) {
    	String s;
		// An empty list is not special-cased; it gives a zero-length array that decodes to an
		// empty string.
		if (freeAdminMessageList == null ) {
			s = "";
        } else {
            List<EcoInfo.FreeAdminMessageByte> mesList = freeAdminMessageList.getArray();
            byte[] mesBytes = new byte[mesList.size()];

            int i = 0;
            // The counter keeps the array in the same order as the list, one byte per entry.
            for (EcoInfo.FreeAdminMessageByte mesByte : mesList) {
                mesBytes[i] = mesByte.getByte();
                i++;
            }
            // changeCharCode falls back to its built-in message if the charset name is not
            // supported.
            s = changeCharCode(mesBytes, codeId);
        }
        return s;
    }

	/**
	 * Fetches free admin messages from the web service off the main thread and posts the three
	 * lines back to the handler for display.
	 */
	private class WebApiAccessThread extends Thread {
		
		private boolean isRunning = true;
		
		/**
		 * Clears the run flag and interrupts; run checks the flag only once, before starting the
		 * fetch.
		 */
		public void stopRun() {
			isRunning = false;
			this.interrupt();
		}
		
		public void run() {
			
			// Returns at once when stopRun was called before the thread began.
			if (!isRunning) {
				// Webからの取得処理を行わない
				return;
			}
			
			Log.d(TAG, "WebApiAccessThread start");
			
			final String productId = "";
			EcoMessageLogic ecoMessageLogic = new EcoMessageLogic(productId);
			
			if (ecoMessageLogic != null) {
				EcoMessageResponseBody ecoMessageResponseBody = null;
				ecoMessageResponseBody = ecoMessageLogic.getEcoMessage();

				if (ecoMessageResponseBody != null) {
					
					final String type = ecoMessageResponseBody.getEcoMessageType();
					Log.d(TAG, "ecoMessage type = " + type);
					if (EcoMessageResponseBody.VALUE_TYPE_FREE.equals(type)) {
					
						final EcoMessageResponseBody.EcoMessageText ecoMessageText = ecoMessageResponseBody.getEcoMessageText();
						
						if (ecoMessageText != null) {
							Log.d(TAG, "ecoMessage text1 = " + ecoMessageText.getText1() + ", " +
									"ecoMessage text2 = " + ecoMessageText.getText2() + ", " +
									"ecoMessage text3 = " + ecoMessageText.getText3());
							// The TextViews belong to the window's thread, so the update is posted
							// through the same handler the close timer uses.
							handler.post(new Runnable(){ 
								public void run() {
									// Skips the update if the admin TextViews were never looked
									// up, because setAdminMessage has not run.
									if ( (admin_message1 != null) && (admin_message2 != null) && (admin_message3 != null) 
									&& (ecoMessageText != null) ) {
										admin_message1.setText(ecoMessageText.getText1());
										admin_message2.setText(ecoMessageText.getText2());
										admin_message3.setText(ecoMessageText.getText3());
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Pending flags for the three fixed-message requests; set in setAdminMessage and cleared one
	 * at a time in receiveGetString.
	 */
	boolean sendState_message1=false;
	boolean sendState_message2=false;
	boolean sendState_message3=false;
	
	
	
	public void receiveGetString(Bundle result) {
		String message ="";
    	// A null bundle or missing byte array leaves the message empty, and the pending line is
    	// still cleared with that empty text.
    	if(result != null){
    		byte[] mesData =  result.getByteArray(ParamDefinition.STRING_RESULT);
    		int codeId = result.getInt(ParamDefinition.CODE_ID);
    		if(mesData!= null)
    			message = changeCharCode(mesData,codeId);
    	}
    	// Only one line is filled per reply; with no line pending the reply is dropped.
    	if(sendState_message1){
    		TextView admin_message = (TextView) rootEco.findViewById(R.id.value_admin_message01);
    		admin_message.setText(message);
    		sendState_message1 = false;
    	}else if(sendState_message2){
    		TextView admin_message = (TextView) rootEco.findViewById(R.id.value_admin_message02);
    		admin_message.setText(message);
    		sendState_message2 = false;
    	}else if(sendState_message3){
    		TextView admin_message = (TextView) rootEco.findViewById(R.id.value_admin_message03);
    		admin_message.setText(message);
    		sendState_message3 = false;
    	}
    }
    
    /**
     * Turns raw bytes into text using the charset name mapped from charCode; if the platform does
     * not support that charset, the built-in fallback text is returned instead.
     */
    private String changeCharCode(byte[] messageCode, int charCode){
    	String message = "対応文字コード無し";
    	Log.d(TAG,"charCode:" + charCode);
    	// Only UnsupportedEncodingException is caught; the stack trace is printed and the fallback
    	// text kept.
    	try {
			String charsetName = CharCodeType.convCharCodeToEnum(charCode).getCharsetName();
			Log.d(TAG,"charsetName:" + charsetName);
			message = new String(messageCode,  charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	return message;
    }
	
	/**
	 * The fixed message ids from the last FIXED_MESSAGE fill; 0 means that line was not requested.
	 */
	int fixed_admin_message_code1;
	int fixed_admin_message_code2;
	int fixed_admin_message_code3;
	
	/**
	 * Runs on locale change with isFirst false, so free messages are fetched from the web instead
	 * of decoded from the resource.
	 */
	public void refreshAdminMessage() {
		// 表示言語切り替え時の表示更新用
		setAdminMessage(false);
	}
	
	/** カラーモデルなどのリソースを直接取得 */
	public class CatsGetInfoTask extends AsyncTask<Void, Void, Void> {
	    @Override
		protected Void doInBackground(Void... params) {
	    	// Reads sysconfig only while the model is still unknown, so after a valid read the
	    	// singleton keeps the model and destination for later builds.
	    	if (ParamDefinition.PLOT_MODEL_NONE == plot_color_model) {
				CatsClient catsClient = new CatsClient();
				Sysconfig sysconfig = null;
				try {
					sysconfig = catsClient.getSysconfig();
				} catch (IOException e) {
					Log.e(TAG, "Cats Access Failed: " + e);
				}
				
				if (sysconfig != null) {
					// The destination is stored even when the model turns out invalid below.
					plot_color_model = sysconfig.getPlotColorModel();
					mDestination = sysconfig.getMachine_destination();
					Log.d(TAG, "plot_color_model="+plot_color_model);
					// An out-of-range model resets to PLOT_MODEL_NONE, so the next build tries the
					// read again.
					if((plot_color_model < ParamDefinition.PLOT_MODEL_MONO) || (plot_color_model > ParamDefinition.PLOT_MODEL_2COLOR)) {
						// 不正値
						Log.d(TAG, "invalid plot_color_model="+plot_color_model);
						plot_color_model = ParamDefinition.PLOT_MODEL_NONE;
					}
				} else {
					Log.d(TAG, "sysconfig=null");
				}
	    	}

	    	// A failed read leaves the model as it was, which still triggers another attempt next
	    	// time.
	    	return null;
	    }
	    
	    /*
	     * エコ情報の表示
	     */
		@Override
		protected void onPostExecute(Void param) {
	    	// Hides colour graphics for every model except 1, including 3 when sysconfig could not
	    	// be read. The views belong to the main thread, so this is done here.
	    	if (ParamDefinition.PLOT_MODEL_COLOR != plot_color_model) {
	    		// The view work runs here because onPostExecute is called on the main thread.
	    		deleteGraphicForColorMode();
	    	}
			// Filling starts only after the model and destination are known, so the colour views
			// and date order are chosen with the read values.
			receiveEcoInfo();
		}
	}
}
