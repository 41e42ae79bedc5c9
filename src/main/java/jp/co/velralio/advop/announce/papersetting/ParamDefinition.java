/*
 * Shared constants for the paper-setting feature: button count and layout sizes, intent actions
 * and extra keys exchanged with other components, offline-mode strings, result codes, the interval
 * between CATS requests and sysconfig destination codes. There is no behaviour here. The action
 * strings and keys must match exactly what the senders and receivers on the other side use.
 */
package jp.co.velralio.advop.announce.papersetting;

public class ParamDefinition {
	
    public static final int NUM_BUTTON = 4;
	
    public static final int PAPER_TYPE_WIDTH = 194;
    public static final int PAPER_TYPE_HEIGHT = 47;
    
    public static final int PAPER_TYPE_MARGIN_RIGHT = 10;
    public static final int PAPER_TYPE_MARGIN_BOTTOM = 9;
    
    
    public static final int PAPER_THICKNESS_HEIGHT = 64;
    
    // MonitorServiceからの画面表示、解除・他システム連係結果受信するための定義
    public static final String DID_CHANGE_RESOURCE_PAPER_SETTING_SCREEN_INFO
	    = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.PaperSettingScreenInfo";
    public static final String INTENT_EXTRA_KEY_RESOURCE_NAME = "RESOURCE_NAME";
    /**
     * PaperSettingService reads this extra as a serialized HashMap to build a
     * PaperSettingScreenInfo.
     */
    public static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";
    
    // ADVOP_OWNER_FORCE_TRANSITION intent をRECEIVE
    public static final String ADVOP_OWNER_FORCE_TRANSITION
		= "jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION";

    // ADVOP_OWNER_FORCE_TRANSITION intent をキャンセル
    public static final String ADVOP_CANCEL_OWNER_FORCE_TRANSITION
		= "jp.co.velralio.advop.legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION";

    // オフライン結果を受信する
    public static final String APPLI_OFFLINE_RESULT
		= "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
    /**
     * The key holds an int, and the service compares it with the two mode values below.
     */
    public static final String MODE_DETAIL = "MODE_DETAIL";
    // 詳細
    public static final int MODE_DETAIL_APLI_OFFLINE_PAPER = 6;
    /**
     * Zero is also what Bundle.getInt returns for a missing MODE_DETAIL, so an absent value means
     * online.
     */
    public static final int MODE_DETAIL_APLI_ONLINE =0;

    public static final String OFFLINE_MODE_ONLINE = "online";
    public static final String OFFLINE_MODE_PAPER_OFFLINE = "paper_offline";
    public static final String OFFLINE_MODE_GO_ON = "go_on";
    
    public static final String OFFLINE_SUBMODE_CONTROL_0 = "0";
    public static final String OFFLINE_SC_CONTROL_FALSE = "false";
    public static final String OFFLINE_SC_CONTROL_TRUE = "true";
    
    // コントローラリブート通知のアクション
    public static final String NOTIFY_CONTROLLER_REBOOT_INFO
		= "jp.co.velralio.advop.monitorservice.NOTIFY_CONTROLLER_REBOOT_INFO";
    
    // コントローラリブート通知のパラメータキー
    public static final String NOTIFY_CONTROLLER_REBOOT_INFO_KEY_READY = "ready";    

    // 用紙設定後選択結果
    public static final int PAPER_SETTING_RESULT_SETTING_NO = 0;
    /**
     * Each result pair below uses 0 for no and 1 for yes.
     */
    public static final int PAPER_SETTING_RESULT_SETTING_YES = 1;

    public static final int PAPER_SETTING_RESULT_AUTO_NO = 0;
    public static final int PAPER_SETTING_RESULT_AUTO_YES = 1;

    public static final int PAPER_SETTING_RESULT_CUT_NO = 0;
    public static final int PAPER_SETTING_RESULT_CUT_YES = 1;

    /**
     * PaperSettingService handles this action, but PaperSettingReceiver does not forward it.
     */
    public static final String ACTION_OFFLINE_FAIL = "jp.co.velralio.advop.announce.papersetting.ACTION_OFFLINE_FAIL";

    //CATSにリクエストする間隔
    public static final long SEC_REQUEST_TO_CATS = 2000;
    
    //仕向け　
    public static final int SYSCONFIG_MACHINE_DEST_DOM = 0;
    /**
     * Destination codes run from 0 to 6 without gaps, with DOM at 0.
     */
    public static final int SYSCONFIG_MACHINE_DEST_NA = 1;
    public static final int SYSCONFIG_MACHINE_DEST_EU = 2;
    public static final int SYSCONFIG_MACHINE_DEST_CN = 3;
    public static final int SYSCONFIG_MACHINE_DEST_TW = 4;
    public static final int SYSCONFIG_MACHINE_DEST_ASIA = 5;
    public static final int SYSCONFIG_MACHINE_DEST_KO = 6;
    
}
