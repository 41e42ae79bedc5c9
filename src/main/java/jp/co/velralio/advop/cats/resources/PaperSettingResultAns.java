package jp.co.velralio.advop.cats.resources;

/**
 * The CATS service's answer to a paper setting result.
 */
public class PaperSettingResultAns extends Resource {
    public int result_ans;
}
