/*
 * Shows a full-screen code-entry overlay in system-alert windows and runs its lifecycle from
 * display-transition events. Open and close requests from onStartCommand, the home-refresh path
 * and the result receiver go through DispTransContext, which reports back through
 * weeklyClearServiceListener; the callbacks then add or remove the windows, register or unregister
 * mReceiver and report the display state through mCatsClient on a background HandlerThread. The
 * entered code is broadcast, and the answer returns to mReceiver, which either closes the overlay
 * and clears the code or shows the failure panel. mDispState, guarded by mDispStateLock, holds
 * CLOSE, SHOW_WAITING or SHOW and gates most handlers. The listener also relays user-tool,
 * language-window, home-shift and function-key requests as broadcasts.
 */
package jp.co.velralio.advop.announce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.announce.weekly.disptrans.DispTransActionListener;
import jp.co.velralio.advop.announce.weekly.disptrans.DispTransContext;
import jp.co.velralio.advop.announce.weekly.disptrans.OpenState;
import jp.co.velralio.advop.announce.weekly.disptrans.ParameterDefinition;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearSettingService;
import jp.co.velralio.advop.cats.CatsClient;

/**
 * onCreate must run before any show request, because it sets win_manager and catsThreadHandler,
 * which the show, close and notify paths use; onDestroy removes the listener that onCreate added.
 */
public class WeeklyClearService extends AnnounceServiceAdapter
{
    private final String TAG = "Announce:"+WeeklyClearService.class.getSimpleName();
    private WindowManager win_manager;
    /**
     * Set back to 0 each time the done button is pressed; the match answer reaches
     * rcvWeeklyClearResult as a boolean parameter of the same name.
     */
    private int weekly_clear_result = 0;
    /**
     * Root of the input window; showWeeklyClearDialog inflates it again on every call, so a held
     * reference can point at a window that has already been replaced.
     */
    private ViewGroup weekly_clear_code_input;
    /**
     * Progress panel, added as a child of weekly_clear_code_input while a code is being checked
     * and removed when a failed answer arrives.
     */
    private ViewGroup weekly_clear_doing;
    /**
     * Failure panel, added as a child of weekly_clear_code_input on a failed match and removed by
     * its OK button.
     */
    private ViewGroup weekly_clear_failed;
    /**
     * Separate window added behind weekly_clear_code_input and sized to the whole display.
     */
    private ViewGroup mBackgroundWindowView;
    /**
     * Single background thread for mCatsClient calls, so their connect and read timeouts, together
     * up to 21 seconds, never block the caller; tasks run one at a time in the order they were
     * posted.
     */
    private HandlerThread catsThread;
    private Handler catsThreadHandler;
    private Context context;
    private final String DISP_ANNOUNCE = "jp.co.rioch.advop.announce.DISP_ANNOUNCE";
    private static final String MATCH_WEEKLY_CLEAR_CODE_REQ = "jp.co.velralio.advop.annouence.MATCH_WEEKLY_CLEAR_CODE_REQ";
    private static final String MATCH_WEEKLY_CLEAR_CODE_REQ_ANS = "jp.co.velralio.advop.annouence.MATCH_WEEKLY_CLEAR_CODE_REQ_ANS";
    private static final String KEY_CODE = "code";
    private static final String KEY_RESULT = "result";
    private static final String LOGIN_SCREEN_ALWAYS_DISP = "jp.co.velralio.advop.auth.LOGIN_SCREEN_ALWAYS_DISP";
    private static final String MODE = "mode";
    private static final String SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
    /**
     * CLOSE moves to SHOW_WAITING on the first open request, then to SHOW in
     * callbackShowWeeklyClear, or back to CLOSE when the wait timer ends without a pending view
     * request.
     */
    enum DispState {CLOSE,SHOW_WAITING,SHOW};
    private DispState mDispState = DispState.CLOSE;
    private Object mDispStateLock = new Object();
    /**
     * Last open wish recorded while in SHOW_WAITING; it is read once, when the
     * INITIAL_INFO_WAIT_TIMER delay expires.
     */
    private boolean latestViewRequest = false;

    private static final String OPEN_SELECT_WINDOW = "jp.co.velralio.advop.langswitcher.OPEN_SELECT_WINDOW";
    static final String KIND = "kind";
    static final String	WEEKLY_CLEAR = "weekly_clear";
    static final String SHOW = "show";
    public static final String WEEKLY_CLOSE = "weekly_close";
    /**
     * Display-state values passed to putWeeklyClearCodeDispState.
     */
    private static final int OPEN_WEEKLY_CLEAR = 1;
    private static final int CLOSE_WEEKLY_CLEAR = 0;
    public static final int CONNECT_TIMEOUT = 1000; // ms
    public static final int READ_TIMEOUT = 20 * 1000; //ms
    public static final int VALUE_USER_TOOL_RESULT_OK = 1;
    /**
     * Time to collect repeated open requests before deciding once whether to show.
     */
    private static final int INITIAL_INFO_WAIT_TIMER = 500; //ms

