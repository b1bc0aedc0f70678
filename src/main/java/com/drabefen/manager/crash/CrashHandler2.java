/*
 * Gathers the logs of the last recorded crash into a temporary folder, zips it and uploads the zip
 * to an FTP server on an I/O pool thread. handleCrash drives every step: it reads the crash time
 * from CrashPrefs, then fills the folder with that day's log files, the platform log files, a
 * generated XML report, the crash log and, if asked, native dump files, and packs it. FTP settings
 * come from a CrashUploadParam when one is given, otherwise from an XML asset whose username and
 * password are RSA-decrypted. Instance fields carry the folder, the zip and the settings to the
 * upload thread and its listener. When the transfer completes, the listener deletes the local
 * files and resets the stored crash time to -1, so later calls return early.
 */
package com.drabefen.manager.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.drabefen.log.Logger2;
import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.model.ThreadPoolManager;
import com.drabefen.manager.util.RsaUtils;
import com.drabefen.manager.util.StoragePaths;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;
import org.zeroturnaround.zip.ZipUtil;

public class CrashHandler2 {
    private static final String crashDirName = "crash";
    private static final String appLogDirName = "applog";// 应用的log名称
    /**
     * Ends with a separator, so appending formatDate(crashTime) names the folder of the crash day,
     * shaped logRootDir + "yyyy-MM-dd".
     */
    private static final String logRootDir;
    /**
     * Has no trailing separator; copyDirectory accepts both forms. Its files are copied into the
     * applog subfolder of each crash folder.
     */
    public static final String platformLogDir;


    static {
        logRootDir = StoragePaths.rootPath + File.separator + "log"
                + File.separator;
        platformLogDir = StoragePaths.appPath + File.separator + "log"
                + File.separator + DevicePlatform.getPlatformName();
    }

    private Context context;
    /**
     * Set by handleCrash before archiveNativeCrashes and the zip step, which both build their
     * paths from it.
     */
    private File crashDir;
    private String ftpServer;
    private String ftpUsername;
    private String ftpPassword;
    /**
     * The FTP fields are filled by loadFtpConfig. handleCrash reloads them only while the server
     * or the username is empty, so later calls on the same instance keep the first settings.
     */
    private String ftpDir;// ftp服务器的根目录
    /**
     * Set just before uploadAsync. The listener's completed callback deletes this file.
     */
    private File uploadZipFile;
    /**
     * File name of the XML report inside the crash folder. It is only known after loadFtpConfig
     * has run, which handleCrash does before writing the report.
     */
    private String ftpReportName;
    private String filename;
    private CrashUploadParam crashUploadParam;

