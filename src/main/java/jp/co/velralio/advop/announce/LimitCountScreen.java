/*
 * Shows and removes a system overlay that presents a user's copy and print limit counts, or a
 * waiting dialog instead of them. Resource-change callbacks store a LimitCountScreenInfo and a
 * display kind in windowType. A change of kind asks an overlay coordinator to register this
 * overlay through an ordered broadcast, and the later overlay-show callback adds the matching
 * view. displayStatus moves from NOT_DISPLAYED to READY_TO_DISPLAY to DISPLAYING, and removeWindow
 * sets it back to NOT_DISPLAYED. The close button asks the server over CatsClient to drop the
 * screen and arms a 5-second timer that removes the window locally unless a redraw or removeWindow
 * stops it first.
 */
package jp.co.velralio.advop.announce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.announce.common.ParamDefinition;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.LimitCountScreenInfo;

/**
 * Client Limit画面と待機画面の表示を管理するクラス
 */
public class LimitCountScreen {

    private static final String TAG = "Announce:" + LimitCountScreen.class.getSimpleName();

    private WindowManager windowManager;
    private ViewGroup rootWaiting;
    private ViewGroup rootLimit;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private boolean isCurrentInfo = true;
    private Context context;

    private int plot_color_model = ParamDefinition.PLOT_MODEL_NONE;
    private int mDestination = ParamDefinition.DEST_UNKNOWN;

    /**
     * Display kind taken from the newest resource info. Every removal path resets it to
     * REQ_LIMIT_KIND_NOT_DISPLAYED, so the next non-hidden kind counts as a change.
     */
    private static int windowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
    /**
     * The kind held before the newest resource info. onReceiveDidChangeResource compares it with
     * windowType so that a repeat of the same kind does not request display again.
     */
    private static int preWindowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the singleton. ForceCloseTimerTask posts to it so that views are touched on that
     * thread rather than the timer thread.
     */
    private Handler handler = new Handler();
    /**
     * The view now attached to windowManager, or null when none is attached. removeWindow removes
     * exactly this view.
     */
    private ViewGroup currentView = null;
    /**
     * Holds the outgoing view only between adding its replacement and removing it. It is null at
     * all other times.
     */
    private ViewGroup previousView = null;
    private boolean is_paper_reduction_detail_now_open = false;
    private boolean is_paper_reduction_detail_pre_open = false;
    private TextView admin_message1 = null;
    private TextView admin_message2 = null;
    private TextView admin_message3 = null;
    private ViewGroup eco_info_view_now;
    private ViewGroup eco_info_view_pre;
    private ViewGroup eco_paper_reduction_detail_now;
    private ViewGroup eco_paper_reduction_detail_pre;
    private ViewGroup eco_info_view_now_anims;
    private ViewGroup eco_info_view_now_values;
    private static final String ANIM_FADEIN_TO_LEFT  = "anim_fadein_to_left";
    private static final String ANIM_FADEIN_TO_RIGHT = "anim_fadein_to_right";
    private static final String ANIM_FADEOUT_TO_LEFT = "anim_fadeout_to_left";
    private static final String ANIM_FADEOUT_TO_RIGHT = "anim_fadeout_to_right";
    private static final String ANIM_APPEAR = "anim_appear";
    /**
     * Maps each animation name constant to its animation resource id. The map is an anonymous
     * HashMap subclass whose instance initializer runs the puts.
     */
    private final HashMap<String, Integer> anim_id_list = new HashMap<String,Integer>(){{
        put(ANIM_FADEIN_TO_LEFT   , R.anim.anim_fadein_to_left );
        put(ANIM_FADEIN_TO_RIGHT  , R.anim.anim_fadein_to_right);
        put(ANIM_FADEOUT_TO_LEFT  , R.anim.anim_fadeout_to_left );
        put(ANIM_FADEOUT_TO_RIGHT , R.anim.anim_fadeout_to_right);
        put(ANIM_APPEAR           , R.anim.anim_appear  );
    }};
    boolean sendState_message1 = false;
    boolean sendState_message2 = false;
    boolean sendState_message3 = false;

    private static final int FIXED_MESSAGE = 0;
    private static final int FREE_MESSAGE = 1;

    int fixed_admin_message_code1 = 0;
    int fixed_admin_message_code2 = 0;
    int fixed_admin_message_code3 = 0;

