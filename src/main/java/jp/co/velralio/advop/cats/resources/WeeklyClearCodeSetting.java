package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;
import java.util.List;

/**
 * Weekly clear code setting. weekly_time and weekly_event hold one entry per timer slot, ten for
 * each day from Sunday to Saturday and ten for every day.
 */
public class WeeklyClearCodeSetting extends Resource {
    public int code_setting;
    public String power_on_code;
    public int weekly_mode;
    public List<Integer> weekly_time;
    public List<Integer> weekly_event;

    public WeeklyClearCodeSetting() {
    }

    public WeeklyClearCodeSetting(HashMap<String, Object> map) {
        super(map);
    }

    public int getCode_setting() {
        return code_setting;
    }

    public String getPower_on_code() {
        return power_on_code;
    }

    public int getWeekly_mode() {
        return weekly_mode;
    }

    public List<Integer> getWeeklyTimeList() {
        return weekly_time;
    }

    public List<Integer> getWeeklyEventList() {
        return weekly_event;
    }
}
