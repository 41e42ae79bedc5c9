package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Whether the weekly clear screen may be shown.
 */
public class WeeklyClearDispReq extends Resource {
    public int disp;

    public WeeklyClearDispReq(HashMap<String, Object> map) {
        super(map);
    }

    public int getDisp() {
        return disp;
    }
}