    /**
     * Lifecycle state of the overlay. READY_TO_DISPLAY means a register broadcast was sent and the
     * view waits for onReceiveOverlayShow.
     */
    private static DisplayStatus displayStatus = DisplayStatus.NOT_DISPLAYED;
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static LimitCountScreen instance = null;

    /**
     * NOT_DISPLAYED: no view and no pending registration. READY_TO_DISPLAY: registration
     * requested. DISPLAYING: a view is attached to the window manager.
     */
    private static enum DisplayStatus {
        NOT_DISPLAYED,
        READY_TO_DISPLAY,
        DISPLAYING
    }
    /**
     * Latest limit data. displayLimitCountWindow and both label setters read it without a null
     * check, so onReceiveDidChangeResource must have set it before any limit window is drawn.
     */
    LimitCountScreenInfo limitInfo;
    /**
     * Fallback that removes the window if the close request is not followed by removal within its
     * timeout.
     */
    private ForceCloseTimer forceCloseTimer = new ForceCloseTimer();

    /**
     * Each string update or clear rebuilds the whole limit window. The listener is added when the
     * limit window is drawn and removed when the waiting window replaces it and in removeWindow.
     */
    private StringIdConverter.IStringIdConvertListener mIStringIdConvertListener = new StringIdConverter.IStringIdConvertListener() {
        @Override
        public void notifyUpdateString(long updatedStringId, String convertResult) {
            Log.i(TAG, "notifyUpdateString");
            displayLimitCountWindow();
        }
        @Override
        public void notifyAllStringsCleared() {
            Log.i(TAG, "notifyAllStringsCleared");
            displayLimitCountWindow();
        }
    };
    /**
     * Keeps the given context, which getInstance always passes as the application context. It uses
     * that context for inflation and for the window manager service.
     */
    private LimitCountScreen(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Only the first call creates the instance, and later calls ignore their context. Taking the
     * application context keeps the singleton from holding an Activity.
     */
    public static synchronized LimitCountScreen getInstance(Context context) {
        if (instance == null) {
            instance = new LimitCountScreen(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rebuilds limitInfo from the serialized HashMap extra, then acts on the display kind it
     * carries. Flow: store the previous kind, adopt the new one, and then hide, suppress or
     * request display.
     */
    public void onReceiveDidChangeResource(Intent intent) {
        Log.i(TAG, "Called onReceiveDidChangeResource");
        limitInfo = new LimitCountScreenInfo( (HashMap) intent.getSerializableExtra(ParamDefinition.INTENT_EXTRA_KEY_RESOURCE_OBJECT));
        Log.i(TAG, "limitInfo : disp = " +limitInfo.getDisp() + ", user_name" + limitInfo.getUserName() + ", in_use" + limitInfo.getInUse() + ", upper" + limitInfo.getUpper());
        if (limitInfo != null){
            // Asks for the four paper-size language strings up front and discards the results.
            // setLangIDPaperSizeText asks again when it draws.
            StringIdConverter.getInstance().convertId2String(context, limitInfo.getColorLargeLangID());
            StringIdConverter.getInstance().convertId2String(context, limitInfo.getColorSmallLangID());
            StringIdConverter.getInstance().convertId2String(context, limitInfo.getMonoLargeLangID());
            StringIdConverter.getInstance().convertId2String(context, limitInfo.getMonoSmallLangID());
            // The old kind must be saved before windowType is overwritten, or the change test
            // below would always see equal values.
            preWindowType = windowType;
            windowType = limitInfo.getDisp();
            Log.i(TAG, "windowType = " + windowType + ", preWindowType = " + preWindowType);
            switch (windowType) {
                // A hidden kind tears everything down, resets both kinds so that any later kind
                // reads as new, and unregisters the overlay.
                case ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED:
                    removeWindow();
                    windowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
                    preWindowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
                    sendOverlayUnregister();
                    break;
                case ParamDefinition.REQ_LIMIT_KIND_ECO_WINDOW:
                case ParamDefinition.REQ_LIMIT_KIND_WATING_WINDOW:
                    // In force-transition mode nothing is drawn. Only the suppressed flag is set,
                    // so onReceiveCancelOwnerForceTransition knows it must restore the display.
                    if (WeeklyClearApplicatoin.isForceTrransitionMode()) {
                        WeeklyClearApplicatoin.setSuppressingDisplay(true);
                    } else {
                        // Example: the kind goes from waiting to eco, so pre differs from new and
                        // readyToDisplayWindow runs; if DISPLAYING, the limit window replaces the
                        // waiting one at once. An eco-to-eco update skips this call, but limitInfo
                        // is still replaced and is read at the next redraw.
                        if (preWindowType != windowType) {
                            readyToDisplayWindow();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called when the coordinator lets this overlay show. It draws the view for windowType unless
     * a view is already DISPLAYING, or force-transition mode marks the display suppressed instead.
     */
    public void onReceiveOverlayShow() {
        Log.i(TAG, "Called onReceiveOverlayShow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        switch (displayStatus) {
            case NOT_DISPLAYED:
            case READY_TO_DISPLAY:
                if (WeeklyClearApplicatoin.isForceTrransitionMode()) {
                    WeeklyClearApplicatoin.setSuppressingDisplay(true);
                } else {
                    switch (windowType) {
                        case ParamDefinition.REQ_LIMIT_KIND_ECO_WINDOW:
                            displayLimitCountWindow();
                            break;
                        case ParamDefinition.REQ_LIMIT_KIND_WATING_WINDOW:
                            displayWaitingWindow();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * If registration is still pending, it withdraws it and leaves displayStatus at
     * READY_TO_DISPLAY. If a view is shown, it removes it. In NOT_DISPLAYED it does nothing.
     */
    public void onReceiveOverlayDelete() {
        Log.i(TAG, "Called onReceiveOverlayDelete. displayStatus = " + displayStatus + ", windowType = " + windowType);
        switch (displayStatus) {
            case READY_TO_DISPLAY:
                Intent intent = new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_UNREGISTER);
                intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID, ParamDefinition.OVERLAY_LIMIT_ID);
                context.sendOrderedBroadcast(intent, null, new AnnounceReceiver(), null, Activity.RESULT_OK, null, null);
                break;
            case DISPLAYING:
                removeWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the visible window so its strings are reloaded for the new locale. It does nothing
     * unless a view is DISPLAYING.
     */
    public void onReceiveLocaleChanged() {
        Log.i(TAG, "Called onReceiveLocaleChanged. displayStatus = " + displayStatus + ", windowType = " + windowType);
        switch (displayStatus) {
            case DISPLAYING:
                switch (windowType) {
                    case ParamDefinition.REQ_LIMIT_KIND_ECO_WINDOW:
                        displayLimitCountWindow();
                        break;
                    case ParamDefinition.REQ_LIMIT_KIND_WATING_WINDOW:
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

    public void onReceiveSuppressAsk() {
        actionCtlShutdown();
    }

    /**
     * Only sends the request to clear the screen on the server side. The window itself stays until
     * a removal path runs.
     */
    public void onReceiveLogoutResult() {
        readyToRemoveWindow();
    }

    public void onReceivePriorityAppStart(int timing) {
        requestDisplayEcoWindow(timing);
    }

    /**
     * The suppressed flag is set after removeWindow because removeWindow clears it. windowType is
     * kept so that a later cancel can bring back the same window.
     */
    public void onReceiveOwnerForceTransition() {
        if(displayStatus == DisplayStatus.DISPLAYING) {
            removeWindow();
            WeeklyClearApplicatoin.setSuppressingDisplay(true);
            sendOverlayUnregister();
        }
    }

    /**
     * Acts only if an earlier transition or resource update marked the display suppressed. It
     * clears the flag and asks again for the kept kind, which from NOT_DISPLAYED sends a new
     * register broadcast.
     */
    public void onReceiveCancelOwnerForceTransition() {
        if(WeeklyClearApplicatoin.isSuppressingDisplay()) {
            WeeklyClearApplicatoin.setSuppressingDisplay(false);
            switch (windowType) {
                case ParamDefinition.REQ_LIMIT_KIND_ECO_WINDOW:
                    readyToDisplayWindow();
                    break;
                case ParamDefinition.REQ_LIMIT_KIND_WATING_WINDOW:
                    readyToDisplayWindow();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the system offline detail mode shuts the screen down. Other modes are ignored.
     */
    public void onReceiveAppliOffLineResult(int modeDetali) {
        if( modeDetali == ParamDefinition.MODE_DETAIL_APLI_OFFLINE_SYS ){
            actionCtlShutdown();
        }
    }

    /**
     * Full reset: removes the view, clears both force-transition flags and both kinds, then
     * unregisters the overlay.
     */
    private void actionCtlShutdown(){
        Log.d(TAG,"onRcvCtlShutdown");
        removeWindow();
        WeeklyClearApplicatoin.setSuppressingDisplay(false);
        WeeklyClearApplicatoin.setForceTrransitionMode(false);
        windowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
        preWindowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
        sendOverlayUnregister();
    }

    /**
     * From NOT_DISPLAYED it requests registration, and the view appears on onReceiveOverlayShow.
     * When DISPLAYING it redraws at once. In READY_TO_DISPLAY it waits for the pending show.
     */
    private void readyToDisplayWindow() {
        Log.i(TAG, "Called readyToDisplayWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        switch (displayStatus) {
            case NOT_DISPLAYED:
                displayStatus = DisplayStatus.READY_TO_DISPLAY;
                Intent intent = new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_REGISTER);
                intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID, ParamDefinition.OVERLAY_LIMIT_ID);
                intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_DISPLAY_LEVEL, ParamDefinition.OVERLAY_LIMIT_DISPLAY_LEVEL);
                // Ordered broadcast with AnnounceReceiver as the final result receiver and
                // RESULT_OK as the initial result code.
                context.sendOrderedBroadcast(intent, null, new AnnounceReceiver(), null, Activity.RESULT_OK, null, null);
                break;
            case DISPLAYING:
                switch (windowType) {
                    case ParamDefinition.REQ_LIMIT_KIND_ECO_WINDOW:
                        displayLimitCountWindow();
                        break;
                    case ParamDefinition.REQ_LIMIT_KIND_WATING_WINDOW:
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
     * Waiting dialog: a centred, wrap-height, non-focusable TYPE_SYSTEM_ERROR window. It drops the
     * string listener because the dialog uses only a fixed string resource.
     */
    @SuppressLint("InflateParams")
    private void displayWaitingWindow() {
        Log.i(TAG, "Called displayWaitingWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        displayStatus = DisplayStatus.DISPLAYING;
        StringIdConverter.getInstance().removeListener(mIStringIdConvertListener);
        // Remembers the outgoing view, which may be the limit window, so it can be removed after
        // the new one is added.
        if (currentView != null) previousView = currentView;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        rootWaiting = (ViewGroup)inflater.inflate(R.layout.dialog_common, null);
        currentView = rootWaiting;
        ((TextView) rootWaiting.findViewById(R.id.main_message)).setText(context.getString(R.string.announce_limit_waiting));
        // INVISIBLE rather than GONE hides the right button but keeps its space in the layout.
        rootWaiting.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        windowManager.addView(rootWaiting, layoutParams);
        // Removing the old view only after addView means no moment passes without an overlay on
        // screen.
        if(previousView != null) {
            windowManager.removeView(previousView);
            previousView = null;
        }
    }
    /**
     * Withdraws this overlay's registration, sending the id and display level like the register
     * broadcast.
     */
    private void sendOverlayUnregister() {
        Intent intent = new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_UNREGISTER);
        intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID, ParamDefinition.OVERLAY_LIMIT_ID);
        intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_DISPLAY_LEVEL, ParamDefinition.OVERLAY_LIMIT_DISPLAY_LEVEL);
        context.sendOrderedBroadcast(intent, null, new AnnounceReceiver(), null, Activity.RESULT_OK, null, null);
    }

    /**
     * Builds a fresh full-screen TYPE_SYSTEM_ALERT window on each call. It is redrawn on resource,
     * locale and string-converter events, and every redraw stops the force-close timer.
     */
    @SuppressLint("SetTextI18n")
    private void displayLimitCountWindow() {
        Log.i(TAG, "Called displayLimitCountWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        displayStatus = DisplayStatus.DISPLAYING;
        if (currentView != null) previousView = currentView;

        StringIdConverter.getInstance().addListener(mIStringIdConvertListener);

        // The flags are replaced by FLAG_FORCE_NOT_FULLSCREEN alone, so unlike the waiting dialog
        // this window can take focus and its close button receives touches.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP|Gravity.FILL_HORIZONTAL;
        rootLimit = (ViewGroup) inflater.inflate(R.layout.limit_info_view, null);
        currentView = rootLimit;
        // Same pattern as the waiting dialog: the new view is added first and the previous view is
        // removed afterwards.
        windowManager.addView(rootLimit, layoutParams);
        if(previousView != null) {
            windowManager.removeView(previousView);
            previousView = null;
        }

        TextView value_user_name = (TextView) rootLimit.findViewById(R.id.value_user_name);
        TextView value_count = (TextView) rootLimit.findViewById(R.id.value_count);
        TextView value_count_max = (TextView) rootLimit.findViewById(R.id.value_count_max);
        TextView value_cpy_color_large = (TextView) rootLimit.findViewById(R.id.value_copy_color_large);
        TextView value_cpy_color_small = (TextView) rootLimit.findViewById(R.id.value_copy_color_small);
        TextView value_cpy_mono_large = (TextView) rootLimit.findViewById(R.id.value_copy_mono_large);
        TextView value_cpy_mono_small = (TextView) rootLimit.findViewById(R.id.value_copy_mono_small);
        TextView value_prn_color_large = (TextView) rootLimit.findViewById(R.id.value_prt_color_large);
        TextView value_prn_color_small = (TextView) rootLimit.findViewById(R.id.value_prt_color_small);
        TextView value_prn_mono_large = (TextView) rootLimit.findViewById(R.id.value_prt_mono_large);
        TextView value_prn_mono_small = (TextView) rootLimit.findViewById(R.id.value_prt_mono_small);
        // A count of -1 hides its row. Other values are shown as numbers.
        int limit_count_cpy_color_large = limitInfo.getCpyColorL();
        int limit_count_cpy_color_small = limitInfo.getCpyColorS();
        int limit_count_cpy_mono_large = limitInfo.getCpyMonoL();
        int limit_count_cpy_mono_small = limitInfo.getCpyMonoS();
        int limit_count_prn_color_large = limitInfo.getPrnColorL();
        int limit_count_prn_color_small = limitInfo.getPrnColorS();
        int limit_count_prn_mono_large = limitInfo.getPrnMonoL();
        int limit_count_prn_mono_small = limitInfo.getPrnMonoS();
        int limit_count_color_large_lang_id = limitInfo.getColorLargeLangID();
        int limit_count_color_small_lang_id = limitInfo.getColorSmallLangID();
        int limit_count_mono_large_lang_id = limitInfo.getMonoLargeLangID();
        int limit_count_mono_small_lang_id = limitInfo.getMonoSmallLangID();

        Log.i(TAG, "limit_count_cpy_color_large = " + limit_count_cpy_color_large
                + ", limit_count_cpy_color_small" + limit_count_cpy_color_small
                + ", limit_count_cpy_mono_large" + limit_count_cpy_mono_large
                + ", limit_count_cpy_mono_small" + limit_count_cpy_mono_small
                + ", limit_count_prn_color_large" + limit_count_prn_color_large
                + ", limit_count_prn_color_small" + limit_count_prn_color_small
                + ", limit_count_prn_mono_large" + limit_count_prn_mono_large
                + ", limit_count_prn_mono_small" + limit_count_prn_mono_small
                + ", limit_count_color_large_lang_id" + limit_count_color_large_lang_id
                + ", limit_count_color_small_lang_id" + limit_count_color_small_lang_id
                + ", limit_count_mono_large_lang_id" + limit_count_mono_large_lang_id
                + ", limit_count_mono_small_lang_id" + limit_count_mono_small_lang_id
        );
        // copy, prt は全て-1の場合非表示
        if( ( limit_count_cpy_color_large   == -1 &&
                limit_count_cpy_color_small   == -1 &&
                limit_count_cpy_mono_large    == -1 &&
                limit_count_cpy_mono_small    == -1 )){
            LinearLayout ll_copy = (LinearLayout) rootLimit.findViewById(R.id.ll_copy);
            ll_copy.setVisibility(View.GONE);
        }
        // Print section counterpart of the copy rule above: all four print counts at -1 hide the
        // whole print block.
        if((limit_count_prn_color_large  == -1 &&
                limit_count_prn_color_small  == -1 &&
                limit_count_prn_mono_large   == -1 &&
                limit_count_prn_mono_small   == -1 )){
            LinearLayout ll_prt = (LinearLayout) rootLimit.findViewById(R.id.ll_prt);
            ll_prt.setVisibility(View.GONE);
        }
        // Example: the copy counts are 5, -1, -1, -1. The copy block stays visible, and only the
        // color-large row remains in it.
        if( limit_count_cpy_color_large   == -1 ){
            LinearLayout ll_copy_color_large = (LinearLayout) rootLimit.findViewById(R.id.ll_copy_color_large);
            ll_copy_color_large.setVisibility(View.GONE);
        }
        if( limit_count_cpy_color_small   == -1 ){
            LinearLayout ll_copy_color_small = (LinearLayout) rootLimit.findViewById(R.id.ll_copy_color_small);
            ll_copy_color_small.setVisibility(View.GONE);
        }
        if( limit_count_cpy_mono_large    == -1 ){
            LinearLayout ll_copy_mono_large = (LinearLayout) rootLimit.findViewById(R.id.ll_copy_mono_large);
            ll_copy_mono_large.setVisibility(View.GONE);
        }
        if( limit_count_cpy_mono_small    == -1 ){
            LinearLayout ll_copy_mono_small = (LinearLayout) rootLimit.findViewById(R.id.ll_copy_mono_small);
            ll_copy_mono_small.setVisibility(View.GONE);
        }
        if(limit_count_prn_color_large == -1){
            LinearLayout ll_prt_color_large = (LinearLayout) rootLimit.findViewById(R.id.ll_prt_color_large);
            ll_prt_color_large.setVisibility(View.GONE);
        }
        if(limit_count_prn_color_small == -1){
            LinearLayout ll_prt_color_small = (LinearLayout) rootLimit.findViewById(R.id.ll_prt_color_small);
            ll_prt_color_small.setVisibility(View.GONE);
        }
        if(limit_count_prn_mono_large == -1){
            LinearLayout ll_prt_mono_large = (LinearLayout) rootLimit.findViewById(R.id.ll_prt_mono_large);
            ll_prt_mono_large.setVisibility(View.GONE);
        }
        if(limit_count_prn_mono_small == -1){
            LinearLayout ll_prt_mono_small = (LinearLayout) rootLimit.findViewById(R.id.ll_prt_mono_small);
            ll_prt_mono_small.setVisibility(View.GONE);
        }
        // Only the color-large language ID chooses the label source. When it is 0 all labels stay
        // fixed, and any nonzero value uses converted strings for all four sizes.
        if( limit_count_color_large_lang_id == 0 ){
            setFixedPaperSizeText();
        }else{
            setLangIDPaperSizeText();
        }

        value_user_name.setText(limitInfo.getUserName());
        // Both values pass through an int cast. Example: in-use 12 and upper 50 show as "12" and "
        // / 50".
        value_count.setText(""+(int)limitInfo.getInUse());
        value_count_max.setText(" / "+(int)limitInfo.getUpper());
        // Counts of -1 are written too, but their rows are already GONE.
        value_cpy_color_large.setText(""+limit_count_cpy_color_large);
        value_cpy_color_small.setText(""+limit_count_cpy_color_small);
        value_cpy_mono_large.setText(""+limit_count_cpy_mono_large);
        value_cpy_mono_small.setText(""+limit_count_cpy_mono_small);
        value_prn_color_large.setText(""+limit_count_prn_color_large);
        value_prn_color_small.setText(""+limit_count_prn_color_small);
        value_prn_mono_large.setText(""+limit_count_prn_mono_large);
        value_prn_mono_small.setText(""+limit_count_prn_mono_small);
        ImageButton bt_close = (ImageButton)rootLimit.findViewById(R.id.bt_close);
        // Clicking close asks the server to clear the display and arms the fallback timer. The
        // window is not removed here.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Clicked Close button");
                SoundGenerator.soundInput();
                readyToRemoveWindow();
                forceCloseTimer.start();
            }
        };
        bt_close.setOnClickListener(clickListener);
        // Cancels any force-close pending from an earlier close click. Example: after close is
        // clicked, a string update within 5 s redraws the window and stops the timer, so the
        // window stays.
        forceCloseTimer.stop();
    }

    /**
     * When a large count is shown but its small counterpart is -1, the large row is relabelled
     * with a no-size string because it is the only size left. Example: copy color large 10 and
     * small -1 give tv_copy_color_large the color no-size text.
     */
    private void setFixedPaperSizeText(){
        Log.i(TAG,":::debug::: setFixedPaperSizeText");
        int limit_count_cpy_color_large = limitInfo.getCpyColorL();
        int limit_count_cpy_color_small = limitInfo.getCpyColorS();
        int limit_count_cpy_mono_large = limitInfo.getCpyMonoL();
        int limit_count_cpy_mono_small = limitInfo.getCpyMonoS();
        int limit_count_prn_color_large = limitInfo.getPrnColorL();
        int limit_count_prn_color_small = limitInfo.getPrnColorS();
        int limit_count_prn_mono_large = limitInfo.getPrnMonoL();
        int limit_count_prn_mono_small = limitInfo.getPrnMonoS();
        if( limit_count_cpy_color_large != -1 ) {
            if( limit_count_cpy_color_small == -1 ) {
                TextView tv_copy_color_large = (TextView) rootLimit.findViewById(R.id.tv_copy_color_large);
                tv_copy_color_large.setText(R.string.announce_limit_color_no_size);
            }
        }
        if(limit_count_cpy_mono_large != -1) {
            if( limit_count_cpy_mono_small == -1){
                TextView tv_copy_mono_large = (TextView) rootLimit.findViewById(R.id.tv_copy_mono_large);
                tv_copy_mono_large.setText(R.string.announce_limit_mono_no_size);
            }
        }
        if(limit_count_prn_color_large != -1) {
            if( limit_count_prn_color_small == -1){
                TextView tv_prt_color_large = (TextView) rootLimit.findViewById(R.id.tv_prt_color_large);
                tv_prt_color_large.setText(R.string.announce_limit_color_no_size);
            }
        }
        if( limit_count_prn_mono_large != -1) {
            if(limit_count_prn_mono_small == -1){
                TextView tv_prt_mono_large = (TextView) rootLimit.findViewById(R.id.tv_prt_mono_large);
                tv_prt_mono_large.setText(R.string.announce_limit_mono_no_size);
            }
        }
    }

    /**
     * Each converted string labels both the copy and the print row of its size. A null result
     * leaves the layout's default label; if the converter later reports the string through
     * mIStringIdConvertListener, the rebuilt window asks again.
     */
    private void setLangIDPaperSizeText(){
        Log.i(TAG,":::debug::: setLangIDPaperSizeText");
        String colorLargeText = StringIdConverter.getInstance().convertId2String(context, limitInfo.getColorLargeLangID());
        if( colorLargeText != null ) {
            TextView tv_copy_color_large = (TextView) rootLimit.findViewById(R.id.tv_copy_color_large);
            tv_copy_color_large.setText(colorLargeText);
            TextView tv_prt_color_large = (TextView) rootLimit.findViewById(R.id.tv_prt_color_large);
            tv_prt_color_large.setText(colorLargeText);
        }
        String colorSmallText = StringIdConverter.getInstance().convertId2String(context, limitInfo.getColorSmallLangID());
        if( colorSmallText != null ) {
            TextView tv_copy_color_small = (TextView) rootLimit.findViewById(R.id.tv_copy_color_small);
            tv_copy_color_small.setText(colorSmallText);
            TextView tv_prt_color_small = (TextView) rootLimit.findViewById(R.id.tv_prt_color_small);
            tv_prt_color_small.setText(colorSmallText);
        }
        String monoLargeText = StringIdConverter.getInstance().convertId2String(context, limitInfo.getMonoLargeLangID());
        if( monoLargeText != null ){
            TextView tv_copy_mono_large = (TextView) rootLimit.findViewById(R.id.tv_copy_mono_large);
            tv_copy_mono_large.setText(monoLargeText);
            TextView tv_prt_mono_large = (TextView) rootLimit.findViewById(R.id.tv_prt_mono_large);
            tv_prt_mono_large.setText(monoLargeText);
        }
        String monoSmallText = StringIdConverter.getInstance().convertId2String(context, limitInfo.getMonoSmallLangID());
        if( monoSmallText != null ){
            TextView tv_copy_mono_small = (TextView) rootLimit.findViewById(R.id.tv_copy_mono_small);
            tv_copy_mono_small.setText(monoSmallText);
            TextView tv_prt_mono_small = (TextView) rootLimit.findViewById(R.id.tv_prt_mono_small);
            tv_prt_mono_small.setText(monoSmallText);
        }
    }

    /**
     * Runs the CatsClient call on a new thread to keep network I/O off the caller's thread. An
     * IOException is only logged, and the window is not touched here.
     */
    private void readyToRemoveWindow() {
        Log.i(TAG, "Called readyToRemoveWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatsClient cc = new CatsClient();
                    cc.setLimitCountScreenDisplay(0);
                } catch (IOException e) {
                    Log.e(TAG, "Failed setLimitCountScreenDisplay");
                }
            }
        });
        thread.start();
    }

    /**
     * Can be called in any state. Outside DISPLAYING it only drops the listener, clears the
     * suppressed flag and resets the state fields.
     */
    private void removeWindow() {
        Log.i(TAG, "Called removeWindow. displayStatus = " + displayStatus + ", windowType = " + windowType);
        StringIdConverter.getInstance().removeListener(mIStringIdConvertListener);
        WeeklyClearApplicatoin.setSuppressingDisplay(false);
        switch (displayStatus) {
            case DISPLAYING:
                if (currentView != null) {
                    windowManager.removeView(currentView);
                    currentView = null;
                    // Removing the view also cancels any pending force-close, so the timer cannot
                    // act on a window that is already gone.
                    forceCloseTimer.stop();
                }
                break;
            default:
                break;
        }
        displayStatus = DisplayStatus.NOT_DISPLAYED;
        is_paper_reduction_detail_now_open = false;
        is_paper_reduction_detail_pre_open = false;
    }

    /**
     * Sends the information-screen request with kind DISPLAY_ECO and the caller's timing on a new
     * thread. Failures are only logged.
     */
    private void requestDisplayEcoWindow(final int timing) {
        final int DISPLAY_ECO = 1;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"requestDisplayEcoWindow timing = " + timing);
                try {
                    CatsClient cc = new CatsClient();
                    cc.setInformationScreenDisplayReq(DISPLAY_ECO, timing);
                }catch(IOException e) {
                    Log.e(TAG, "Failed setInformationScreenDisplayReq");
                }
            }
        });
        thread.start();
    }

    /**
     * The running flag guards the runnable posted to handler. stop clears it, so a task already
     * posted after the timer fired returns without closing anything.
     */
    private class ForceCloseTimer {
        private static final int TIMEOUT = 5000; //5sec
        private Timer timer;
        private boolean running = false;
        private Object lock = new Object();

        /**
         * Cancels any earlier timer, so only one task is pending. A second click restarts the full
         * 5 seconds.
         */
        public void start() {
            synchronized (this) {
                running = true;
                if(timer != null) {
                    timer.cancel();
                }
                // Timer(true) runs on a daemon thread, which does not keep the process alive.
                timer = new Timer(true);
                timer.schedule(new ForceCloseTimerTask(), TIMEOUT);
            }
        }

        /**
         * Clears the flag and cancels the timer. With no timer it only clears the flag.
         */
        public void stop() {
            synchronized (lock) {
                running = false;
                if(timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }

        private boolean isRunning() {
            synchronized (lock) {
                return running;
            }
        }

        private void setRunning(boolean running) {
            synchronized (lock) {
                this.running = running;
            }
        }

        /**
         * Fires once on the timer thread after TIMEOUT milliseconds. It only posts work to
         * handler.
         */
        private class ForceCloseTimerTask extends TimerTask {
            @Override
            public void run() {
                // The window is closed on the main thread, which owns it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Catches a stop that ran between the timer firing and this runnable
                        // running.
                        if(!isRunning())
                            return;
                        // removeWindow calls stop, which takes this same lock again. Java monitors
                        // are reentrant, so the nested lock does not block. Afterwards both kinds
                        // are reset and the overlay is unregistered, as a hidden-kind update would
                        // do.
                        synchronized (lock) {
                            removeWindow();
                            windowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
                            preWindowType = ParamDefinition.REQ_LIMIT_KIND_NOT_DISPLAYED;
                            sendOverlayUnregister();
                            running = false;
                        }
                    }
                });
            }
        }
    }
}
