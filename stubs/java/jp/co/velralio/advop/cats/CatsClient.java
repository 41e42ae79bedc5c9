package jp.co.velralio.advop.cats;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import jp.co.velralio.advop.cats.resources.AppliOfflinePaperExecute;
import jp.co.velralio.advop.cats.resources.FeedExitPaperInfo;
import jp.co.velralio.advop.cats.resources.PaperSettingResultAns;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.SystemInfo;

/**
 * Stand-in for the device's CATS service client, which exists only on the device. It keeps the
 * device's state as JSON files in the folder named by the system property "cats.dir":
 * <ul>
 * <li>a get reads {@code <Resource>.json} with Gson, e.g. {@code Sysconfig.json};</li>
 * <li>a put, set or clear writes its arguments as a JSON array to {@code <method>.json}, e.g.
 * {@code setLimitCountScreenDisplay.json} holding {@code [0]}, replacing the previous call's;</li>
 * <li>putPaperSettingResult and doApliofflinePaper then read their answer the same way from
 * {@code PaperSettingResultAns.json} and {@code AppliOfflinePaperExecute.json}.</li>
 * </ul>
 * An unset property, a missing folder or a missing file throws IOException, as when the device
 * does not answer. The timeouts are accepted and not used.
 */
public class CatsClient {

    public static final String DIR_PROPERTY = "cats.dir";

    public CatsClient() {
    }

    public CatsClient(int connectTimeout, int readTimeout) {
    }

    public SystemInfo getSystemInfo() throws IOException {
        return read(SystemInfo.class);
    }

    public Sysconfig getSysconfig() throws IOException {
        return read(Sysconfig.class);
    }

    public FeedExitPaperInfo getFeedExitPaperInfo() throws IOException {
        return read(FeedExitPaperInfo.class);
    }

    public PaperSettingResultAns putPaperSettingResult(long setTrayLangID, int paperCut,
            int paperTypeThickSetting, long paperTypeLangID, long paperThickLangID,
            int autoPaperSelection) throws IOException {
        write("putPaperSettingResult", setTrayLangID, paperCut, paperTypeThickSetting,
                paperTypeLangID, paperThickLangID, autoPaperSelection);
        return read(PaperSettingResultAns.class);
    }

    public AppliOfflinePaperExecute doApliofflinePaper(String mode, String scControl,
            String subMode) throws IOException {
        write("doApliofflinePaper", mode, scControl, subMode);
        return read(AppliOfflinePaperExecute.class);
    }

    public void putWeeklyClearCodeDispState(int dispState) throws IOException {
        write("putWeeklyClearCodeDispState", dispState);
    }

    public void clearWeeklyClearCode() throws IOException {
        write("clearWeeklyClearCode");
    }

    public void setInformationScreenDisplayReq(int display, int timing) throws IOException {
        write("setInformationScreenDisplayReq", display, timing);
    }

    public void setLimitCountScreenDisplay(int display) throws IOException {
        write("setLimitCountScreenDisplay", display);
    }

    private static File file(String name) throws IOException {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null) {
            throw new IOException(DIR_PROPERTY + " is not set");
        }
        return new File(dir, name + ".json");
    }

    private static <T> T read(Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(
                new FileInputStream(file(type.getSimpleName())), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        }
    }

    private static void write(String method, Object... args) throws IOException {
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(file(method)), StandardCharsets.UTF_8)) {
            new Gson().toJson(args, writer);
        }
    }
}
