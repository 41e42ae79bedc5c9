package jp.co.velralio.advop.cats.resources;

/**
 * The CATS service's answer to an application offline (paper) request.
 */
public class AppliOfflinePaperExecute extends Resource {
    public int result;

    public int getResult() {
        return result;
    }
}