    /**
     * Returns early, after a log line, when external storage is not mounted, when no crash time is
     * stored (-1), or when that time's crash log is missing. The steps run in order: the folder is
     * filled first, the crash log is moved in after the report is written, and the zip is packed
     * only once every file is in place. The upload runs asynchronously, so this method returns
     * before the transfer ends.
     */
    public void handleCrash(Context context, boolean handleNativeLog, String filename, CrashUploadParam crashUploadParam) {
        this.filename = filename;
        this.crashUploadParam = crashUploadParam;
        // 判断是否有SD卡
        if (!isSdCardMounted() && context != null) {
            Logger2.i("CrashHandler", "sd not exist, return");
            return;
        }
        this.context = context;

        // 有记录崩溃,才继续做功能
        long crashTime = CrashPrefs.getCrashTime(context);
        // CrashPrefs returns -1 when no time is stored, and the completed listener writes -1 after
        // an upload, so a negative value means no crash is pending.
        if (crashTime < 0) {
            Logger2.i("CrashHandler", "crashTime < 0, return");
            return;
        }
        // The name is derived from the stored time and shaped "crash-yyyy-MM-dd-HH-mm-ss.log". It
        // is looked up in CrashHandler.CRASH_DIR.
        String crashFileName = CrashPrefs.getCrashLogFileName(crashTime);
        File crashFile = new File(CrashHandler.CRASH_DIR + File.separator
                + crashFileName);

        // 崩溃日志是否存在
        if (!crashFile.exists()) {
            Logger2.i("CrashHandler", "crashLogFile do not exists, return");
            return;
        }

        // 加载ftp服务器设置
        if (TextUtils.isEmpty(this.ftpServer) || TextUtils.isEmpty(this.ftpUsername)) {
            // A non-null crashUploadParam is used as given. Otherwise the XML asset named filename
            // is parsed.
            loadFtpConfig(context, filename, crashUploadParam);
        }

        // 创建崩溃信息日志所在的临时目录
        String dirname = CrashPrefs.getCrashDirName(crashTime);
        String tempDirPath = CrashHandler.CACHE_DIR + File.separator + dirname;
        this.crashDir = new File(tempDirPath);
        if (!this.crashDir.exists()) {
            this.crashDir.mkdirs();
        }

        // 拷贝log日志目录到临时目录
        String srcLogDir = logRootDir + CrashPrefs.formatDate(crashTime);
        try {
            // Only regular files directly inside the source are copied, and subfolders are
            // skipped. A missing source leaves an empty destination.
            copyDirectory(srcLogDir, tempDirPath + File.separator + "log");

            String srcAppLogDir = platformLogDir;
            copyDirectory(srcAppLogDir, tempDirPath + File.separator
                    + appLogDirName);

            // 输出崩溃信息文件到临时目录
            writeCrashInfoXml(context, this.crashDir.getAbsolutePath(), "",
                    crashDirName);

            // 把crash文件移到临时目录
            crashFile.renameTo(new File(this.crashDir.getAbsolutePath()
                    + File.separator + crashFileName));

            // 是否需要处理jni层so崩溃日志
            this.archiveNativeCrashes(handleNativeLog);

            // 压缩临时目录到zip包,上传ftp服务器完毕之后再删除
            this.uploadZipFile = new File(this.crashDir.getAbsolutePath() + ".zip");
            // Packs the folder into a sibling zip named folder + ".zip". uploadToFtp takes the
            // remote day folder from the first ten characters of this name.
            ZipUtil.pack(this.crashDir, this.uploadZipFile);

            Logger2.i("CrashHandler", "ready to upload crash file to ftp");

            // 上传ftp服务器
            this.uploadAsync(this.uploadZipFile);
        } catch (Exception e) {
            // Any failure in the block is only logged. The crash time stays stored, and no upload
            // is started.
            Logger2.e("CrashHandler", "", e);
        }
    }

    /**
     * When asked, moves the whole CrashHandler.NATIVE_CRASH_DIR into a "native" subfolder of
     * crashDir, after first renaming its .dmp files by modification time. It returns early when
     * hasCrashFiles finds no non-empty subfolder. An earlier "native" folder is deleted first so
     * the rename target is free. A failed rename is only logged, and the zip then goes out without
     * native dumps.
     */
    private void archiveNativeCrashes(boolean needSave) {
        if (needSave) {
            File jniCrashDir = new File(CrashHandler.NATIVE_CRASH_DIR);
            if (!hasCrashFiles(jniCrashDir)) {
                return;
            }

            // 以修改时间重命名dmp文件
            renameDumpFiles(jniCrashDir, 0);

            // 移动到临时目录中
            File jniCrash = new File(this.crashDir.getAbsoluteFile()
                    + File.separator + "native");
            deleteRecursively(jniCrash);
            if (!jniCrashDir.renameTo(jniCrash)) {
                Logger2.e("CrashHandler", "rename native crash dir fail");
            }
        }
    }

