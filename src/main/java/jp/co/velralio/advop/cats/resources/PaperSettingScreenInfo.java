/*
 * Holds the paper setting screen's display flag and initial values, copied by Resource from the
 * monitor service's map by field name. Absent keys leave the fields at 0.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Paper setting screen request: the display flag and the screen's initial values.
 */
public class PaperSettingScreenInfo extends Resource {
    public int screen_disp;
    public int manual_feed_tray;
    public int ink_head_height;
    public int auth_check;
    /**
     * The three lang_id fields are long, so a map value goes through longValue. A numeric string
     * such as "42" is parsed as a decimal first.
     */
    public long set_tray_lang_id;
    public long paper_type_lang_id;
    public long paper_thick_lang_id;
    public int auto_paper_selection;

    public PaperSettingScreenInfo(HashMap<String, Object> map) {
        super(map);
    }

    public int getScreenDisp() {
        return screen_disp;
    }

    public int getManualFeedTray() {
        return manual_feed_tray;
    }

    public int getInkHeadHeight() {
        return ink_head_height;
    }

    public int getAuthCheck() {
        return auth_check;
    }

    public long getSetTrayLangID() {
        return set_tray_lang_id;
    }

    public long getPaperTypeLangID() {
        return paper_type_lang_id;
    }

    public long getPaperThickLangID() {
        return paper_thick_lang_id;
    }

    public int getAutoPaperSelection() {
        return auto_paper_selection;
    }
}
