package jp.co.velralio.advop.announce.papersetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.announce.R;
import jp.co.velralio.advop.announce.StringIdConverter;
import jp.co.velralio.advop.announce.StringIdConverter.IStringIdConvertListener;
import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.announce.papersetting.FeedExitPaperDefinition.LocaleTrayInfo;
import jp.co.velralio.advop.announce.papersetting.FeedExitPaperDefinition.ThickSpecInfo;
import jp.co.velralio.advop.announce.papersetting.FeedExitPaperDefinition.TrayInfo;
import jp.co.velralio.advop.announce.papersetting.FeedExitPaperDefinition.TypeThickCombination;
import jp.co.velralio.advop.cats.resources.PaperSettingScreenInfo;
import jp.co.velralio.advop.cats.resources.Sysconfig;

/**
 * Class for managing Paper Setting Wizzard.
 */
public class PaperSettingWizzard {

    private static final String TAG = "Announce:" + PaperSettingWizzard.class.getSimpleName();

    /**
     * Delay handed to the UtilTimer that putPaperSettingResult starts; when it fires,
     * removePaperSettingWizzard runs on the main looper and takes the whole wizard off the screen.
     */
    private static final int DISP_OFF_WAIT_TIME = 5000;
    /**
     * Delay for the timer started by prepareShowPaperSetting; if neither showPaperSetting nor
     * receiveOfflineFail clears that timer first, its callback sends the online request and shows
     * a removal dialog instead of the setting screen.
     */
    private static final int DISP_UPDATE_WAIT_TIME = 5000;

    /* Container object for exclusive control */
    private static final Object VIEW_LOCK_OBJECT = new Object();

    /* Instance of Singleton */
    private static PaperSettingWizzard instance = null;

    /**
     * Views that can be displayed.
     */
    private enum DisplayingView {
                                 /**
                                  * NONE means no click handler accepts input; each handler sets it
                                  * before moving on, so a second tap on a view that is still on
                                  * screen during the delayed removal is ignored.
                                  */
                                 NONE,
                                 DIALOG_SCRATCH,
                                 DIALOG_ROD,
                                 DIALOG_CUT,
                                 DIALOG_CONFIRM_PAPER,
                                 DIALOG_REMOVE_ROLE,
                                 DIALOG_REMOVE_MANUAL,
                                 PAPER_SETTING;
    }

    /**
     * Kinds of selection buttons.
     */
    private enum ButtonKind {
        /**
         * Selects which ID list and button list showButtons and updateButtonSelectedState use;
         * PAPER_AUTO_SELECT has exactly two buttons, ON at index 0 and OFF at index 1, and no ID
         * list.
         */
        PAPER_TYPE,
        PAPER_THICKNESS,
        PAPER_AUTO_SELECT;
    }

    /* Conditions on rollers */
    private boolean isPaperManual = true;

    /* Conditions on Ink head height */
    private boolean isHeightNormal = true;

    /* Permission settings */
    private boolean isAuthenticated = true;

    /* Variables with default settings */
    private long trayLangId = 0;
    /**
     * Copied from paperSettingScreenInfo in showPaperSettingWizzard; the IDs are converted to
     * display strings and also matched against the locale lists to pick the buttons highlighted
     * when the setting screen opens.
     */
    private long firstPaperTypeLangId = 0;
    private long firstPaperThickLangId = 0;
    private int firstPaperAutoSelection = 0;

    /* Machine destination */
    private int machineDest = -1;

    /* Information notification of paper feed / paper discharge */
    private FeedExitPaperDefinition feedExitPaperDefinition = null;

    /**
     * Taken from feedExitPaperDefinition in showPaperSetting and searched for the entry whose
     * trayLangID equals trayLangId.
     */
    private List<TrayInfo> trayInfoList = null;

    /**
     * Per thickness ID, the domestic and export min/max values that showButtons prints as the
     * second line of each thickness button.
     */
    private List<ThickSpecInfo> thickSpecInfoList = null;

    /**
     * Tray entry matched in showPaperSetting; it stays set until clearValues resets it at the end
     * of a session.
     */
    private TrayInfo trayInfo = null;

    /**
     * Locale entries of the matched tray, searched with the key derived from the machine
     * destination.
     */
    private List<LocaleTrayInfo> localeTrayInfoList = null;

    /**
     * Locale entry whose lists supply the type IDs, thickness IDs and type/thickness combinations
     * of the setting screen.
     */
    private LocaleTrayInfo localeTrayInfo = null;

    /**
     * One entry per paper type, with the thickness IDs allowed for it and a default thickness per
     * destination; read only by removeButtonsConflict.
     */
    private List<TypeThickCombination> combinationList = null;

    /* Paper type, thickness */
    private List<Long> paperTypeLangIdList = new ArrayList<Long>();
    /**
     * Both ID lists are replaced by the lists of localeTrayInfo in showPaperSetting; showButtons
     * creates buttons in list order, so index i of an ID list and index i of its button list refer
     * to the same choice.
     */
    private List<Long> paperThickLangIdList = new ArrayList<Long>();

    // Values for paper thickness string2
    private List<String> paperThickString2List = new ArrayList<String>();

    // Context / Service
    private Context context;
    /**
     * Both come from the application context in the constructor and are used for every inflate,
     * addView and removeView.
     */
    private LayoutInflater inflater;
    private WindowManager windowManager;

    // Layout Parameter
    private LayoutParams layoutParams;

    // Current view being displayed
    private DisplayingView displayingView = DisplayingView.NONE;

    // Current root displaying view.
    private ViewGroup currentView = null;

    // A view that was previously displayed (being removed)
    private List<ViewGroup> previousViewList = new ArrayList<ViewGroup>();

    // For paper button
    private ArrayList<Button> paperTypeButtons = new ArrayList<Button>();
    /**
     * Index into both paperTypeButtons and paperTypeLangIdList; putPaperSettingResult turns it
     * back into an ID with get(index).
     */
    private int selectedPaperTypeButtonIndex = 0;
    private ArrayList<Button> paperThicknessButtons = new ArrayList<Button>();
    /**
     * Index into paperThicknessButtons and paperThickLangIdList; removeButtonsConflict can move it
     * to the default thickness of the selected type.
     */
    private int selectedPaperThicknessButtonIndex = 0;

    // For Auto Paper Button
    private ArrayList<Button> paperAutoSelectButtons = new ArrayList<Button>();
    /**
     * Index 0 means ON and 1 means OFF; it is set even when no auto buttons exist, because
     * putPaperSettingResult still reads it.
     */
    private int selectedPaperAutoSelectButtonIndex = 0;

    // For cutting flag
    private boolean isPaperTopCut = true;

    // View of overlay process processing units
    protected View mMaskView;
    /**
     * Returned by the touch listener of the mask view, so while it is true touches on the mask are
     * consumed; maskAllKeys changes it.
     */
    protected boolean mMaskAllKey = false;

    // Root View
    private ViewGroup rootDialogScratch;
    /**
     * A non-null root means that dialog was built during the current session; showPaperSetting,
     * receiveOfflineSuccess and updateString test these, and clearValues nulls them all.
     */
    private ViewGroup rootDialogRod;
    private ViewGroup rootDialogCut;
    private ViewGroup rootDialogConfirmPaper;
    private ViewGroup rootDialogRemoveRole;
    private ViewGroup rootDialogRemoveManual;
    private ViewGroup rootPaperSetting;

    // To display unit of paper thickness
    private CharSequence paperThickUnit;
    /**
     * Separator placed between the message fragments each dialog joins into its main message.
     */
    private String space;
    /**
     * Must be set through setPaperSettingScreenInfo before showPaperSettingWizzard, which reads it
     * without a null check.
     */
    PaperSettingScreenInfo paperSettingScreenInfo;
    /**
     * Created once by putPaperSettingResult and reused in later sessions; it is stopped but not
     * nulled when the wizard is shown again or removed.
     */
    UtilTimer dispOffWaitTimer;
    /**
     * Non-null only while the offline result is awaited after prepareShowPaperSetting; several
     * methods test it to tell whether that wait is still open.
     */
    UtilTimer dispUpdateWaitTimer;