    public static final String KEY_FAIL_REASON = "FAIL_REASON";
    public static final String KEY_STATE = "STATE";
    public static final int STATE_POWER_MODE_HEATER_OFF = 0;
    public static final int STATE_POWER_MODE_STBY = 1;
    public static final String CONTROLLER_STATE_REQUEST = "jp.co.velralio.advop.monitorservice.CONTROLLER_STATE_REQUEST";
    public static final String KEY_REQUEST_APPLI_NAME = "REQUEST_APPLI_NAME";
    public static final String KEY_USER_TOOL_RESULT = "result";
    public static final String KEY_PACKAGE = "package";
    public static final String LEGACY_SERVICE_PACKAGE = "jp.co.velralio.advop.legacy";
    public static final String LEGACY_SERVICE_CLASS = "jp.co.velralio.advop.legacy.act.LCDActivity";
    public static final String ACTION_USER_TOOL = "jp.co.velralio.advop.legacy.USER_TOOL";
    public static final String ACTOIN_CLOSE_USER_TOOL = "jp.co.velralio.advop.legacy.CLOSE_USER_TOOL";
    public static final String ACTION_START_ACTIVITY = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
    public static final String START_APP_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";
    public static final String KEY_HOME_INFO = "jp.co.velralio.advop.legacy.KEY_HOME_INFO";
    public static final String INTENT_EXTRA_KEY_EVENT = "event";
    public static final String INTENT_EXTRA_VALUE_UP = "up";
    public static final String INTENT_EXTRA_VALUE_DOWN = "down";
    private static final String ACTION_REQUEST_INVALIDATE_FUNCTION_KEY = "com.android.launcher.action.REQUEST_INVALIDATE_FUNCTION_KEY";
    /// <MFM Service用Intent> ///
    private static final String SET_GW_HOME_SHIFT_ENABLE = "jp.co.velralio.advop.legacyappmanager.action.SET_GW_HOME_SHIFT_ENABLE";
    private static final String KEY_SET_GW_HOME_SHIFT_ENABLE = "value";

    /**
     * Built once with the timeouts above and shared by the display-state and clear-code calls,
     * which all run on catsThread.
     */
    private final CatsClient mCatsClient = new CatsClient(CONNECT_TIMEOUT, READ_TIMEOUT);

