/*
 * Switches two LEDs on and off by writing "1" or "0" into brightness files under two fixed
 * directories. The constructor first makes sure each directory and its four control files exist,
 * and it seeds newly created files with default values. Files that already exist are left as they
 * are. The on/off methods then overwrite the brightness file of the first or second directory
 * through the inner FileOperation helper and report whether the write succeeded.
 */
package jp.co.velralio.advop.announce;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LedController {
    static final String TAG ="Announce:" + LedController.class.getSimpleName();

    /**
     * Index 0 is used by the home LED methods and index 1 by the BM LED methods.
     */
    static final String[] directPaths ={"/sys/class/leds/led3/", "/sys/class/leds/led5/"};
    /**
     * Order matters: CreatFile picks each new file's default value by this index, and every on/off
     * method writes to index 0.
     */
    static final String[] filePaths ={"brightness", "trigger", "delay_on", "delay_off"};

    static final String ON = "1";
    static final String OFF = "0";

    /**
     * Field initialisers run before the constructor body, so fo is ready when CreatFile uses it.
     */
    FileOperation fo = new FileOperation();

    public LedController(){
        /* LED制御ファイルを作成 */
        boolean isCreatFile = CreatFile(directPaths, filePaths);
        if(!isCreatFile){
            Log.e(TAG, "Unable Creat File");
        }
    }

    public boolean onHomeLed()
    {
        File file = new File(directPaths[0]+filePaths[0]);
        // Overwrites the file with "1" and returns false if opening or writing throws IOException.
        return fo.writeFile(file, ON);

    }

    public boolean offHomeLed()
    {
        File file = new File(directPaths[0]+filePaths[0]);
        return fo.writeFile(file, OFF);

    }
    public boolean onBMLed()
    {
        File file = new File(directPaths[1]+filePaths[0]);
        return fo.writeFile(file, ON);

    }

    public boolean offBMLed()
    {
        File file = new File(directPaths[1]+filePaths[0]);
        return fo.writeFile(file, OFF);

    }
    /**
     * ファイルの作成を行う
     *
     * @param directPaths
     * @param filePaths
     * @return true: 正常終了 false: 異常終了
     */
    public boolean CreatFile(String[] directPaths, String[] filePaths){
        // Stops at the first failed directory or file creation and returns false, leaving anything
        // made so far in place.
        for(int i = 0 ; i < directPaths.length ; i++){
            final File direct = new File(directPaths[i]);
            if(!direct.exists()){
                boolean isdirectSuccess = direct.mkdirs();
                if(!isdirectSuccess){
                    return false;
                }
            }
            for(int j = 0 ; j < filePaths.length ; j++){
                final File file = new File(directPaths[i]+filePaths[j]);
                //ディレクトリが作成されている場合、削除して作り直す.
                if ( file.isDirectory() ) {
                    file.delete();
                }
                if(!file.exists() ){
                    try {
                        file.createNewFile();
                    } catch (final IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                    // Defaults apply only to newly created files: brightness 0, trigger none,
                    // delay_on 0 and delay_off 0; the results of these writes are not checked.
                    switch(j){
                        case 0:
                            fo.writeFile(file, OFF);
                            break;
                        case 1:
                            fo.writeFile(file, "none");
                            break;
                        case 2:
                            fo.writeFile(file, "0");
                            break;
                        case 3:
                            fo.writeFile(file, "0");
                            break;
                    }
                }
            }
        }
        return true;
    }

    public class FileOperation{
        /**
         * ファイルの読み込みおよび文字列化を行う
         *
         * @param file
         * @return Stringにしたファイルの内容
         */
        public String readFromFile(final File file) {
            // Lines are joined without separators; on IOException the text read so far is
            // returned, and a missing file gives an empty string.
            final StringBuffer sb = new StringBuffer();

            try {
                final BufferedReader br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));

                String set = br.readLine();

                while( set != null ) {
                    sb.append(set);
                    set = br.readLine();
                }
                br.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * ファイルの出力を行う
         *
         * @param file
         * @param content
         * @return true: 正常終了 false: 異常終了
         */
        public Boolean writeFile( final File file, final String content) {
            try {
                // FileOutputStream without append truncates the file, so afterwards it holds only
                // the new content.
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream( file)));
                bw.write(content);
                bw.close();
            } catch (final IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