    /**
     * Walks subfolders depth-first. Because subdirCount starts at 0 and the walk stops once it
     * exceeds 10, folders up to ten levels below the root are handled. Each file whose extension
     * is exactly "dmp" (case-sensitive) is renamed in place to its last-modified time, giving a
     * name like "yyyy-MM-dd-HH_mm_ss_SSS.dmp".
     */
    private void renameDumpFiles(File file, int subdirCount) {
        if (file == null || !file.isDirectory() || subdirCount > 10) {
            return;
        }

        File[] jniFiles = file.listFiles();
        if (jniFiles == null) {
            return;
        }
        for (File jniFile : jniFiles) {
            if (jniFile.isDirectory()) {
                renameDumpFiles(jniFile, subdirCount + 1);
            } else {
                int lastDotIndex = jniFile.getName().lastIndexOf('.');
                // Skips names with no dot or ending in a dot, so the extension compared below is
                // never empty.
                if (lastDotIndex < 0 || lastDotIndex == jniFile.getName().length() - 1) {
                    continue;
                }
                if (!"dmp".equals(jniFile.getName().substring(
                        lastDotIndex + 1))) {
                    continue;
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss_SSS");
                String strDate = formatter.format(jniFile.lastModified());
                File renameFile = new File(jniFile.getParent()
                        + File.separator + strDate + ".dmp");
                // Clears the target name so renameTo is not blocked. When two dumps share a
                // millisecond timestamp, only the one renamed last survives.
                deleteRecursively(renameFile);
                jniFile.renameTo(renameFile);
            }
        }
    }

    /**
     * Returns true only if the folder holds at least one non-empty subfolder. As a side effect, it
     * deletes every top-level regular file and every empty subfolder, so loose top-level files
     * never reach the zip. An exception stops the scan and returns the result found so far.
     */
    private boolean hasCrashFiles(File file) {
        boolean result = false;
        try {
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (File crashFile : files) {
                        if (crashFile.isDirectory()) {
                            File[] crashFiles = crashFile.listFiles();
                            if (crashFiles == null || crashFiles.length == 0) {
                                crashFile.delete(); // 删除空文件夹
                            } else {
                                result = true;
                            }
                        } else {
                            // 删除文件
                            crashFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.e("CrashHandler", "", e);
        }

        return result;
    }

    // srcPath:old     destdirPath:new
    private void copyDirectory(String srcPath, String destDirPath) {
        // Creates destDirPath and copies each regular file directly inside srcPath into it, using
        // a 5 KB buffer. If srcPath does not exist, list() returns null, the loop throws, and the
        // catch logs it, leaving only the empty destination. An error partway through skips the
        // remaining files; finally closes the streams of the file in progress.
        File newfile = null;

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            (new File(destDirPath)).mkdirs();
            String[] filelist = (new File(srcPath)).list();

            for (String file : filelist) {
                // Accepts source paths with or without a trailing separator, giving a single
                // separator either way.
                if (srcPath.endsWith(File.separator)) {
                    newfile = new File(srcPath + file);
                } else {
                    newfile = new File(srcPath + File.separator + file);
                }
                if (newfile.isFile()) {
                    input = new FileInputStream(newfile);
                    output = new FileOutputStream(destDirPath + "/"
                            + newfile.getName());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    // 刷新此缓冲的输出流
                    output.flush();
                    // Each pair of streams is closed per file. Closing them again in finally has
                    // no effect on streams that are already closed.
                    input.close();
                    output.close();
                }
            }// end for
        } catch (Exception e) {
            Logger2.e("CrashHandler", "复制整个文件夹内容操作出错", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 判断是否存在sd存储卡
    private boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount is treated as no card.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * A non-null crashUploadParam wins, and its five FTP strings are used as plain text, without
     * decryption. Otherwise it reads the text of the ftpDir, ftpServer, ftpUsername, ftpPassword
     * and ftpReportName elements at any depth of the asset, with later duplicates overwriting
     * earlier ones and other tags ignored. Any parse or decrypt exception is printed and leaves
     * the fields as far as they were read; for example, an asset without ftpReportName leaves that
     * field null.
     */
    private void loadFtpConfig(Context context, String filename, CrashUploadParam crashUploadParam) {
        if (crashUploadParam != null) {
            ftpDir = crashUploadParam.ftpCrashDir;
            ftpServer = crashUploadParam.ftpServer;
            ftpUsername = crashUploadParam.ftpUserName;
            ftpPassword = crashUploadParam.ftpUserPwd;
            ftpReportName = crashUploadParam.ftpReportName;
            return;
        }
        InputStream in = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            in = context.getAssets().open(filename);
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();
            // 结束标志
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 文档开始
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // 元素开始
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Tag names are matched case-sensitively.
                        if (tag.equals("ftpDir")) {
                            ftpDir = parser.nextText();
                        } else if (tag.equals("ftpServer")) {
                            ftpServer = parser.nextText();
                        } else if (tag.equals("ftpUsername")) {
                            ftpUsername = parser.nextText();
                        } else if (tag.equals("ftpPassword")) {
                            ftpPassword = parser.nextText();
                        } else if (tag.equals("ftpReportName")) {
                            ftpReportName = parser.nextText();
                        }
                        break;
                    // 元素结束
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // nextText leaves the parser on the element's END_TAG, and next() then moves past
                // it.
                eventType = parser.next();
            }

            // 解密用户名和密码
            if (!TextUtils.isEmpty(ftpUsername) && !TextUtils.isEmpty(ftpPassword)) {
                decryptCredentials(ftpUsername, ftpPassword);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats both values as hex text of RSA ciphertext. It trims them, converts them with
     * RsaUtils.hexToBytes and decrypts them with RsaUtils.decryptByPublicKey under the embedded
     * public key. The fields are replaced only after both decryptions succeed, using the platform
     * default charset, so a failure keeps both hex values.
     */
    private void decryptCredentials(String username, String password) throws Exception{
        // 公钥
        String publicKeyHex = "RSA_PUBLIC_KEY_HEX_PLACEHOLDER";
        byte[] publicKeyByte = RsaUtils.hexToBytes(publicKeyHex);

        // 私钥
        String privateKeyHex = "RSA_PRIVATE_KEY_HEX_PLACEHOLDER";
        RsaUtils.hexToBytes(privateKeyHex);


        byte[] userNameCipher = RsaUtils.hexToBytes(username.trim());
        byte[] userPwdCipher = RsaUtils.hexToBytes(password.trim());
        //公钥解密
        byte[] srcUsername = RsaUtils.decryptByPublicKey(userNameCipher, publicKeyByte);
        byte[] srcPassword = RsaUtils.decryptByPublicKey(userPwdCipher, publicKeyByte);

        ftpUsername = new String(srcUsername);
        ftpPassword = new String(srcPassword);
    }

    /**
     * Writes a root element holding time, device, product and version data, runinfo from
     * getCrashSummary, empty audio tags, an error block with the fixed code "2001", the given
     * error text and description, and an empty contact. handleCrash passes "crash" as the text and
     * "" as the description. A newline text node follows each tag. Serializer errors are printed,
     * not thrown, so handleCrash goes on and may zip a partial report.
     */
    private void writeCrashInfoXml(Context context, String filepath,
                                   String strDesc, String strErrText) {
        // The File is built before the try block. A null ftpReportName makes the constructor
        // throw, and handleCrash's catch then ends the run.
        File xmlFile = new File(filepath, ftpReportName);
        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(xmlFile);
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text(System.getProperty("line.separator"));

            serializer.startTag(null, "root");
            serializer.text(System.getProperty("line.separator"));
            writeXmlElement(serializer, "time", CrashPrefs.getTimeInfo());
            writeXmlElement(serializer, "osinfo", CrashPrefs.getOsInfo());
            writeXmlElement(serializer, "cpuinfo", CrashPrefs.getCpuInfo());
            writeXmlElement(serializer, "meminfo", CrashPrefs.getMemInfo());
            writeXmlElement(serializer, "productid", CrashPrefs.getProductId());
            writeXmlElement(serializer, "product", CrashPrefs.getProductName());
            writeXmlElement(serializer, "version", CrashPrefs.getVersion());
            writeXmlElement(serializer, "runinfo",
                    CrashPrefs.getCrashSummary(context));
            writeXmlElement(serializer, "audiocap", "");
            writeXmlElement(serializer, "audioplay", "");
            writeXmlElement(serializer, "videocap", CrashPrefs.getVideoCapInfo());

            serializer.startTag(null, "error");
            serializer.text(System.getProperty("line.separator"));
            serializer.startTag(null, "item");
            serializer.text(System.getProperty("line.separator"));
            writeXmlElement(serializer, "code", "2001");
            writeXmlElement(serializer, "text", strErrText);
            serializer.endTag(null, "item");
            serializer.text(System.getProperty("line.separator"));
            writeXmlElement(serializer, "desc", strDesc);
            serializer.endTag(null, "error");
            serializer.text(System.getProperty("line.separator"));

            writeXmlElement(serializer, "contact", "");
            serializer.endTag(null, "root");
            serializer.endDocument();

            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty data becomes empty text, so the element is always written. Errors are printed,
     * and the rest of the document continues.
     */
    private void writeXmlElement(XmlSerializer serializer, String name,
                                 String data) {
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        try {
            serializer.startTag(null, name);
            serializer.text(data);
            serializer.endTag(null, name);
            serializer.text(System.getProperty("line.separator"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 异步线程上传
    private void uploadAsync(final File uploadFile) {
        // Runs uploadToFtp on ThreadPoolManager's I/O executor. The task reads this instance's
        // fields when it runs, not when it is queued.
        ThreadPoolManager.getInstance().executeIo(() -> uploadToFtp(uploadFile));
    }

    private void uploadToFtp(File uploadFile) {
        // Connects to ftpServer on the default port, logs in and changes to ftpDir. It then enters
        // a subfolder named after the first ten characters of the zip name, creating it if
        // missing. For a zip named "yyyy-MM-dd-HH-mm-ss-{uuid}.zip", that prefix is the date, so
        // each day's crashes share one remote folder. Any exception is logged, and finally closes
        // the connection, sending QUIT.
        FTPClient ftpClient = new FTPClient();
        try {
            // 建立连接
            ftpClient.connect(ftpServer); // 连接ftp服务器
            ftpClient.login(ftpUsername, ftpPassword); // 登录

            // 先切换到父目录
            ftpClient.changeDirectory(ftpDir);

            // 获取需要上传的文件名(前缀)
            String filePrefix = uploadFile.getName().substring(0,
                    "yyyy-MM-dd".length());

            // 判断filePrefix目录存在否
            if (!this.containsDirectory(ftpClient.list(), filePrefix)) {
                // Created in the current directory, ftpDir, so the day folder sits directly under
                // it.
                ftpClient.createDirectory(filePrefix);
            }

            // 进入这个目录
            ftpClient.changeDirectory(filePrefix);

            Logger2.i("CrashHandler", "start upload to ftp");
            // 上传对象文件
            ftpClient.upload(uploadFile, this.ftpListener);

        } catch (Exception e) {
            Logger2.e("CrashHandler", "", e);
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect(true);
                }
            } catch (Exception e) {
                Logger2.e("CrashHandler", "", e);
            }
        }
    }

    /**
     * Returns true only for an entry of directory type whose name matches exactly,
     * case-sensitively. A plain file with that name does not count, and a null list or an empty
     * name gives false.
     */
    private boolean containsDirectory(FTPFile[] list, String dirName) {
        if (list == null || TextUtils.isEmpty(dirName)) {
            return false;
        }

        for (FTPFile file : list) {
            if (file.getType() == FTPFile.TYPE_DIRECTORY) {// 文件类型为目录
                if (file.getName().equals(dirName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 递归删除文件夹和文件
    private void deleteRecursively(File f) {
        // Deletes depth-first: files directly, and folders only after their contents. A path that
        // is neither a file nor a folder is left alone. An exception is logged and can leave a
        // partial deletion.
        try {
            if (f.isFile()) {
                f.delete();
                return;
            }
            if (f.isDirectory()) {
                File[] delFiles = f.listFiles();
                if (delFiles == null || delFiles.length == 0) {
                    f.delete();
                    return;
                }
                for (int i = 0; i < delFiles.length; i++) {
                    File delFile = delFiles[i];
                    deleteRecursively(delFile);
                }
                f.delete();
            }
        } catch (Exception e) {
            Logger2.e("CrashHandler", "", e);
        }
    }

    // ftp上传监听
    private FTPDataTransferListener ftpListener = new FTPDataTransferListener() {
        // Progress callbacks are ignored. Only the start, end and failure of the transfer are
        // logged.
        @Override
        public void transferred(int arg0) {
        }

        @Override
        public void started() {
            Logger2.e("CrashHandler", "FTP Data Transfer start!");
        }

        @Override
        public void failed() {
            // A failed transfer removes nothing and leaves the stored crash time as it is.
            Logger2.e("CrashHandler", "FTP Data Transfer failed!");
        }

        // Runs on the upload thread. It sends the crash report, deletes the CrashHandler.BASE_DIR
        // tree and the zip, and finally stores -1 using the context saved by handleCrash. Storing
        // -1 makes the next handleCrash return at its crash-time check.
        @Override
        public void completed() {

            // 上报崩溃
            CrashReporter reporter = new CrashReporter();
            reporter.uploadCrashReport();

            Logger2.i("CrashHandler", "FTP Data Transfer completed");

            // 上传完成后删除上传的文件
            deleteRecursively(new File(CrashHandler.BASE_DIR));

            // 删除上传的zip包
            uploadZipFile.delete();

            // 清除崩溃时间,防止一直上传
            CrashPrefs.saveCrashTime(context, -1L);
        }

        @Override
        public void aborted() {
            // An aborted transfer is only logged. The files and the crash time stay in place.
            Logger2.i("CrashHandler", "FTP Data Transfer aborted");
        }
    };
}