    /**
     * Constructor.
     */
    private PaperSettingWizzard(Context context) {

        // The context is the application context passed by getInstance, used for strings,
        // resources and new views.
        this.context = context;
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Method of Singleton.
     *
     * @return PaperSettingWizzard Instance.
     */
    public static synchronized PaperSettingWizzard getInstance(Context context) {

        // Lazily creates the single instance on the first call; later calls ignore their context
        // argument and return the existing instance.
        if (instance == null) {
            // Storing the application context keeps the long-lived singleton from holding the
            // shorter-lived context a caller may pass.
            instance = new PaperSettingWizzard(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Supplies the flags and IDs that the next showPaperSettingWizzard call reads.
     */
    public void setPaperSettingScreenInfo(PaperSettingScreenInfo paperSettingScreenInfo) {
        this.paperSettingScreenInfo = paperSettingScreenInfo;
    }

    /**
     * Display the entry paper notification screen.
     */
    public void showPaperSettingWizzard() {

        // Entry point of a session: loads the initial values, prepares the shared layout
        // parameters, cancels timers left from an earlier session and shows the first dialog.
        Log.i(TAG, "showPaperSettingWizzard");

        // If processing of dialog is not yet completed, there will be no further processing.
        if (currentView != null) {
            // A non-null currentView means a wizard view is still on screen, so a repeated call
            // returns without changing any state.
            Log.d(TAG, "paperSetting is already displayed");
            return;
        }

        // Receive updates of converted strings
        StringIdConverter.getInstance().addListener(mIStringIdConvertListener);

        /* Get initial values from the screen information */
        this.isPaperManual = paperSettingScreenInfo.getManualFeedTray() == 1 ? true : false;
        // Each flag is true only when the source value equals 1; 0, 2 or any other value gives
        // false.
        this.isHeightNormal = paperSettingScreenInfo.getInkHeadHeight() == 1 ? true : false;
        this.isAuthenticated = paperSettingScreenInfo.getAuthCheck() == 1 ? true : false;

        this.trayLangId = paperSettingScreenInfo.getSetTrayLangID();
        this.firstPaperTypeLangId = paperSettingScreenInfo.getPaperTypeLangID();
        this.firstPaperThickLangId = paperSettingScreenInfo.getPaperThickLangID();
        this.firstPaperAutoSelection = paperSettingScreenInfo.getAutoPaperSelection();

        Log.d(TAG, "isPaperManual = " + this.isPaperManual + ", isHeightNormal = "
            + this.isHeightNormal + ", isAuthenticated = " + this.isAuthenticated);
        Log.d(TAG, "trayLangId = " + this.trayLangId + ", firstPaperTypeLangId = " + this.firstPaperTypeLangId
            + ", firstPaperThickLangId = " + firstPaperThickLangId + ", firstPaperAutoSelection"
            + firstPaperAutoSelection);

        /* Request character strings */
        StringIdConverter.getInstance().convertId2String(context, trayLangId);
        // The returned strings are discarded here; the dialogs convert the same IDs again when
        // they are built, and later updates notified to the listener registered above are applied
        // by updateString.
        StringIdConverter.getInstance().convertId2String(context, firstPaperTypeLangId);
        StringIdConverter.getInstance().convertId2String(context, firstPaperThickLangId);

        // Parsed as HTML so thickness buttons can append the unit as styled text after the min-max
        // range.
        this.paperThickUnit =
            Html.fromHtml(context.getString(R.string.announce_paper_set_title_thickness_unit));

        this.space = context.getString(R.string.announce_paper_set_space);

        // Layout parameter
        this.layoutParams = new LayoutParams(LayoutParams.TYPE_PHONE);
        // These parameters are shared by every view added in updateView: full width, content
        // height, centered, translucent, and not focusable so the overlay takes no key focus.
        this.layoutParams.width = LayoutParams.MATCH_PARENT;
        this.layoutParams.height = LayoutParams.WRAP_CONTENT;
        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        this.layoutParams.flags =
            (LayoutParams.FLAG_NOT_FOCUSABLE + LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.layoutParams.format = PixelFormat.TRANSLUCENT;

        this.layoutParams.gravity = Gravity.CENTER;

        // Stops a removal still scheduled by an earlier result, so it cannot take down the new
        // session's views; the timer object is kept for reuse by putPaperSettingResult.
        if (this.dispOffWaitTimer != null) {
            this.dispOffWaitTimer.stop();
        }

        // A running update timer means an earlier session was still waiting for the offline
        // result; the wait is cancelled and the online request is sent.
        if (this.dispUpdateWaitTimer != null) {
            this.dispUpdateWaitTimer.stop();
            this.dispUpdateWaitTimer = null;
            RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_ONLINE,
                    ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);
        }

        // Abnormal head height shows the scratch dialog first; otherwise the manual tray goes
        // straight to paper confirmation and roll paper to the winding dialog, e.g. normal height
        // with a roll gives rod, then cut, then confirm.
        if (this.isHeightNormal == true) {

            if (this.isPaperManual == true) {
                this.showDialogConfirmPaper();
            } else {
                this.showDialogRod();
            }
        } else {
            // Scratch height
            this.showDialogScratch();
        }
    }

    /**
     * Display the abrasion dialog.
     */
    private void showDialogScratch() {

        // Builds the scratch warning from seven message strings joined by the separator; its OK
        // button leads to the same dialog the normal-height branch would have shown.
        Log.i(TAG, "showDialogScratch");

        // Building dialog layout
        this.rootDialogScratch = (ViewGroup) inflater.inflate(R.layout.dialog_common, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogScratch.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_scratch1) + space
            + context.getString(R.string.announce_paper_set_dialog_scratch2)
            + space + context.getString(R.string.announce_paper_set_dialog_scratch3)
            + space + context.getString(R.string.announce_paper_set_dialog_scratch4)
            + space + context.getString(R.string.announce_paper_set_dialog_scratch5)
            + space + context.getString(R.string.announce_paper_set_dialog_scratch6)
            + space + context.getString(R.string.announce_paper_set_dialog_scratch7));

        // [OK] button.
        Button btn_right = (Button) rootDialogScratch.findViewById(R.id.btn_right);
        btn_right.setText(context.getString(R.string.announce_paper_set_dialog_scratch_ok));

        updateView(this.rootDialogScratch, DisplayingView.DIALOG_SCRATCH);

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "showDialogScratch : onClick btn_right, isPaperManual = " + isPaperManual);

                // The check and the reset happen under the lock, so only the first tap on this
                // dialog advances; the next dialog's updateView sets displayingView again.
                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_SCRATCH) {
                        Log.d(TAG, "displayingView is not DIALOG_SCRATCH");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                if (isPaperManual == true) {
                    // Manual feed tray: paper type confirmation dialog
                    showDialogConfirmPaper();
                } else {
                    // Roll paper: winding direction dialog
                    showDialogRod();
                }
            }
        });
    }

    /**
     * Display the direction of winding dialog of paper roll.
     */
    private void showDialogRod() {

        // Shown only on the roll paper path; its confirm button always leads to the cut mode
        // dialog.
        Log.i(TAG, "showDialogRod");

        // Building dialog layout
        this.rootDialogRod = (ViewGroup) inflater.inflate(R.layout.dialog_rod, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogRod.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_rod1) + space
            + context.getString(R.string.announce_paper_set_dialog_rod2)
            + space + context.getString(R.string.announce_paper_set_dialog_rod3)
            + space + context.getString(R.string.announce_paper_set_dialog_rod4));

        // [confirm] button.
        Button btn_right = (Button) rootDialogRod.findViewById(R.id.btn_right);
        btn_right.setText(context.getString(R.string.announce_paper_set_dialog_rod_confirm));

        // Adds this dialog and makes DIALOG_ROD the state its click handler checks for.
        updateView(this.rootDialogRod, DisplayingView.DIALOG_ROD);

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "showDialogRod : onClick btn_right");

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_ROD) {
                        Log.d(TAG, "displayingView is not DIALOG_ROD");
                        return;
                    }
                    displayingView = DisplayingView.NONE;
                }

                // Cut mode dialog display
                showDialogCut();
            }
        });
    }

    /**
     * Display cutting mode dialog.
     */
    private void showDialogCut() {

        // Both buttons lead to the paper confirmation dialog and differ only in the isPaperTopCut
        // value they store for the final report.
        Log.i(TAG, "showDialogCut");

        // Building dialog layout
        this.rootDialogCut = (ViewGroup) inflater.inflate(R.layout.dialog_common, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogCut.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_cut1) + space
            + context.getString(R.string.announce_paper_set_dialog_cut2)
            + space + context.getString(R.string.announce_paper_set_dialog_cut3)
            + space + context.getString(R.string.announce_paper_set_dialog_cut4)
            + space + context.getString(R.string.announce_paper_set_dialog_cut5)
            + space + context.getString(R.string.announce_paper_set_dialog_cut6)
            + space + context.getString(R.string.announce_paper_set_dialog_cut7));

        // [Continue] button.
        Button btn_right = (Button) rootDialogCut.findViewById(R.id.btn_right);
        btn_right.setText(context.getString(R.string.announce_paper_set_dialog_cut_continue));

        // [Cancel] button.
        Button btn_left = (Button) rootDialogCut.findViewById(R.id.btn_left);
        // The left button of the shared dialog_common layout is made visible here; the scratch
        // dialog, which uses the same layout, does not change it.
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setText(context.getString(R.string.announce_paper_set_dialog_cut_cancel));

        updateView(rootDialogCut, DisplayingView.DIALOG_CUT);

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showDialogCut : onClick btn_right");

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_CUT) {
                        Log.d(TAG, "displayingView is not DIALOG_CUT");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Continue keeps top cutting; putPaperSettingResult later maps true to CUT_YES.
                isPaperTopCut = true;

                // Proceed to the paper type confirmation
                showDialogConfirmPaper();
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showDialogCut : onClick btn_left");

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_CUT) {
                        Log.d(TAG, "displayingView is not DIALOG_CUT");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Cancel turns top cutting off, reported as CUT_NO, while the wizard still
                // proceeds to confirmation.
                isPaperTopCut = false;

                showDialogConfirmPaper();
            }
        });
    }

    /**
     * Display confirmation dialog of paper type.
     */
    private void showDialogConfirmPaper() {

        // Shows the current paper type and thickness; "yes" reports the result without a new
        // setting, and "no" opens either the setting screen path or a removal dialog.
        Log.i(TAG, "showDialogConfirmPaper");

        // Building dialog layout
        this.rootDialogConfirmPaper = (ViewGroup) inflater.inflate(R.layout.dialog_confirm_paper, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogConfirmPaper.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_confirm_paper1) + space
            + context.getString(R.string.announce_paper_set_dialog_confirm_paper2)
            + space + context.getString(R.string.announce_paper_set_dialog_confirm_paper3)
            + space + context.getString(R.string.announce_paper_set_dialog_confirm_paper4)
            + space + context.getString(R.string.announce_paper_set_dialog_confirm_paper5));

        // A null result leaves the TextView with its layout text; the converted string can still
        // arrive later through updateString.
        String strPaper =
            StringIdConverter.getInstance().convertId2String(context, firstPaperTypeLangId);
        Log.d(TAG, "showDialogConfirmPaper : strPaper = " + strPaper);

        if (strPaper != null) {

            // If the paper type is marked as not displayed, display "normal paper"
            if (strPaper.endsWith(context.getString(R.string.announce_paper_set_title_type_not_displayed))){
                strPaper = context.getString(R.string.announce_paper_set_title_type_normal);
            }

            ((TextView) this.rootDialogConfirmPaper.findViewById(R.id.main_paper_type)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_type)
                + " " + strPaper);
        }

        String strThickness =
            StringIdConverter.getInstance().convertId2String(context, firstPaperThickLangId);
        Log.d(TAG, "showDialogConfirmPaper : strThickness = " + strThickness);

        if (strThickness != null) {
            ((TextView) this.rootDialogConfirmPaper.findViewById(R.id.main_paper_thickness)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                + " " + strThickness);
        }

        // [yes] button.
        Button btn_right = (Button) rootDialogConfirmPaper.findViewById(R.id.btn_right);
        btn_right.setText(context.getString(R.string.announce_paper_set_dialog_confirm_paper_yes));

        // [no] button.
        Button btn_left = (Button) rootDialogConfirmPaper.findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setText(context.getString(R.string.announce_paper_set_dialog_confirm_paper_no));

        // Hide role image
        rootDialogConfirmPaper.findViewById(R.id.image_role).setVisibility(View.INVISIBLE);

        // Adds the dialog and sets DIALOG_CONFIRM_PAPER, which both button handlers below check
        // under the lock.
        updateView(rootDialogConfirmPaper, DisplayingView.DIALOG_CONFIRM_PAPER);

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showDialogConfirmPaper : onClick btn_right, isPaperTopCut = " + isPaperTopCut);

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_CONFIRM_PAPER) {
                        Log.d(TAG, "displayingView is not DIALOG_CONFIRM_PAPER");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Reports only the cut choice: type and thickness IDs are sent as 0 with
                // SETTING_NO.
                putPaperSettingResult(false);
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showDialogConfirmPaper : onClick btn_left, isAuthenticated = " + isAuthenticated);

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.DIALOG_CONFIRM_PAPER) {
                        Log.d(TAG, "displayingView is not DIALOG_CONFIRM_PAPER");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Only an authenticated user can change the paper type; otherwise the user is told
                // to remove the paper.
                if (isAuthenticated == true) {
                    // Prepare for Paper Setting Screen
                    prepareShowPaperSetting();
                } else {
                    // Notify to remove paper
                    showDialogConfirmRemove();
                }
            }
        });
    }

    /**
     * Display dialog to check paper removal.
     */
    private void showDialogConfirmRemove() {

        // Chooses the removal dialog by feed tray: manual tray or roll paper.
        if (this.isPaperManual == true) {
            // Remove paper (will not move the tray up and down)
            showDialogConfirmRemoveManual();
        } else {
            // Remove paper (let the tray move up and down)
            showDialogConfirmRemoveRole();
        }
    }

    /**
     * Display dialog to check paper removal, with tray up and down.
     */
    private void showDialogConfirmRemoveRole() {

        // Reuses the confirm layout to show the current type and thickness with a removal message;
        // the right button is hidden and this method attaches no click listener, so the dialog
        // stays until removePaperSettingWizzard runs.
        Log.i(TAG, "showDialogConfirmRemoveRole");

        // Building dialog layout
        this.rootDialogRemoveRole = (ViewGroup) inflater.inflate(R.layout.dialog_confirm_paper, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogRemoveRole.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_remove_role1) + space
            + context.getString(R.string.announce_paper_set_dialog_remove_role2)
            + space + context.getString(R.string.announce_paper_set_dialog_remove_role3));

        // Same conversion and "not displayed" replacement as the confirm dialog, so both show the
        // type with identical text.
        String strPaper =
            StringIdConverter.getInstance().convertId2String(context, firstPaperTypeLangId);
        Log.d(TAG, "showDialogConfirmRemoveRole : strPaper = " + strPaper);

        if (strPaper != null) {
            // If the paper type is marked as not displayed, display "normal paper"
            if (strPaper.endsWith(context.getString(R.string.announce_paper_set_title_type_not_displayed))){
                strPaper = context.getString(R.string.announce_paper_set_title_type_normal);
            }
            ((TextView) this.rootDialogRemoveRole.findViewById(R.id.main_paper_type)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_type)
                + " " + strPaper);
        }

        String strThickness =
            StringIdConverter.getInstance().convertId2String(context, firstPaperThickLangId);
        Log.d(TAG, "showDialogConfirmRemoveRole : strThickness = " + strThickness);

        if (strThickness != null) {
            ((TextView) this.rootDialogRemoveRole.findViewById(R.id.main_paper_thickness)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                + " " + strThickness);
        }

        Button btn_right = (Button) rootDialogRemoveRole.findViewById(R.id.btn_right);
        // Hidden rather than removed, so the layout keeps its spacing.
        btn_right.setVisibility(View.INVISIBLE);

        // Once this root is non-null, showPaperSetting returns at its first check for the rest of
        // the session.
        updateView(rootDialogRemoveRole, DisplayingView.DIALOG_REMOVE_ROLE);
    }

    /**
     * Display dialog to check paper removal, canceling of up and down operation of tray.
     */
    private void showDialogConfirmRemoveManual() {

        // Manual tray version of the removal dialog; it differs from the roll version in its
        // message strings and in hiding image_role.
        Log.i(TAG, "showDialogConfirmRemoveManual");

        // Building dialog layout
        this.rootDialogRemoveManual = (ViewGroup) inflater.inflate(R.layout.dialog_confirm_paper, null);

        // Update text of TextView
        TextView textMainMessage = (TextView) this.rootDialogRemoveManual.findViewById(R.id.main_message);

        textMainMessage.setText(context.getString(R.string.announce_paper_set_dialog_remove_manual1) + space
            + context.getString(R.string.announce_paper_set_dialog_remove_manual2)
            + space + context.getString(R.string.announce_paper_set_dialog_remove_manual3)
            + space + context.getString(R.string.announce_paper_set_dialog_remove_manual4)
            + space + context.getString(R.string.announce_paper_set_dialog_remove_manual5));

        String strPaper =
            StringIdConverter.getInstance().convertId2String(context, firstPaperTypeLangId);
        Log.d(TAG, "showDialogConfirmRemoveManual : strPaper = " + strPaper);

        if (strPaper != null) {
            // If the paper type is marked as not displayed, display "normal paper"
            if (strPaper.endsWith(context.getString(R.string.announce_paper_set_title_type_not_displayed))){
                strPaper = context.getString(R.string.announce_paper_set_title_type_normal);
            }
            ((TextView) this.rootDialogRemoveManual.findViewById(R.id.main_paper_type)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_type)
                + " " + strPaper);
        }

        String strThickness =
            StringIdConverter.getInstance().convertId2String(context, firstPaperThickLangId);
        Log.d(TAG, "showDialogConfirmRemoveManual : strThickness = " + strThickness);

        if (strThickness != null) {
            ((TextView) this.rootDialogRemoveManual.findViewById(R.id.main_paper_thickness)).setText(context
                .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                + " " + strThickness);
        }

        Button btn_right = (Button) rootDialogRemoveManual.findViewById(R.id.btn_right);
        // As in the roll version, no button here advances the wizard.
        btn_right.setVisibility(View.INVISIBLE);

        // Hide role image
        rootDialogRemoveManual.findViewById(R.id.image_role).setVisibility(View.INVISIBLE);

        updateView(rootDialogRemoveManual, DisplayingView.DIALOG_REMOVE_MANUAL);
    }

    /**
     * Display paper setting screen.
     */
    @SuppressLint("NewApi")
	public void showPaperSetting() {

        // Validates the tray, locale and thickness data, then builds the setting screen with type,
        // thickness and, for roll paper, auto-selection buttons; it is reached from
        // receiveOfflineSuccess.
        Log.i(TAG, "showPaperSetting");

        // Once a removal dialog was built in this session, e.g. because the update timer fired
        // before the offline success arrived, the setting screen is not shown.
        if ((this.rootDialogRemoveRole != null) || (this.rootDialogRemoveManual != null)) {
            Log.d(TAG, "displaying rootDialogRemoveRole or rootDialogRemoveManual");
            return;
        }

        /* Get sysconfig - machine destination classification */

        Sysconfig sysconfig = RequestToCats.getInstance(context).getSysconfig(2000);

        // Every lookup failure from here on calls faliToGetPaperSettingInfo and returns without
        // building the screen.
        if (sysconfig == null) {
            Log.i(TAG, "sysconfig is null");
            faliToGetPaperSettingInfo();
            return;
        }

        this.machineDest = sysconfig.getMachine_destination();
        Log.i(TAG, "machineDest = " + this.machineDest);

        // CN, ASIA and KO share the As locale; destinations not listed keep keyLocale as
        // initialised here.
        String keyLocale = "";
        switch (this.machineDest) {
            case ParamDefinition.SYSCONFIG_MACHINE_DEST_DOM:
                // DOM
                keyLocale = FeedExitPaperDefinition.LOCALE_DOM;
                break;

            case ParamDefinition.SYSCONFIG_MACHINE_DEST_NA:
                // Na
                keyLocale = FeedExitPaperDefinition.LOCALE_Na;
                break;

            case ParamDefinition.SYSCONFIG_MACHINE_DEST_EU:
                // Eu
                keyLocale = FeedExitPaperDefinition.LOCALE_Eu;
                break;

            case ParamDefinition.SYSCONFIG_MACHINE_DEST_CN:
            case ParamDefinition.SYSCONFIG_MACHINE_DEST_ASIA:
            case ParamDefinition.SYSCONFIG_MACHINE_DEST_KO:
                // AS
                keyLocale = FeedExitPaperDefinition.LOCALE_As;
                break;

            default:
                break;
        }

        Log.d(TAG, "keyLocale = " + keyLocale);

        // Supplies both the tray list and the thickness ranges used below.
        this.feedExitPaperDefinition =
            RequestToCats.getInstance(context).getFeedExitPaperInfo(2000);

        /* Paper type display switch, Thickness information get */
        if (this.feedExitPaperDefinition == null) {
            Log.i(TAG, "feedExitPaperDefinition is null");
            faliToGetPaperSettingInfo();
            return;
        }

        this.trayInfoList = this.feedExitPaperDefinition.trayInfoList;
        this.thickSpecInfoList = this.feedExitPaperDefinition.thickSpecInfoList;

        // The tray list must hold at least one entry before the tray ID is searched.
        if ((this.trayInfoList == null) || (this.trayInfoList.isEmpty())) {
            Log.d(TAG, "trayInfoList is Null or Empty");
            faliToGetPaperSettingInfo();
            return;
        }

        Log.d(TAG, "trayInfoList : size = " + this.trayInfoList.size());

        // Compare trayInfo with trayId and acquire Info
        for (TrayInfo info : this.trayInfoList) {
            // The first entry whose trayLangID equals trayLangId wins; later entries with the same
            // ID are ignored.
            if (info.trayLangID == this.trayLangId) {
                Log.d(TAG, "trayLangId = " + this.trayLangId);
                this.trayInfo = info;

                break;
            }
        }

        // No tray entry matched the tray ID from the screen information.
        if (this.trayInfo == null) {
            Log.i(TAG, "trayInfo is Null");
            faliToGetPaperSettingInfo();

            return;
        }

        this.localeTrayInfoList = this.trayInfo.localeTrayInfoList;

        if ((this.localeTrayInfoList == null) || (this.localeTrayInfoList.isEmpty())) {
            Log.i(TAG, "localeTrayInfoList is Null or Empty");
            faliToGetPaperSettingInfo();
            return;
        }

        Log.d(TAG, "localeTrayInfoList : size = " + this.localeTrayInfoList.size());

        // Compare localeTrayInfo with Locale and obtain info
        for (LocaleTrayInfo info : this.localeTrayInfoList) {
            // Calling equals on keyLocale means an entry with a null locale simply does not match.
            if (keyLocale.equals(info.locale)) {
                Log.d(TAG, "info.locale = " + info.locale);
                this.localeTrayInfo = info;

                break;
            }
        }

        if (this.localeTrayInfo == null) {
            Log.i(TAG, "localeTrayInfo is Null");
            faliToGetPaperSettingInfo();
            return;
        }

        // These replace the initial empty lists; from here on the ID lists are the ones held by
        // localeTrayInfo.
        this.paperTypeLangIdList = this.localeTrayInfo.trayTypeList;
        this.paperThickLangIdList = this.localeTrayInfo.trayThickList;
        this.combinationList = this.localeTrayInfo.typeThickCombinationList;

        // All three lists must be non-empty because showButtons, removeButtonsConflict and
        // putPaperSettingResult index into them without further checks.
        if ((this.paperTypeLangIdList == null) || (this.paperThickLangIdList == null)
            || (this.combinationList == null) || (this.paperTypeLangIdList.isEmpty())
            || (this.paperThickLangIdList.isEmpty()) || (this.combinationList.isEmpty())) {
            Log.i(TAG, "paperTypeLangIdList or paperThickLangIdList or combinationList is Null or Empty");
            faliToGetPaperSettingInfo();
            return;
        }

        Log.d(TAG, "localeTrayInfo : trayTypeList.size = " + this.localeTrayInfo.trayTypeList.size()
            + ", trayThickList.size = " + this.localeTrayInfo.trayThickList.size());
        Log.d(TAG, "localeTrayInfo : typeThickCombinationList.size = "
            + this.localeTrayInfo.typeThickCombinationList.size());

        // Thickness ranges are needed for the second line of every thickness button.
        if ((this.thickSpecInfoList == null) || (this.thickSpecInfoList.isEmpty())) {
            Log.i(TAG, "thickSpecInfoList Null or Empty");
            faliToGetPaperSettingInfo();
            return;
        }

        // Clearing the update timer here keeps its fallback from replacing the setting screen with
        // a removal dialog and makes a later receiveOfflineFail do nothing.
        if (this.dispUpdateWaitTimer != null) {
            this.dispUpdateWaitTimer.stop();
            this.dispUpdateWaitTimer = null;
        }

        // Initialise the operation
        this.rootPaperSetting = (ViewGroup) inflater.inflate(R.layout.paper_setting, null);
        // The screen is added before its buttons are built, and the buttons are created inside the
        // attached hierarchy.
        updateView(this.rootPaperSetting, DisplayingView.PAPER_SETTING);

        // setText of a paperTitle string
        String strTitle = StringIdConverter.getInstance().convertId2String(context, this.trayLangId);
        Log.d(TAG, "strTitle = " + strTitle);

        if (strTitle != null) {
            ((TextView) this.rootPaperSetting.findViewById(R.id.paper_setting_title)).setText(strTitle);
        }

        // Type of paper
        LinearLayout llPaperType = (LinearLayout) this.rootPaperSetting.findViewById(R.id.ll_paper_type);
        // Type buttons first, since the thickness availability below depends on the selected type.
        showButtons(llPaperType, ButtonKind.PAPER_TYPE);

        // Thickness of paper
        LinearLayout llPaperThickness =
            (LinearLayout) this.rootPaperSetting.findViewById(R.id.ll_paper_thickness);
        showButtons(llPaperThickness, ButtonKind.PAPER_THICKNESS);

        LinearLayout llPaperAutoSelectAll =
            (LinearLayout) this.rootPaperSetting.findViewById(R.id.ll_paper_auto_select_all);
        Log.d(TAG, "isPaperManual = " + this.isPaperManual);
        // On the manual tray the whole auto area is hidden and no auto buttons are created; the
        // auto index is still set below and reported.
        if (this.isPaperManual == true) {
            // Do not show auto paper selection switch for manual rollers (hide the area as a whole)
            llPaperAutoSelectAll.setVisibility(View.GONE);
        } else {
            // Automatic paper selection switch
            LinearLayout llPaperAutoSelect =
                (LinearLayout) this.rootPaperSetting.findViewById(R.id.ll_paper_auto_select);
            showButtons(llPaperAutoSelect, ButtonKind.PAPER_AUTO_SELECT);
        }

        // Finds out the buttons to be initially pressed
        for (int i = 0; i < this.paperTypeLangIdList.size(); i++) {
            // The first matching ID sets the initial index, e.g. list [10, 20, 30] with first ID
            // 20 gives index 1; with no match the index keeps its previous value, 0 after
            // clearValues.
            if (this.firstPaperTypeLangId == this.paperTypeLangIdList.get(i)) {
                this.selectedPaperTypeButtonIndex = i;
                Log.d(TAG, "firstPaperTypeLangId = " + this.firstPaperTypeLangId + ", i = " + i);
                break;
            }
        }

        for (int i = 0; i < this.paperThickLangIdList.size(); i++) {
            // Same matching for thickness; the Long element is unboxed for the comparison with the
            // long field.
            if (this.firstPaperThickLangId == this.paperThickLangIdList.get(i)) {
                this.selectedPaperThicknessButtonIndex = i;
                Log.d(TAG, "firstPaperThickLangId = " + this.firstPaperThickLangId + ", i = " + i);
                break;
            }
        }

        // ON (1) selects the first button, anything else selects the OFF button
        this.selectedPaperAutoSelectButtonIndex = this.firstPaperAutoSelection == 1 ? 0 : 1;

        // Highlights are applied before removeButtonsConflict, which reads both indices and can
        // move the thickness to the default of the selected type.
        updateButtonSelectedState(this.selectedPaperTypeButtonIndex, ButtonKind.PAPER_TYPE);
        updateButtonSelectedState(this.selectedPaperThicknessButtonIndex, ButtonKind.PAPER_THICKNESS);
        updateButtonSelectedState(this.selectedPaperAutoSelectButtonIndex, ButtonKind.PAPER_AUTO_SELECT);

        // Disables thickness buttons that the initial type does not allow.
        removeButtonsConflict();

        // Event capture of the OK key
        ImageButton btnOk = (ImageButton) this.rootPaperSetting.findViewById(R.id.bt_ok);
        // OK reports the selected type, thickness and auto value with SETTING_YES.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showPaperSetting : btnOk : onClick");

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.PAPER_SETTING) {
                        Log.d(TAG, "displayingView is not PAPER_SETTING");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Updating the paper type settings
                putPaperSettingResult(true);
            }
        });

        // Event capture of the Cancel key
        ImageButton btCancel = (ImageButton) this.rootPaperSetting.findViewById(R.id.bt_cancel);
        // Cancel reports only the cut choice, with SETTING_NO and zero IDs.
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "showPaperSetting : btCancel : onClick");

                synchronized (VIEW_LOCK_OBJECT) {
                    // Ignore the click if another view is displayed
                    if (displayingView != DisplayingView.PAPER_SETTING) {
                        Log.d(TAG, "displayingView is not PAPER_SETTING");
                        return;
                    }

                    displayingView = DisplayingView.NONE;
                }

                // Paper type settings are not updated
                putPaperSettingResult(false);
            }
        });
    }

    /**
     * Process Getting Screen information failed
     */
    private void faliToGetPaperSettingInfo() {

        // Acts only while the update timer is set: it cancels the wait, sends the online request
        // and shows a removal dialog; with no timer it does nothing and the current view stays.
        if (this.dispUpdateWaitTimer != null) {
            this.dispUpdateWaitTimer.stop();
            this.dispUpdateWaitTimer = null;
            RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_ONLINE,
                    ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);
            showDialogConfirmRemove();
        }
    }

    /**
     * Place buttons.
     *
     * @param layout
     * @param buttonKind Button type
     */
    @SuppressLint("NewApi")
	private void showButtons(LinearLayout layout, ButtonKind buttonKind) {

        // Creates one button per ID (two for auto-select) in rows of NUM_BUTTON, labels them, and
        // appends each to the button list of its kind in creation order.
        Log.d(TAG, "showButtons, buttonKind = " + buttonKind);

        List<Long> langIdList = null;
        ArrayList<Button> buttonList = null;

        switch (buttonKind) {
            case PAPER_TYPE:
                langIdList = this.paperTypeLangIdList;
                buttonList = this.paperTypeButtons;
                break;

            case PAPER_THICKNESS:
                langIdList = this.paperThickLangIdList;
                buttonList = this.paperThicknessButtons;
                break;

            case PAPER_AUTO_SELECT:
                langIdList = null;
                buttonList = this.paperAutoSelectButtons;
                break;

            default:
                return;
        }

        LinearLayout llPaperTypeColumn = null;

        int numAllButtons = 0;

        if (buttonKind == ButtonKind.PAPER_AUTO_SELECT) {
            // Auto-select always has exactly two buttons, ON and OFF.
            numAllButtons = 2;
        } else {
            numAllButtons = langIdList.size();
        }

        Log.d(TAG, "numAllButtons = " + numAllButtons);

        // Since 0 % NUM_BUTTON is 0, the first pass always creates a row before a button is added;
        // e.g. 6 buttons in rows of 4 give rows of 4 and 2.
        for (int i = 0; i < numAllButtons; i++) {

            // Create a horizontal LinearLayout every 4 buttons.
            if (i % ParamDefinition.NUM_BUTTON == 0) {
                // Generate LinearLayout for Row
                llPaperTypeColumn = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                llPaperTypeColumn.setLayoutParams(params);
                llPaperTypeColumn.setGravity(Gravity.CENTER_VERTICAL);

                // Set to Horizontal Placement
                llPaperTypeColumn.setOrientation(LinearLayout.HORIZONTAL);

                layout.addView(llPaperTypeColumn);
            }

            // Generate view to place columns
            Button btn = new Button(context);
            // Keeps the converted strings in their own letter case.
            btn.setAllCaps(false);

            // Because the height differs depending on the number of lines in the button, differentiate by button type
            int height = ParamDefinition.PAPER_TYPE_HEIGHT;
            // Thickness buttons get their own height because their label has a second line with
            // the range.
            if (buttonKind == ButtonKind.PAPER_THICKNESS) {
                height = ParamDefinition.PAPER_THICKNESS_HEIGHT;
            }
            // All kinds share the same width and right and bottom margins.
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ParamDefinition.PAPER_TYPE_WIDTH, height);

            // Set the right and bottom margins of the button
            btnParams.setMargins(0, 0, ParamDefinition.PAPER_TYPE_MARGIN_RIGHT, ParamDefinition.PAPER_TYPE_MARGIN_BOTTOM);
            btn.setLayoutParams(btnParams);

            if (buttonKind == ButtonKind.PAPER_TYPE) {
                // Paper type: one line with the paper type name
                Log.d(TAG, "paperTypeButtons : i = " + i + ", langIdList.get(i) = " + langIdList.get(i));

                // A null string leaves the button blank until updateString sets its text.
                String str = StringIdConverter.getInstance().convertId2String(context, langIdList.get(i));
                Log.d(TAG, "paperTypeButtons : str = " + str);

                if (str != null) {
                    btn.setText(str);
                }
            } else if (buttonKind == ButtonKind.PAPER_THICKNESS) {
                Log.d(TAG, "paperThicknessButtons : i = " + i + ", langIdList.get(i) = " + langIdList.get(i));

                String str1 = StringIdConverter.getInstance().convertId2String(context, langIdList.get(i));
                Log.d(TAG, "paperThicknessButtons : str1 = " + str1);

                // If no thickness spec matches the ID, the range is built from 0 and 0.
                long min = 0;
                long max = 0;

                for (ThickSpecInfo info : this.thickSpecInfoList) {
                    Log.d(TAG, "info : trayThickLangId = " + info.trayThickLangId + ", domMin = " + info.domMin
                        + ", domMax = " + info.domMax + ", expMin = " + info.expMin + ", expMax = " + info.expMax);

                    if (langIdList.get(i).longValue() == info.trayThickLangId) {
                        // Only the DOM destination uses the domestic range; every other value,
                        // including -1, uses the export range.
                        min = (this.machineDest == ParamDefinition.SYSCONFIG_MACHINE_DEST_DOM) ? info.domMin : info.expMin;
                        max = (this.machineDest == ParamDefinition.SYSCONFIG_MACHINE_DEST_DOM) ? info.domMax : info.expMax;
                        break;
                    }
                }

                Log.d(TAG, "min = " + min + ", max = " + max + ", machineDest = " + this.machineDest);

                // Second line: thickness range
                String str2 = "\n" + String.valueOf(min) + context.getString(R.string.tv_maintenance_toner_amount_hyphen) + String.valueOf(max);
                Log.d(TAG, "paperThicknessButtons : str2 = " + str2);

                // A null name still leaves the range line on the button.
                String strAll = str2;

                if (str1 != null) {
                    strAll = str1 + str2;
                }

                // Stored at the same index as the button, e.g. min 64 and max 105 give "\n64", the
                // hyphen string and "105", which updateString reuses after a name change.
                this.paperThickString2List.add(str2);

                btn.setText(strAll);

                // The unit is appended separately so its HTML styling stays intact.
                btn.append(this.paperThickUnit);
            } else if (buttonKind == ButtonKind.PAPER_AUTO_SELECT) {
                // Index 0 is ON and 1 is OFF, the mapping putPaperSettingResult relies on.
                switch (i) {
                    case 0:
                        btn.setText(context.getString(R.string.announce_paper_set_title_auto_select_on));
                        break;

                    case 1:
                        btn.setText(context
                            .getString(R.string.announce_paper_set_title_auto_select_off));
                        break;

                    default:
                        break;
                }
            }

            // Unselected background
            btn.setBackground(context.getResources().getDrawable(R.drawable.bt_com_01_n));

            // Set click listeners
            final int index = i; // Index of button
            // The listener captures this button's index and kind; only a type click re-runs the
            // conflict check, because it alone changes which thicknesses are allowed. Buttons
            // disabled by setKeyAvailability receive no clicks.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d(TAG, "onClick");

                    updateButtonSelectedState(index, buttonKind);

                    if (buttonKind == ButtonKind.PAPER_TYPE) {

                        removeButtonsConflict();
                    }
                }
            });

            // Add button
            llPaperTypeColumn.addView(btn);
            // Adding in creation order keeps the button index equal to the ID list index.
            buttonList.add(btn);
        }
    }

    /**
     * Update views to show.
     *
     * @param rootView view to show and to set events.
     * @param updateDisplayingView view to set.
     */
    private void updateView(ViewGroup rootView, DisplayingView updateDisplayingView) {

        // Makes rootView the current view and, about 300 after, removes the views it replaced, so
        // the new dialog is on screen before the old one disappears.
        synchronized (VIEW_LOCK_OBJECT) {
            Log.i(TAG, "updateView");

            // Re-adding the current root would add the same view twice, so the call returns.
            if (rootView == this.currentView) {
                Log.i(TAG, "target view is already added");
                return;
            }

            // add current view to previous view list to remove
            this.previousViewList.add(this.currentView);

            // Add new view.
            this.currentView = rootView;
            // On the first call currentView is null; that null entry was added to the list and is
            // skipped by the null check at removal.
            this.windowManager.addView(rootView, this.layoutParams);

            // Set event capture on the background
            this.mMaskView = rootView.findViewById(R.id.windowMask);
            // Only layouts that contain windowMask get a mask; the last mask found is the one
            // maskAllKeys changes.
            if (this.mMaskView != null) {
                this.mMaskView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the touch on the mask; false lets it go on.
                        return mMaskAllKey;
                    }
                });
            }

            // update current view.
            this.displayingView = updateDisplayingView;
        }

        // An anonymous Handler bound to the calling thread's looper posts message 0 with a 300
        // delay; handleMessage removes every queued earlier view under the same lock updateView
        // uses.
        new Handler() {

            public void start() {
                sendMessageDelayed(obtainMessage(0), 300);
            }


            @Override
            public void handleMessage(Message msg) {
                synchronized (VIEW_LOCK_OBJECT) {
                    // Delete removed view.
                    try {
                        // The list can already be empty, e.g. when removePaperSettingWizzard
                        // cleared it before the delay ran.
                        if (previousViewList.isEmpty()) {
                            Log.d(TAG, "previousViewList is empty");
                            return;
                        }

                        for (ViewGroup previousView : previousViewList) {
                            if (previousView != null)
                                windowManager.removeView(previousView);
                        }

                        previousViewList.clear();
                        Log.i(TAG, "clear previousViewList");
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from removeView is caught and printed, and
                        // in that case the clear below does not run.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Update button by pressing button.
     *
     * @param index button index of paper type or paper thickness or automatic paper selection
     * @param buttonKind
     */
    @SuppressLint("NewApi")
	private void updateButtonSelectedState(int index, ButtonKind buttonKind) {

        // Gives the chosen button the bt_com_01_w background and all others bt_com_01_n, then
        // stores the index for the kind.
        Log.d(TAG, "updateButtonSelectedState : index = " + index + ", buttonKind = " + buttonKind);

        ArrayList<Button> buttonList = null;

        switch (buttonKind) {
            case PAPER_TYPE:
                buttonList = this.paperTypeButtons;
                break;

            case PAPER_THICKNESS:
                buttonList = this.paperThicknessButtons;
                break;

            case PAPER_AUTO_SELECT:
                buttonList = this.paperAutoSelectButtons;
                break;

            default:
                return;
        }

        // An index outside the list, e.g. -1, highlights no button, yet it is still stored below;
        // with no auto buttons only the index is stored.
        for (int i = 0; i < buttonList.size(); i++) {
            Button btn = buttonList.get(i);

            if (index == i) {
                btn.setBackground(context.getResources().getDrawable(
                    R.drawable.bt_com_01_w));
            } else {
                btn.setBackground(context.getResources().getDrawable(
                    R.drawable.bt_com_01_n));
            }
        }

        switch (buttonKind) {
            case PAPER_TYPE:
                this.selectedPaperTypeButtonIndex = index;
                Log.d(TAG, "selectedPaperTypeButtonIndex Updated : " + this.selectedPaperTypeButtonIndex);
                break;

            case PAPER_THICKNESS:
                this.selectedPaperThicknessButtonIndex = index;
                Log.d(TAG, "selectedPaperThicknessButtonIndex Updated : "
                    + this.selectedPaperThicknessButtonIndex);
                break;

            case PAPER_AUTO_SELECT:
                this.selectedPaperAutoSelectButtonIndex = index;
                Log.d(TAG, "selectedPaperAutoSelectButtonIndex Updated : "
                    + this.selectedPaperAutoSelectButtonIndex);
                break;

            default:
                break;
        }
    }

    /**
     * Deactivates thickness buttons that cannot be combined with the selected paper type.
     */
    private void removeButtonsConflict() {

        // button index for paper type selected
        Log.d(TAG, "removeButtonsConflict, selectedPaperTypeButtonIndex = "
            + this.selectedPaperTypeButtonIndex + ", selectedPaperThicknessButtonIndex = "
            + this.selectedPaperThicknessButtonIndex);

        // Paper thicknesses allowed for the selected paper type
        List<Long> availablePaperThickList = null;

        // Default paper thickness for paper type selected
        long defaultPaperThick = 0;

        // Find the combination entry of the selected paper type
        for (int i = 0; i < this.combinationList.size(); i++) {

            // Finds the combination entry for the selected type's ID; the first match gives the
            // allowed thicknesses and, by destination, the default thickness ID.
            if (this.paperTypeLangIdList.get(selectedPaperTypeButtonIndex) == this.combinationList.get(i).trayTypeLangId) {

                // Get a list of possible paper thicknesses
                availablePaperThickList = this.combinationList.get(i).trayThickList;

                // The default thickness depends on the machine destination
                defaultPaperThick =
                    (this.machineDest == ParamDefinition.SYSCONFIG_MACHINE_DEST_DOM)
                        ? this.combinationList.get(i).defaultTrayThickLangIdDom : this.combinationList.get(i).defaultTrayThickLangIdExp;

                Log.d(TAG, "defaultPaperThick = " + defaultPaperThick + ", i = " + i);

                break;
            }
        }

        // With a matching combination, the selected thickness is checked against the allowed list;
        // if it is not allowed, the default thickness is selected, and then each thickness button
        // is enabled only if its ID is allowed.
        if (availablePaperThickList != null) {
            Log.d(TAG, "availablePaperThickList.size = " + availablePaperThickList.size());

            // Store the paper thickness of the button which is pressed
            long selectedPaperThickLangId = this.paperThickLangIdList.get(this.selectedPaperThicknessButtonIndex);
            Log.d(TAG, "selectedPaperThickLangId = " + selectedPaperThickLangId);

            // Determine whether the paper thickness can be selected
            boolean canSelect = false;

            // Check whether the selected thickness is in the allowed list
            for (Long id : availablePaperThickList) {
                Log.d(TAG, "availablePaperThickList : id = " + id);
                // The Long element is unboxed, so the values are compared, not the object
                // references.
                if (selectedPaperThickLangId == id) {
                    canSelect = true;
                    break;
                }
            }

            Log.d(TAG, "canSelect = " + canSelect);

            // In the case of a conflict
            if (canSelect == false) {
                // Find the index of the default paper thickness in the paper thickness list
                int index = -1;
                // Looks up where the default thickness ID sits in the screen's thickness list,
                // e.g. default 20 in [10, 20, 30] gives index 1.
                for (int i = 0; i < this.paperThickLangIdList.size(); i++) {
                    if (defaultPaperThick == this.paperThickLangIdList.get(i)) {
                        index = i;
                        Log.d(TAG, "index = " + index);
                        break;
                    }
                }

                // Default paper thickness not found
                if (index == -1) {
                    // Without the default in the thickness list, the method returns before the
                    // enable pass, so every button keeps its earlier enabled state.
                    return;
                }

                // Select the default paper thickness button
                updateButtonSelectedState(index, ButtonKind.PAPER_THICKNESS);
            }

            // Every button is disabled first and re-enabled if its ID is in the allowed list, e.g.
            // thicknesses [A, B, C] with [A, C] allowed leave B disabled and dimmed.
            for (int i = 0; i < this.paperThickLangIdList.size(); i++) {
                // Once deactivate all by default
                setKeyAvailability(this.paperThicknessButtons.get(i), false);

                // Compare thickness IDs with the allowed list
                for (Long id : availablePaperThickList) {
                    if (this.paperThickLangIdList.get(i).longValue() == id.longValue()) {
                        // Activate allowed ones
                        setKeyAvailability(this.paperThicknessButtons.get(i), true);
                        break;
                    }
                }
            }
        } else {
            // Without a combination for the type, selections and enabled states stay as they were.
            Log.d(TAG, "availablePaperThickList Null");
        }
    }

    /**
     * Method to remove the enter paper notification screen.
     */
    public void removePaperSettingWizzard() {

        // Ends a session: stops both timers, sends the online request, removes all views under the
        // lock, resets state and stops listening for string updates.
        Log.i(TAG, "removePaperSettingWizzard");

        // The off timer is stopped but kept, so putPaperSettingResult can start it again in a
        // later session.
        if (this.dispOffWaitTimer != null) {
            this.dispOffWaitTimer.stop();
        }

        if (this.dispUpdateWaitTimer != null) {
            this.dispUpdateWaitTimer.stop();
            this.dispUpdateWaitTimer = null;
        }

        // The online request is sent on every removal, whether or not the offline request was
        // made.
        RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_ONLINE,
                ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);

        synchronized (VIEW_LOCK_OBJECT) {
            // displaying view
            this.displayingView = DisplayingView.NONE;

            // remove current view.
            if (this.currentView != null) {
                Log.i(TAG, "remove:remove currentView");
                // currentView is removed at once instead of waiting for the delayed handler, and
                // is nulled so showPaperSettingWizzard can start a new session.
                this.windowManager.removeView(this.currentView);
                this.currentView = null;
            }

            // remove previous views.
            if (!this.previousViewList.isEmpty()) {
                // Removing the queued views here and clearing the list leaves the delayed handler
                // of updateView nothing to remove.
                for (ViewGroup previousView : previousViewList) {
                    if (previousView != null)
                        this.windowManager.removeView(previousView);
                }

                previousViewList.clear();
                Log.i(TAG, "clear previousViewList");
            }

            // Resets the session fields while still holding the lock, so no click handler or
            // delayed removal sees a half-reset state.
            this.clearValues();
        }

        // After this, updateString is no longer called for conversion results until the next
        // showPaperSettingWizzard registers the listener again.
        StringIdConverter.getInstance().removeListener(mIStringIdConvertListener);
    }

    /**
     * Enable / disable a key and dim it while it is unavailable.
     *
     * @param v Target view.
     * @param isAvailable Available enabled.
     */
    private static void setKeyAvailability(View v, boolean isAvailable) {

        // A null view is ignored.
        if (v != null) {
            // A pressed view loses its pressed state when disabled, so it does not stay drawn as
            // pressed.
            if (v.isPressed() == true) {
                if (isAvailable == false) {
                    v.setPressed(false);
                }
            }

            // The enabled state decides whether clicks reach the listener set in showButtons.
            v.setEnabled(isAvailable);

            if (v.getVisibility() == View.VISIBLE) {
                // A disabled view that is not selected is held at 0.3 alpha by fillAfter; enabled
                // or selected views are held at full alpha.
                if ((isAvailable == false) && (v.isSelected() == false)) {
                    // For buttons unavailable
                    AlphaAnimation animation = new AlphaAnimation(0.3f, 0.3f);
                    animation.setDuration(0);
                    animation.setFillBefore(false);
                    animation.setFillAfter(true);
                    v.startAnimation(animation);
                } else {
                    // For buttons available
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
                    animation.setDuration(0);
                    animation.setFillBefore(false);
                    animation.setFillAfter(true);
                    v.startAnimation(animation);
                }
            } else {
                // A view that is not visible gets a zero-alpha animation without fillAfter, so no
                // alpha is kept after it.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.0f);
                animation.setDuration(0);
                animation.setFillBefore(false);
                animation.setFillAfter(false);
                v.startAnimation(animation);
            }
        }
    }

    /**
     * Preprocessing for the paper setting screen display.
     */
    private void prepareShowPaperSetting() {

        // Masks touches, sends the paper offline request and starts the timer whose callback gives
        // up on the setting screen and shows a removal dialog.
        Log.i(TAG, "prepareShowPaperSetting");

        maskAllKeys(true);
        RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_PAPER_OFFLINE,
                ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);

        this.dispUpdateWaitTimer = new UtilTimer(new Runnable() {

            @Override
            public void run() {

                // The callback posts its work to the main looper, so the request and the dialog
                // calls run on the main thread.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {

                    public void run() {

                        RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_ONLINE,
                                ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);
                        showDialogConfirmRemove();
                    }
                });
            }
        }, DISP_UPDATE_WAIT_TIME, "offlineResultWaitTimer");
        // The wait ends when showPaperSetting or receiveOfflineFail nulls the timer, or when this
        // callback runs.
        this.dispUpdateWaitTimer.start();
    }

    /**
     * Successful operation for receiveOfflineSuccess APLI.
     */
    public void receiveOfflineSuccess() {

        // Acts only if the confirm dialog was built in this session, since the offline request is
        // sent from its "no" button.
        if (this.rootDialogConfirmPaper == null) {
            Log.d(TAG, "does not display DialogConfirmPaper");
            return;
        }

        // showPaperSetting stops the update timer only after all its checks pass.
        showPaperSetting();
    }

    /**
     * An error for receiveOfflineFail APLI.
     */
    public void receiveOfflineFail() {

        // Acts only while the update timer is set, so a failure reported after the timer fired or
        // after the setting screen opened does nothing.
        if (this.dispUpdateWaitTimer != null) {
            this.dispUpdateWaitTimer.stop();
            this.dispUpdateWaitTimer = null;

            // Removal dialog and online request, as in the timer fallback but in reverse order.
            showDialogConfirmRemove();
            RequestToCats.getInstance(context).doApliofflinePaper(ParamDefinition.OFFLINE_MODE_ONLINE,
                    ParamDefinition.OFFLINE_SC_CONTROL_FALSE, ParamDefinition.OFFLINE_SUBMODE_CONTROL_0);
        }
    }

    /**
     * Text change processing.
     *
     * @param updatedStringId
     * @param convertResult
     */
    private void updateString(long updatedStringId, String convertResult) {

        // Applies a converted string to every view built in this session that shows the updated
        // ID: the dialog type and thickness lines, the setting screen buttons and its title.
        Log.d(TAG, "updateString : updatedStringId = " + updatedStringId + ", convertResult = "
            + convertResult);
        Log.d(TAG, "firstPaperTypeLangId = " + this.firstPaperTypeLangId
            + ", firstPaperThickLangId = " + this.firstPaperThickLangId);

        // Only the type line gets the "not displayed" to normal paper replacement; thickness lines
        // take the string as it is.
        if (updatedStringId == this.firstPaperTypeLangId) {
        	String convertResultModified = convertResult;

        	// If the acquired string marks the paper type as not displayed, display "normal paper" instead
        	if (convertResult.endsWith(context.getString(R.string.announce_paper_set_title_type_not_displayed))){
        		convertResultModified = context.getString(R.string.announce_paper_set_title_type_normal);
        	}
            if (this.rootDialogConfirmPaper != null) {
                ((TextView) this.rootDialogConfirmPaper.findViewById(R.id.main_paper_type)).setText(context
                    .getString(R.string.announce_paper_set_dialog_confirm_type)
                    + " " + convertResultModified);
            }
            if (this.rootDialogRemoveRole != null) {
                ((TextView) this.rootDialogRemoveRole.findViewById(R.id.main_paper_type)).setText(context
                    .getString(R.string.announce_paper_set_dialog_confirm_type)
                    + " " + convertResultModified);
            }
            if (this.rootDialogRemoveManual != null) {
                ((TextView) this.rootDialogRemoveManual.findViewById(R.id.main_paper_type)).setText(context
                    .getString(R.string.announce_paper_set_dialog_confirm_type)
                    + " " + convertResultModified);
            }
        }

        // The same ID can match both this and the type check, in which case both lines are
        // updated.
        if (updatedStringId == this.firstPaperThickLangId) {
            if (this.rootDialogConfirmPaper != null) {
                ((TextView) this.rootDialogConfirmPaper.findViewById(R.id.main_paper_thickness)).setText(context
                    .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                    + " " + convertResult);
            }
            if (this.rootDialogRemoveRole != null) {
                ((TextView) this.rootDialogRemoveRole.findViewById(R.id.main_paper_thickness))
                    .setText(context
                        .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                        + " " + convertResult);
            }
            if (this.rootDialogRemoveManual != null) {
                ((TextView) this.rootDialogRemoveManual.findViewById(R.id.main_paper_thickness))
                    .setText(context
                        .getString(R.string.announce_paper_set_dialog_confirm_thickness)
                        + " " + convertResult);
            }
        }

        // Once releasing the paper setting screen, it becomes null
        if (this.rootPaperSetting != null) {

            // Set the string on each paper type button with the updated ID
            if ((this.paperTypeLangIdList != null) && (this.paperTypeButtons != null)
                && (!this.paperTypeButtons.isEmpty())) {
                // Every index holding the updated ID is changed, so duplicate IDs all get the new
                // text.
                for (int i = 0; i < paperTypeLangIdList.size(); i++) {
                    if (this.paperTypeLangIdList.get(i) == updatedStringId) {
                        Log.d(TAG, "paperTypeLangIdList : i = " + i);
                        this.paperTypeButtons.get(i).setText(convertResult);
                    }
                }
            }

            // Set the string on each paper thickness button with the updated ID
            if ((this.paperThickLangIdList != null) && (this.paperThickString2List != null)
                && (this.paperThicknessButtons != null) && (!this.paperThicknessButtons.isEmpty())) {
                // Rebuilds the label as new name plus the stored range line plus the unit, e.g.
                // the name with "\n64-105" and the unit.
                for (int i = 0; i < this.paperThickLangIdList.size(); i++) {
                    if (this.paperThickLangIdList.get(i) == updatedStringId) {
                        Log.d(TAG, "paperThickLangIdList : i = " + i);
                        this.paperThicknessButtons.get(i).setText(
                            convertResult + this.paperThickString2List.get(i));
                        this.paperThicknessButtons.get(i).append(this.paperThickUnit);
                    }
                }
            }

            // The title is set only while the setting screen exists, as for the buttons.
            Log.d(TAG, "trayLangId = " + this.trayLangId);

            // setText for paper title
            if ((updatedStringId == this.trayLangId) && (this.rootPaperSetting != null)) {
            	((TextView) rootPaperSetting.findViewById(R.id.paper_setting_title))
                    .setText(convertResult);
            }
        }
    }

    /**
     * Notification for paper type setting result
     *
     * @param setPaperSetting Existence of paper type setting
     */
    private void putPaperSettingResult(boolean setPaperSetting) {

        // Masking touches first keeps further taps from reaching the view while the result is sent
        // and the removal is pending.
        maskAllKeys(true);

        // Cut choice made in the cut dialog, or true when that dialog was skipped.
        int paperCutInt = (this.isPaperTopCut == true)
            ? ParamDefinition.PAPER_SETTING_RESULT_CUT_YES : ParamDefinition.PAPER_SETTING_RESULT_CUT_NO;

        // Results selected
        int paperTypeThickSettingInt = ParamDefinition.PAPER_SETTING_RESULT_SETTING_NO;
        // With setPaperSetting false the IDs stay 0 and the auto value stays AUTO_NO.
        long paperTypeLangID = 0;
        long paperThickLangID = 0;
        int autoPaperSelectionInt = ParamDefinition.PAPER_SETTING_RESULT_AUTO_NO;

        if (setPaperSetting == true) {
            paperTypeThickSettingInt = ParamDefinition.PAPER_SETTING_RESULT_SETTING_YES;

            // Indices are turned back into IDs through the lists the buttons were built from.
            paperTypeLangID = this.paperTypeLangIdList.get(this.selectedPaperTypeButtonIndex);
            paperThickLangID = this.paperThickLangIdList.get(this.selectedPaperThicknessButtonIndex);

            // Index 0 (ON) maps to AUTO_YES and any other index to AUTO_NO, e.g. an initial value
            // of 1 stays AUTO_YES unless OFF was clicked.
            autoPaperSelectionInt = this.selectedPaperAutoSelectButtonIndex == 0
                ? ParamDefinition.PAPER_SETTING_RESULT_AUTO_YES : ParamDefinition.PAPER_SETTING_RESULT_AUTO_NO;
        }

        // The tray ID from the screen information is sent with every result.
        RequestToCats.getInstance(context).putPaperSettingResult(this.trayLangId,
            paperCutInt, paperTypeThickSettingInt, paperTypeLangID,
            paperThickLangID, autoPaperSelectionInt);

        // The timer is created on the first result and reused by later sessions.
        if (this.dispOffWaitTimer == null) {
            this.dispOffWaitTimer = new UtilTimer(new Runnable() {

                @Override
                public void run() {

                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {

                        public void run() {
                            removePaperSettingWizzard();
                        }
                    });
                }
            }, DISP_OFF_WAIT_TIME, "dispOffWaitTimer");
        }

        // Started on each result; its callback runs removePaperSettingWizzard on the main looper.
        this.dispOffWaitTimer.start();
    }

    /**
     * Clear the data.
     */
    private void clearValues() {

        // Resets per-session state; the first* values and ID lists are not reset here because
        // showPaperSettingWizzard and showPaperSetting overwrite them at the start of the next
        // session.
        machineDest = -1;

        // Emptied so the next session's thickness buttons start again at index 0 of this list.
        this.paperThickString2List.clear();

        this.trayInfo = null;
        this.localeTrayInfo = null;

        // Current view being displayed
        this.currentView = null;

        // A view that was previously displayed (being removed)
        this.previousViewList.clear();

        // For paper button
        this.paperTypeButtons.clear();
        // Buttons and indices are reset together so a button list and its index cannot refer to
        // different screens.
        this.selectedPaperTypeButtonIndex = 0;
        this.paperThicknessButtons.clear();
        this.selectedPaperThicknessButtonIndex = 0;

        // For Auto Paper Button
        this.paperAutoSelectButtons.clear();
        this.selectedPaperAutoSelectButtonIndex = 0;

        // For cutting flag
        this.isPaperTopCut = true;

        // Root View
        this.rootDialogScratch = null;
        this.rootDialogRod = null;
        this.rootDialogCut = null;
        // Nulling the roots re-opens the checks in showPaperSetting and receiveOfflineSuccess for
        // the next session and stops updateString from touching removed views.
        this.rootDialogConfirmPaper = null;
        this.rootDialogRemoveRole = null;
        this.rootDialogRemoveManual = null;
        this.rootPaperSetting = null;
    }

    /**
     * Lock or unlock the touch panel.
     *
     * @param mask
     */
    public void maskAllKeys(boolean mask) {

        // The flag takes effect at once for the touch listener; the visibility change applies only
        // to the last mask view found by updateView.
        this.mMaskAllKey = mask;

        if (this.mMaskView != null) {
            if (mask == true) {
                this.mMaskView.setVisibility(View.VISIBLE);
            } else {
                this.mMaskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener of conversion information string.
     */
    private IStringIdConvertListener mIStringIdConvertListener = new IStringIdConvertListener() {

        // Delegates every string update to updateString, which matches the ID against the fields
        // and views of the current session.
        @Override
        public void notifyUpdateString(long updatedStringId, String convertResult) {

            updateString(updatedStringId, convertResult);
        }

        // Clearing all strings triggers nothing here; shown text stays as it is.
        @Override
        public void notifyAllStringsCleared() {
        }
    };
}