    /**
     * Registered only on the change into SHOW in callbackShowWeeklyClear and unregistered on
     * close, so it handles only the three actions in that filter and only while the overlay is up.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "mReceiver:onReceive:action : " + intent.getAction());
            if (intent.getAction().equals(KEY_HOME_INFO))
            {
                // Only the key-down event counts, and only while SHOW holds; an up event or any
                // other state is ignored.
                if (INTENT_EXTRA_VALUE_DOWN.equals(
                        intent.getStringExtra(INTENT_EXTRA_KEY_EVENT)))
                {
                    /// <AnnounceServiceの表示状態チェック> ///
                    synchronized (mDispStateLock) {
                        // The state check runs under the lock, but the lock is released before
                        // pushedHomeKey and requestCtlState run.
                        if (!DispState.SHOW.equals(mDispState))
                        {
                            return;
                        }
                    }
                    /// </AnnounceServiceの表示状態チェック> ///

                    DispTransContext.getInstance(context.getApplicationContext()).pushedHomeKey();
                    // Asks the controller for the standby power mode; the outcome is only logged.
                    requestCtlState();
                }
            }
            else if (intent.getAction().equals(SUPPRESS_ASK))
            {
                receiveSuppressAsk();
            }
            else if (intent.getAction().equals(MATCH_WEEKLY_CLEAR_CODE_REQ_ANS))
            {
                // A missing result key reads as false, so it is handled as a failed match.
                boolean result = intent.getExtras().getBoolean(KEY_RESULT);
                rcvWeeklyClearResult(result);
            }
        }
    };

    /**
     * Keeps the given Context for window, receiver and broadcast calls; no system objects are
     * fetched until onCreate.
     */
    WeeklyClearService(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate()
    {
        Log.i("onCreate", "weekly_clear_code_input");
        // Window manager used for both overlay windows; the code works as long as it was set
        // before the first showWeeklyClearDialog.
        win_manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The thread is named after the runtime class and must be started before getLooper can
        // return its looper for the handler.
        catsThread = new HandlerThread(this.getClass().getSimpleName());
        catsThread.start();
        catsThreadHandler = new Handler(catsThread.getLooper());

        // From here on, DispTransContext actions reach weeklyClearServiceListener; onDestroy
        // removes the listener again.
        DispTransContext.getInstance(context).addDispTransActionListener(weeklyClearServiceListener);
    }

    /**
     * Only asks DispTransContext for the open transition; the windows are built in
     * callbackShowWeeklyClear when the listener receives ACTION_SHOW_WEEKLY.
     */
    void showWeeklyClear(){
        DispTransContext.getInstance(context.getApplicationContext()).showWeeklyClear();
    }
    
    /**
     * Only asks DispTransContext for the close transition; the windows are removed in
     * callbackCloseWeeklyClear when the listener receives ACTION_CLOSE_WEEKLY.
     */
    void closeWeeklyClear(){
        DispTransContext.getInstance(context.getApplicationContext()).closeWeeklyClear();
    }
    
    /**
     * Sleeps wait ms first, then sets SHOW. Registration, window creation, the login broadcast and
     * the open report happen only on a change into SHOW, so a second show request while shown adds
     * no second window and no second receiver registration.
     */
    private void callbackShowWeeklyClear( int wait ){
        Log.d( TAG, "callbackShowWeeklyClear" );
        waitBeforeViewAction( wait );
        synchronized (mDispStateLock) {
            DispState tmpState = mDispState;
            mDispState = DispState.SHOW;
            if( !DispState.SHOW.equals(tmpState) ){
                IntentFilter filter = new IntentFilter();
                filter.addAction(KEY_HOME_INFO);
                filter.addAction(SUPPRESS_ASK);
                filter.addAction(MATCH_WEEKLY_CLEAR_CODE_REQ_ANS);
                // Registered before the windows exist, so no code-match answer or home-key event
                // is missed once the user can act.
                context.registerReceiver(mReceiver, filter);
                showWeeklyClearDialog();

                //・ログイン画面常時表示要求
                Intent login_disp_intent = new Intent();
                login_disp_intent.setAction(LOGIN_SCREEN_ALWAYS_DISP);
                login_disp_intent.putExtra(MODE, true);
                // MODE true while the overlay is up; callbackCloseWeeklyClear sends false on
                // close.
                context.sendBroadcast(login_disp_intent);

                notifyDisplayStateToCats( OPEN_WEEKLY_CLEAR );
            }
        }
    }
    
    /**
     * Sets CLOSE in every case, but removes windows, unregisters the receiver and sends the
     * broadcasts only when the previous state was SHOW; from SHOW_WAITING it only changes the
     * state.
     */
    private void callbackCloseWeeklyClear( int wait ){
        Log.d( TAG, "callbackCloseWeeklyClear" );
        waitBeforeViewAction( wait );
        synchronized (mDispStateLock) {
            DispState tmpState = mDispState;
            mDispState = DispState.CLOSE;
            if( DispState.SHOW.equals(tmpState) ){
                Intent login_disp_intent = new Intent();
                login_disp_intent.setAction(LOGIN_SCREEN_ALWAYS_DISP);
                login_disp_intent.putExtra(MODE, false);
                context.sendBroadcast(login_disp_intent);
                try {
                    // An IllegalArgumentException from removeView, as for a view that is not
                    // attached, is printed and ignored so the rest of the close continues.
                    if(mBackgroundWindowView!=null){
                        win_manager.removeView(mBackgroundWindowView);
                        Log.d(TAG+":callbackCloseWeeklyClear", "mBackgroundWindowView remove view");
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                try {
                    win_manager.removeView(weekly_clear_code_input); 
                    context.unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                /// <MFMにするようにIntentを送信> ///
                sendGwHomeShiftEnable();
            }
        }
    }

    /**
     * Blocks the calling thread for wait ms before the view change; values above 2000 throw at
     * once, and a negative value makes Thread.sleep throw. For example, 500 sleeps half a second
     * and 2001 throws before sleeping. An interrupt ends the wait early and the change still
     * happens.
     */
    private void waitBeforeViewAction(int wait){
        if( wait > 2000 ){
            throw new IllegalArgumentException("wait:" + wait);
        }
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Extra key for the flag in sendInvalidateFunctionKey.
     */
    private static final String KEY_INVALIDATION = "invalidation";
    /**
     * Posted to catsThreadHandler, so reports reach the client in the order they were made. A
     * connection failure is logged and the report is dropped, with no retry.
     */
    private void notifyDisplayStateToCats( final int dispReq ){
        catsThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                try {
                    Log.d(TAG, "putWeeklyClearCodeDispState");
                    mCatsClient.putWeeklyClearCodeDispState(dispReq);
                } catch (IOException e) {
                    Log.e(TAG, "CatsClient failed to connect");
                }
            }
        });
    }
    
    /**
     * A SUPPRESS_ASK broadcast closes the overlay through the normal DispTransContext close path.
     */
    private void receiveSuppressAsk(){
        Log.d("receiveSuppressAsk", "receive Shutdown");
        closeWeeklyClear();
    }
    
    /**
     * Rebuilds the overlay in place, for example after a locale change, when the layouts must be
     * inflated again. It runs only in SHOW; the state and the receiver registration stay as they
     * are.
     */
    private void receiveHomeRefresh(){
        Log.i(TAG, "receiveHomeRefresh");
        
        synchronized (mDispStateLock) {
            if( !DispState.SHOW.equals(mDispState) ){
                Log.i(TAG, "receiveHomeRefresh:non processing");
                return ;
            }
        }
        
            // Saved before showWeeklyClearDialog overwrites the fields, so the old windows can
            // still be removed afterwards.
            final ViewGroup old_weekly_clear_code_input = weekly_clear_code_input;
            final ViewGroup oldBackgroundWindowView = mBackgroundWindowView;
            // Hides the soft keyboard bound to the old window's token before that window goes
            // away.
            ImageButton bt_code_done = (ImageButton)old_weekly_clear_code_input.findViewById(R.id.bt_code_done);
            if (bt_code_done != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(bt_code_done.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
            // The new windows are added on top before the old ones are removed, so the screen
            // behind is never left uncovered.
            showWeeklyClearDialog();
            Log.d("WeeklyClearService", "display!");

            
            if (old_weekly_clear_code_input != null) {
                // This Handler takes the Looper of the calling thread, which therefore must have
                // one; start sends one message that removes the old windows 1000 ms later.
                new Handler() {
                    public void start() {
                        sendMessageDelayed(obtainMessage(0), 1000); // //1000後remove
                    }

                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("WeeklyClearService", "remove");
                        try {
                            // Each old window is removed in its own try, so a failure on the input
                            // window does not keep the background window on screen.
                            win_manager.removeView(old_weekly_clear_code_input);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        try{
                            if(oldBackgroundWindowView != null){
                                win_manager.removeView(oldBackgroundWindowView);
                                Log.d(TAG+":receiveHomeRefresh", "oldBackgroundWindowView remove view");
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }
            
    }
    
    /**
     * A true result closes the overlay and then clears the stored code on catsThread; false keeps
     * the overlay open, empties the field and swaps the progress panel for the failure panel.
     */
    private void rcvWeeklyClearResult( boolean weekly_clear_result ){
        if (weekly_clear_result) {
            Log.d(TAG, "matching true");
            
            // close_weekly_clear
            Intent intentRun = new Intent(DISP_ANNOUNCE);
            intentRun.putExtra(SHOW, true);
            intentRun.putExtra(KIND, WEEKLY_CLEAR );
            // Closing goes through DispTransContext, which also unregisters mReceiver once the
            // close callback runs.
            closeWeeklyClear();
            
            // Runs after closeWeeklyClear has been requested; an IOException is logged and the
            // code stays uncleared.
            catsThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "clearWeeklyClearCode");
                        mCatsClient.clearWeeklyClearCode();
                    } catch (IOException e) {
                        Log.e(TAG, "CatsClient failed to connect");
                    }}});
        }
        else {
            Log.d(TAG, "matching false");
            
            // Tells the transition context about the failed attempt before the failure panel is
            // shown.
            DispTransContext.getInstance(context.getApplicationContext()).failedClearCode();

            SoundGenerator.sountInvalidity();

            // Empties the field so the next attempt starts blank.
            initEditBox();
            ImageButton bt_weekly_clear_failed_ok = (ImageButton) weekly_clear_failed.findViewById(R.id.bt_weekly_clear_failed_ok);
            // A new listener is set on every failure; it removes the panel, shows the first child
            // again (hidden when done was pressed) and puts focus back in the code field.
            bt_weekly_clear_failed_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundGenerator.soundInput();
                    weekly_clear_code_input.removeView(weekly_clear_failed);
                    weekly_clear_code_input.getChildAt(0).setVisibility(View.VISIBLE);
                    weekly_clear_code_input.findViewById(R.id.text_clear_code).requestFocus();
                }
            });
            // Removing first keeps the panel from being added twice, since addView throws for a
            // view that already has a parent, while removeView of a non-child does nothing.
            weekly_clear_code_input.removeView(weekly_clear_failed);
            weekly_clear_code_input.addView(weekly_clear_failed);
            
            // The progress panel is removed last, so the failure panel is not left underneath it.
            weekly_clear_code_input.removeView(weekly_clear_doing);
        }
    } 
    
