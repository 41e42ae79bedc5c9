package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;
import java.util.List;

/**
 * Warning screen request: the display flag and the string IDs of the message lines.
 */
public class WarnScreenInfo extends Resource {
    public int screen_disp;
    public List<Integer> msg_lang_id;

    public WarnScreenInfo(HashMap<String, Object> map) {
        super(map);
    }

    public int getScreenDisp() {
        return screen_disp;
    }

    public List<Integer> getMsgLangId() {
        return msg_lang_id;
    }
}