    /**
     * The whole method runs under mDispStateLock; receiveHomeRefresh takes the same lock again,
     * which Java permits because monitors are reentrant.
     */
    @Override
    public void onStartCommand(Intent intent, int flags, int startId)
    {
        synchronized (mDispStateLock) {
            Log.d(TAG+":onStartCommand", "weekly_clear_code_input");
            Log.d(TAG+":onStartCommand", "Now mDispState="+mDispState );
            
            // A null intent means a restarted service with no pending request; it asks
            // AnnounceService to decide again whether to show, and the checks below all skip the
            // null.
            if(intent==null){
                Log.e(TAG+":onStartCommand", "intent is null" );
                Log.e(TAG, "RESTART_SERVICE");
                Intent req_intent = new Intent( WeeklyClearSettingService.JUDGE_AND_DISP_WEEKLY_CLEAR);
                req_intent.setClass(context.getApplicationContext(), AnnounceService.class );
                context.getApplicationContext().startService( req_intent );
            }
            
            if( intent!=null && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED) ){
                receiveHomeRefresh();
            }
            
            // DISPLAY_WEEKLY carries WEEKLY_CLOSE true for a close request; otherwise it is an
            // open request handled by the current state.
            if(intent!=null && intent.getAction().equals(WeeklyClearSettingService.DISPLAY_WEEKLY)){
                if(intent.getBooleanExtra(WEEKLY_CLOSE, false)){
                    Log.v(TAG+":onStartCommand", "receive close");
                    Intent intentRun = new Intent(DISP_ANNOUNCE);
                    intentRun.putExtra(SHOW, true);
                    intentRun.putExtra(KIND, WEEKLY_CLEAR );
                    closeWeeklyClear();
                }else{
                    Log.d(TAG+":onStartCommand", "receive open");
                    // During the wait only the recorded wish changes, so repeated opens start no
                    // second timer; for example, opens at 0 ms and 200 ms give one decision at 500
                    // ms.
                    if( DispState.SHOW_WAITING.equals(mDispState) ){
                        // This branch is reached only when WEEKLY_CLOSE read false, so the
                        // expression yields true.
                        latestViewRequest = ( intent.getBooleanExtra(WEEKLY_CLOSE, false) )?false:true;
                        Log.d(TAG+":onStart", "Set latestViewRequest="+latestViewRequest );
                    }
                    else if( DispState.CLOSE.equals(mDispState) ){
                        // The first open moves CLOSE to SHOW_WAITING and starts the single timer
                        // below.
                        mDispState = DispState.SHOW_WAITING;
                        latestViewRequest = ( intent.getBooleanExtra(WEEKLY_CLOSE, false) )?false:true;
                        Log.d(TAG+":onStart", "Set mDispState="+mDispState+", latestViewRequest="+latestViewRequest );
                        // The Handler takes the Looper of the thread running onStartCommand, and
                        // handleMessage runs there after INITIAL_INFO_WAIT_TIMER ms.
                        new Handler(){
                            public void start() {
                                sendMessageDelayed(obtainMessage(0), INITIAL_INFO_WAIT_TIMER ); 
                            }
                            @Override
                            public void handleMessage(Message msg) {
                                Log.d(TAG+":onStart:handleMessage", "latestViewRequest="+latestViewRequest );
                                // A true wish asks for the open transition and leaves SHOW_WAITING
                                // until callbackShowWeeklyClear sets SHOW; otherwise the state
                                // goes back to CLOSE and a closed report is sent.
                                if(latestViewRequest){
                                    showWeeklyClear();
                                }else{
                                    synchronized (mDispStateLock) {
                                            mDispState=DispState.CLOSE;
                                    }
                                    notifyDisplayStateToCats( CLOSE_WEEKLY_CLEAR );
                                }
                            }
                        }.start();
                    }
                    else if( DispState.SHOW.equals(mDispState) ){
                        // Already shown: the open state is reported again without touching the
                        // windows.
                        notifyDisplayStateToCats( OPEN_WEEKLY_CLEAR );
                    }
                }
            }
        }
    }
    
    /**
     * Inflates all three layouts anew and adds two TYPE_SYSTEM_ALERT windows, the background first
     * so the input window sits on top of it. The fields are overwritten, so any windows already on
     * screen must be removed by the caller, as receiveHomeRefresh does after its delay.
     */
    private void showWeeklyClearDialog(){
        Log.i(TAG, "showWeeklyClearDialog");
        
        LayoutInflater layout_inflater = LayoutInflater.from(context);

        LayoutParams params_weekly_clear = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
        params_weekly_clear.width = LayoutParams.MATCH_PARENT;
        params_weekly_clear.height = LayoutParams.MATCH_PARENT;
        params_weekly_clear.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        params_weekly_clear.format = PixelFormat.TRANSLUCENT;
        params_weekly_clear.gravity = Gravity.TOP | Gravity.LEFT;
        weekly_clear_code_input = (ViewGroup)layout_inflater.inflate(R.layout.weekly_clear_code_input, null);
        weekly_clear_doing = (ViewGroup)layout_inflater.inflate(R.layout.weekly_clear_doing, null);
        weekly_clear_failed = (ViewGroup)layout_inflater.inflate(R.layout.weekly_clear_failed, null);
        
        // The controls start disabled; the Runnable handed to UtilTimer posts to the main Looper,
        // so re-enabling after 2000 ms happens on the UI thread whatever thread the timer runs on.
        enableEditBox(false); // 表示後2秒間は入力を無効にする。
        UtilTimer keyMaskTimer = new UtilTimer(new Runnable(){
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        enableEditBox(true);
                }});
            }
        },2000,"keyMaskTimer");
        keyMaskTimer.start();
        
        LayoutParams params_background = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
        // Sized to the default display in pixels instead of MATCH_PARENT.
        params_background.width = win_manager.getDefaultDisplay().getWidth();
        params_background.height = win_manager.getDefaultDisplay().getHeight();
        params_background.flags = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        params_background.format = PixelFormat.TRANSLUCENT;
        params_background.gravity = Gravity.TOP | Gravity.LEFT;
        mBackgroundWindowView = (ViewGroup)layout_inflater.inflate(R.layout.window_background, null);
        win_manager.addView(mBackgroundWindowView, params_background);
        Log.d(TAG+":showWeeklyClearDialog", "mBackgroundWindowView add view");
        
        win_manager.addView(weekly_clear_code_input, params_weekly_clear);

        // 完了ボタン
        final ImageButton bt_code_done = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_code_done);
        // Ignored unless DispTransContext reports all keys enabled. It hides the input area, shows
        // the progress panel and broadcasts the code; the answer returns to mReceiver as
        // MATCH_WEEKLY_CLEAR_CODE_REQ_ANS. An empty field is sent as an empty string.
        bt_code_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "WeeklyClear Button onClick : isEnabled = "+DispTransContext.getInstance(context.getApplicationContext()).getIsAllKeysEnabled());
                if( !DispTransContext.getInstance(context.getApplicationContext()).getIsAllKeysEnabled() ){ // 全キー有効時のみ処理する。
                    return;
                }
                DispTransContext.getInstance(context.getApplicationContext()).pushedClearButton();
                
                SoundGenerator.soundInput();

                weekly_clear_code_input.getChildAt(0).setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                weekly_clear_result = 0;
                EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
                String clear_code = edit_clear_code.getText().toString();
                // Remove-then-add keeps a double press from adding the progress panel twice.
                weekly_clear_code_input.removeView(weekly_clear_doing);
                weekly_clear_code_input.addView(weekly_clear_doing);
               
                Log.d(TAG, "send MATCH_WEEKLY_CLEAR_CODE_REQ");
                Intent sendIntent = new Intent(MATCH_WEEKLY_CLEAR_CODE_REQ);
                sendIntent.putExtra(KEY_CODE, clear_code);
                context.sendBroadcast(sendIntent);
            }
        }); 

        // クリアボタン
        final ImageButton bt_code_clear = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_code_clear);
        // Only plays the input sound and empties the field; the all-keys check used by the done
        // button is not applied here.
        bt_code_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundGenerator.soundInput();
                initEditBox();
            }
        });
        
        EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
        
        // Returning false leaves the touch to the EditText's own handling, so the cursor and
        // keyboard still behave normally after the sound.
        edit_clear_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SoundGenerator.soundInput();
                    EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
                    if (edit_clear_code != null) {
                        edit_clear_code.setFocusable(true);
                        edit_clear_code.setFocusableInTouchMode(true);
                    }
                    break;
                }
                return false;
            }
        });
        
        // Consumes only a real Enter key event; editor actions with a null event return false and
        // keep their default handling.
        edit_clear_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                initFocus();
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        
        // Only enabled presses are handled. The first press sets the language-widget flag, starts
        // the reset timer from WeeklyClearApplicatoin and reports pushedLangBar; a press while the
        // flag is set opens the widget directly.
        ImageView bt_language = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_language);
        bt_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick bt_language : isEnabled = "+DispTransContext.getInstance(context.getApplicationContext()).getIsAllKeysEnabled());
                if( !DispTransContext.getInstance(context.getApplicationContext()).getIsAllKeysEnabled() ){ // 全キー有効時のみ処理する。
                    return;
                }
                
                if (WeeklyClearApplicatoin.isLangWidget()) {
                    DispTransContext.getInstance(context.getApplicationContext()).openLangWidget();
                } else {
                    WeeklyClearApplicatoin.setLangWidget(true);
                    WeeklyClearApplicatoin.getLangWidgetDispFlagResetTimer(context.getApplicationContext()).start();
                    
                    DispTransContext.getInstance(context.getApplicationContext()).pushedLangBar();
                }
            }
        });
    }

    /**
     * Queued display reports are dropped before the thread quits, and the field is cleared first
     * so later code sees no thread.
     */
    @Override
    public void onDestroy(){
        Log.i("WeeklyClearService", "onDestroy");
        catsThreadHandler.removeCallbacksAndMessages(null);
        if((catsThread != null)) {
            HandlerThread moribund = catsThread;
            catsThread = null;
            moribund.quit();
        }
        
        DispTransContext.getInstance(context).removeDispTransActionListener(weeklyClearServiceListener);
    }

    /**
     * Maps each DispTransContext action code in msg.what to one method; for show and close,
     * msg.arg1 carries the wait in ms passed to waitBeforeViewAction. Unknown codes are ignored.
     */
    DispTransActionListener weeklyClearServiceListener = new DispTransActionListener(){

        @Override
        public void action(Message msg) {
            Log.d(TAG, "weeklyClearServiceListener: action = " + msg.what);
            
            switch(msg.what){
            case ParameterDefinition.ACTION_SHOW_WEEKLY: // open
                callbackShowWeeklyClear(msg.arg1);
                break;
                
            case ParameterDefinition.ACTION_CLOSE_WEEKLY: // close
                callbackCloseWeeklyClear(msg.arg1);
                break;
                
            case ParameterDefinition.ACTION_NOTIFY_SCS_OF_CLOSE_WEEKLY:
                notifyDisplayStateToCats(CLOSE_WEEKLY_CLEAR);
                break;

            case ParameterDefinition.ACTION_RECEIVE_HOME_REFRESH:
                receiveHomeRefresh();
                break;

            case ParameterDefinition.ACTION_REQUEST_UP_OPEN:
                showUserTool();
                break;

            case ParameterDefinition.ACTION_REQUEST_UP_CLOSE:
                closeUserTool();
                break;

            case ParameterDefinition.ACTION_REQUEST_LANG_WIDGET_OPEN:
                Intent intent = new Intent();
                intent.setAction( OPEN_SELECT_WINDOW );
                context.getApplicationContext().sendBroadcast( intent );
                break;

            case ParameterDefinition.ACTION_TIMEOUT_DISP_TRANS_TIMER:
                // On a transition timeout the context is reset to the OpenState instance.
                DispTransContext.getInstance(context.getApplicationContext()).initStateAfterTimeout(OpenState.getInstance());
                break;

            case ParameterDefinition.ACTION_GW_HOME_SHIFT_ENABLE:
                sendGwHomeShiftEnable();
                break;

            case ParameterDefinition.ACTION_GW_HOME_SHIFT_DISABLE:
                sendGwHomeShiftDisable();
                break;

            case ParameterDefinition.ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_ENABLE:
                // The mapping is inverted: the ENABLE action sends invalidation false and the
                // DISABLE action sends true.
                sendInvalidateFunctionKey(false);
                break;

            case ParameterDefinition.ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_DISABLE:
                sendInvalidateFunctionKey(true);
                break;

            }
        }

    };

    /**
     * Turns home shift off, then asks the user tool to open through an ordered broadcast. Only a
     * result extra equal to VALUE_USER_TOOL_RESULT_OK counts as success; null extras or a missing
     * key count as failure.
     */
    private void showUserTool() {
        Log.i("WeeklyClearService", "showUserTool");
        sendGwHomeShiftDisable();

        final Intent iintent = new Intent();
        iintent.setAction(ACTION_USER_TOOL);
        iintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        BroadcastReceiver receiver = new BroadcastReceiver() {

            private final String TAG = "WeeklyClearService:DispUserTool[Receiver]";

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean result = false;
                Bundle extras = getResultExtras(false);

                if (extras == null) {
                    Log.d(TAG, "extras is null");
                } else if (!extras.containsKey(KEY_USER_TOOL_RESULT)) {
                } else if (extras.getInt(KEY_USER_TOOL_RESULT) == VALUE_USER_TOOL_RESULT_OK) {
                    result = true;
                }
                Log.i(TAG, "result[" + result + "]");

                if (result) {
                    DispTransContext.getInstance(context.getApplicationContext()).requestOpenUpOk();
                    // On success the transition context is told first, then the UI start is
                    // scheduled 500 ms later.
                    startLegacyUI(context.getApplicationContext());
                } else {
                    SoundGenerator.sountInvalidity();
                    DispTransContext.getInstance(context.getApplicationContext()).requestOpenUpNg();
                }
            }
        };
        // The final receiver runs after every ordered receiver, so it sees the result extras they
        // set; with a null scheduler it runs on the main thread.
        context.sendOrderedBroadcast(iintent, null, receiver, null, 0, null, null);
    }

    /**
     * Home shift is turned off before the close request, and turned back on only if the close is
     * not confirmed with VALUE_USER_TOOL_RESULT_OK; for example, a result of 1 leaves it off.
     */
    private void closeUserTool() {
        Log.i("WeeklyClearService", "closeUserTool");
        final Intent iintent = new Intent();
        iintent.setAction(ACTOIN_CLOSE_USER_TOOL);
        iintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        /// <MFM OFFにするようにIntentを送信> ///
        sendGwHomeShiftDisable();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private final String TAG = "WeeklyClearService:CloseUserTool[Receiver]";
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean result = false;
                Bundle extras = getResultExtras(false);

                if (extras == null) {
                    Log.d(TAG, "extras is null");
                } else if (!extras.containsKey(KEY_USER_TOOL_RESULT)) {
                } else if (extras.getInt(KEY_USER_TOOL_RESULT) == VALUE_USER_TOOL_RESULT_OK) {
                    result = true;
                }
                Log.d(TAG, "result[" + result + "]");

                /// <MFM ONにするようにIntentを送信> ///
                if (!result) {
                    sendGwHomeShiftEnable();
                }
            }
        };

        context.sendOrderedBroadcast(iintent, null, receiver, null, 0, null, null);
    }

    /**
     * After 500 ms, broadcasts ACTION_START_ACTIVITY carrying an explicit intent for the legacy
     * activity under START_APP_INTENT. new Handler() needs a Looper on the calling thread, which
     * holds in showUserTool's receiver on the main thread.
     */
    public void startLegacyUI(Context context) {
        Runnable delayFunc = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startLegacyUI");
                final Intent tintent = new Intent();
                tintent.setClassName(LEGACY_SERVICE_PACKAGE, LEGACY_SERVICE_CLASS);
                tintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                Intent start_act_intent = new Intent();
                start_act_intent.setAction(ACTION_START_ACTIVITY);
                start_act_intent.putExtra(START_APP_INTENT, tintent);
                context.sendBroadcast(start_act_intent);
            }
        };

        new Handler().postDelayed(delayFunc, 500);
    }

    /**
     * Needs showWeeklyClearDialog to have run, since it reads weekly_clear_code_input; empties the
     * field and makes it focusable again, or does nothing if the field is absent.
     */
    private void initEditBox() {
        EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
        if (edit_clear_code != null) {
            edit_clear_code.setText("");
            edit_clear_code.setFocusable(true);
            edit_clear_code.setFocusableInTouchMode(true);
        }
    }
    
    /**
     * Same as initEditBox but keeps the text.
     */
    private void initFocus() {
        EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
        if (edit_clear_code != null) {
            edit_clear_code.setFocusable(true);
            edit_clear_code.setFocusableInTouchMode(true);
        }
    }

    /**
     * Stops at the first missing view, so controls checked after it keep their previous state.
     * requestFocus is called even when disabling.
     */
    public void enableEditBox(boolean enable) {
        EditText edit_clear_code = (EditText)weekly_clear_code_input.findViewById(R.id.text_clear_code);
        if (edit_clear_code==null) {
            Log.e(TAG, "weekly_clear_code_input is null");
            return;
        }
        edit_clear_code.setFocusable(enable);
        edit_clear_code.setEnabled(enable);
        edit_clear_code.setFocusableInTouchMode(enable);
        edit_clear_code.requestFocus();
        
        ImageButton bt_code_clear = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_code_clear);
        if (bt_code_clear==null) {
            Log.e(TAG, "bt_code_clear is null");
            return;
        }
        bt_code_clear.setEnabled(enable);
        
        ImageButton bt_code_done = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_code_done);
        if (bt_code_done==null) {
            Log.e(TAG, "bt_code_done is null");
            return;
        }
        bt_code_done.setEnabled(enable);
        
        ImageButton bt_language = (ImageButton)weekly_clear_code_input.findViewById(R.id.bt_language);
        if (bt_language==null) {
            Log.e(TAG, "bt_language is null");
            return;
        }
        bt_language.setEnabled(enable);
    }

    /**
     * Sends the package name and the standby state as an ordered broadcast. The final receiver
     * only logs; a result code of -1 is treated as carrying a FAIL_REASON extra, and other codes
     * are only logged.
     */
    private void requestCtlState() {
        Intent intent = new Intent(CONTROLLER_STATE_REQUEST);
        intent.putExtra(KEY_REQUEST_APPLI_NAME, context.getPackageName());
        Log.d(TAG, "packageName = "+context.getPackageName() );
        intent.putExtra(KEY_STATE, STATE_POWER_MODE_STBY);
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int result = getResultCode();
                Log.i(TAG, "requestCtlState : result = " + result);
                switch (result) {
                case -1:
                    int failReason = getResultExtras(false).getInt(KEY_FAIL_REASON);
                    Log.e(TAG, "requestCtlState : FAIL_REASON = " + failReason);
                    break;         
                }}}, null, 0, null, null);
        Log.i(TAG, "requestCtlState : sendOrderedBroadcast");        
    }

    /**
     * Same action as sendGwHomeShiftDisable, with the value extra true instead of false.
     */
    private void sendGwHomeShiftEnable() {
        Intent homeShiftIntent = new Intent();
        homeShiftIntent.setAction(SET_GW_HOME_SHIFT_ENABLE);
        homeShiftIntent.putExtra(KEY_SET_GW_HOME_SHIFT_ENABLE, true);
        context.sendBroadcast(homeShiftIntent);
    }

    private void sendGwHomeShiftDisable() {
        Intent homeShiftIntent = new Intent();
        homeShiftIntent.setAction(SET_GW_HOME_SHIFT_ENABLE);
        homeShiftIntent.putExtra(KEY_SET_GW_HOME_SHIFT_ENABLE, false);
        context.sendBroadcast(homeShiftIntent);
    }

    /**
     * The key is reported together with this package name, so the receiver can tell which package
     * asked; true requests invalidation and false lifts it.
     */
    private void sendInvalidateFunctionKey(Boolean invalidateKey) {
        Intent intentFuncitonKey = new Intent();
        intentFuncitonKey.setAction(ACTION_REQUEST_INVALIDATE_FUNCTION_KEY);
        intentFuncitonKey.putExtra(KEY_PACKAGE, context.getPackageName());
        intentFuncitonKey.putExtra(KEY_INVALIDATION, invalidateKey);
        context.sendBroadcast(intentFuncitonKey);
        Log.d(TAG, "send : InvalidateFunctionKey " + invalidateKey);
    }

}
