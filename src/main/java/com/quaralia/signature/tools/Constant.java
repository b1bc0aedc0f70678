/*
 * Keeps one lazily created instance of settings, defaults and cache key names for the signing and
 * document views, plus helpers built on them. The fields are public and mutable, so a change made
 * through getInstance is seen by every caller. The helpers parse file names, test which extensions
 * the signing view opens, append a user log to CacheStore, download with okdownload into
 * PathUtil's storage path, build the to-do detail address and format sizes. copyFontFile, the
 * executor field, copyRunning and waitingCallBacks work together so the bundled font is copied to
 * external storage by one schedule while later callers wait for its result.
 */
package com.quaralia.signature.tools;

import android.content.Context;
import android.os.Environment;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.signature.R;
import com.quaralia.signature.bean.SignFileBean;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class Constant {
    private static Constant instance;
    public String DJ_USER_NAME = "HWSEALDEMO";//电巨签名服务器用户登录名
    public String EJS_AIP_NODES = "ejs_aipNodes";//aip环节信息缓存Key
    public String EJS_UPLOAD_FILE_LIST = "ejs_uploadFileList";//待上传文件列表缓存Key
    public JSONArray UPLOAD_FILE_ARRAY = new JSONArray();     //待上传文件列表进度信息

    public String SIGN_FILE_BEAN = "SIGN_FILE_BEAN";
    /**
     * Keyed by integer and presized for 16 entries; because it lives in the singleton, entries
     * stay until something removes them.
     */
    public HashMap<Integer, SignFileBean> otherSignFileBean = new HashMap<>(16);//其他附件

    public int CONTENT_MAX_WIDTH = 50000;//设置电巨正文最大宽度
    public int CONTENT_MAX_HEIGHT = 50000;//设置电巨正文最大高度
    public int CHECK_IS_MOVE = 10;

    public String VIEW_MODE_BROWER = "0";//浏览模式

    public String VIEW_MODE_WRITE = "1";//编辑模式
    public int PAGE_MODE = 1;
    public String WRITE_MODE_DEFAULT = "0";//xml中默认的签章方式

    public String IS_SHOW_THUMBS = "1";
    public String IS_SHOW_ATTACHMENT = "1";
    public String IS_SHOW_ERASERMENU = "1";
    public String IS_SHOW_BACKMENU = "1";
    public String IS_SHOW_CLEARMENU = "1";

    public String IS_SHOW_HANDWRITE = "1";
    public String IS_SHOW_KEYBOARD = "1";

    public float DEFAULT_THUMBS_WIDTH = 0.3f;
    public float DEFAULT_THUMBS_HEIGHT = 0.25f;

    public boolean USE_FINGER_WRITE = true;
    public int BLOCK_SIZE = 2000;
    public String BLOCK_COLOR = "#FF0000";
    public int LOCATION_MOVE_TIME = 500;
    public String DEL_FORCETYPE_VALUE = "0";//默认是0，删除全部电子签章
    public String PREDEF_TIMEFORMAT = "1281";//预定义日期签章,四种日期格式,1281下午/上午 hh:mm
    public String ADD_FORCETYPE_VALUE6 = "64";//默认添加字符签章
    public String ADD_FORCETYPE_VALUE5 = "0";//默认添加电巨签章
    public String SIGN_PIC = "";
    public String USER_DISPLAY_NAME = "系统管理员";//电巨手写签批用户登录名

    public float SIGNPAD_HEIGHT = 0.25f;//签名板默认高度
    public float SIGNPAD_ALPHA = 0.7f;//设置签名板的透明度
    public int MAX_BB_SCALE = 3;//黑板批文最大放大缩小的比例
    /**
     * Allowed pen widths kept as strings; the default PEN_WIDTH of 5 is the middle entry.
     */
    public String[] PEN_WIDTH_SCOPE = {"2", "5", "8"};
    public int PEN_WIDTH = 5;//签名笔宽度
    public String PEN_COLOR = "#000000";//签名笔颜色

    public String[] DEFAULT_COLOR = {"#000000", "#FF0000", "#1F54A7", "#169AAD"};
    /**
     * Four radio ids named black, red, blue and green, lined up by position with the four entries
     * of DEFAULT_COLOR.
     */
    public int[] DEFAULT_BUTTON_ID = {R.id.radioBlack, R.id.radioRed, R.id.radioBlue, R.id.radioGreen};


    public String FONT_SIZE = "16";//汉字默认字号
    public String FONT_BOLD = "0";//汉字默认粗体

    public String USER_LOG_KEY = "ejs_userLog";//记录行为数据的缓存Key
    /**
     * Compared with VIEW_MODE_WRITE ("1") in addUserLog; with this default of "0", no log is
     * written until the value is changed.
     */
    public String SAVE_USER_LOGS = "0";//是否需要保存用户操作行为的数据

    public String EPW_ZWEDIT = "0";//0:套登记,1:套走读,2:套点聚
    public String EDIT_DOC_DOWNLOAD_NAME = "正文编辑.doc";
    public String EDIT_DOC_NAME = "正文编辑";
    public String EDIT_DOC_FILENAME = "原稿.doc";//正文编辑文件名称

    public String DEF_DOWNLOAD_FILENAME = "办文单";
    public String DOWNLOAD_SIGN_FILE_URL = "";//下载当前电子签名附件的地址

    public String MESSAGE_ITEM_GUID_UNLOCK = "";//设置待解锁的附件的message_item_guid

    public String TODO_DETAIL_PAGEURL = "todo_detail_pageurl";

    // aip,电巨正文可以直接打开的文件格式
    public String CAN_SIGN_FILE_AIP = "aip";
    public String CAN_SIGN_FILE_PDF = "pdf";
    public String CAN_SIGN_FILE_OFD = "ofd";

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Built once from the external storage root when the singleton is created; copyFontFile and
     * its task both look for the font here.
     */
    private String FONT_FILE_PATH = Environment.getExternalStorageDirectory() + "/caltemex/fonts/";
    private String FONT_FILE_NAME = "DroidSansFallback.ttf";
    /**
     * Set true by the task once it starts copying and false when the copy is found complete or
     * fails; together with the executor field it keeps copyFontFile from starting a second
     * schedule.
     */
    private boolean copyRunning = false;
    /**
     * Callbacks of calls that arrived while a copy was pending; guarded by its own monitor.
     */
    private final List<ResponseCallback> waitingCallBacks = new ArrayList<>();

    /**
     * Copies and empties the list inside one lock, so each waiting callback is handed out once and
     * the callbacks can be run after the lock is released.
     */
    private List<ResponseCallback> takeWaitingCallBacks() {
        synchronized (waitingCallBacks) {
            List<ResponseCallback> taken = new ArrayList<>(waitingCallBacks);
            waitingCallBacks.clear();
            return taken;
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance and every later
     * change to its fields is visible through it.
     */
    public static synchronized Constant getInstance() {
        if (instance == null) {
            instance = new Constant();
        }
        return instance;
    }

    /**
     * 添加用户操作的日志
     *
     * @param content 日志内容
     */
    public void addUserLog(String content) {

        // Appends the entry plus a <br/> separator to the text kept under USER_LOG_KEY. For
        // example, a stored a<br/> with content b becomes a<br/>b<br/>. An empty or missing value
        // starts a new log.
        if (!SAVE_USER_LOGS.equals(VIEW_MODE_WRITE)) {
            return;
        }
        String userLogs = "";
        if (!TextUtils.isEmpty(CacheStore.getValue(USER_LOG_KEY))) {
            userLogs = CacheStore.getValue(USER_LOG_KEY);
        }
        userLogs += content + "<br/>";
        CacheStore.put(USER_LOG_KEY, userLogs);
    }

    /**
     * Stores an empty string rather than removing the key, which addUserLog treats the same as no
     * log.
     */
    public void clearUserLog() {
        CacheStore.put(USER_LOG_KEY, "");
    }

    /**
     * 是否支持电巨批注的文件类型
     *
     * @param extensionName 文件名后缀
     * @return 是否支持
     */
    public boolean isSignFileUseDJContentView(String extensionName) {
        // Exact, case-sensitive match against aip, pdf and ofd, so PDF returns false. The
        // extension is expected without its dot, as getFileExtensionName returns it.
        if (extensionName.equals(CAN_SIGN_FILE_AIP)
                || extensionName.equals(CAN_SIGN_FILE_PDF)
                || extensionName.equals(CAN_SIGN_FILE_OFD)) {
            return true;
        }
        return false;
    }

    /**
     * 根据文件路径，获取文件名
     *
     * @param filePath 路径信息
     * @return 获取文件名称，与后缀
     */
    public String getFileName(String filePath) {
        // Keeps the text after the last slash, so sign/AIP/x.aip gives x.aip. With no slash,
        // lastIndexOf gives -1, the substring starts at 0 and the whole string is returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * 根据文件名获取后缀
     *
     * @param fileName 文件名称
     * @return 文件后缀
     */
    public String getFileExtensionName(String fileName) {
        // Returns the text after the last dot, so a.tar.gz gives gz. A name with no dot or ending
        // in a dot, such as readme or file., comes back unchanged rather than empty. Null or empty
        // input is returned as is.
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');

            if ((i > -1) && (i < (fileName.length() - 1))) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * Saves the file as fileName.extensionName in PathUtil's storage path, sending the bearer
     * token from RxHttpClient and a fixed User-Agent. The caller hears back only when the task
     * ends, never about progress.
     */
    public void downLoadFile(String fileName, String extensionName, String url, final ResponseCallback callBack) {
        String fileWithEx = fileName + "." + extensionName;
        Map<String, List<String>> headers = new HashMap<>();
        List<String> token = new ArrayList<>();
        token.add(RxHttpClient.getBearerToken());
        List<String> userAgent = new ArrayList<>();
        userAgent.add("EpointMobile/Platform_ANDROID");
        headers.put("Authorization", token);
        headers.put("User-Agent", userAgent);
        // Progress callbacks are spaced at least 150 ms apart. setPassIfAlreadyCompleted(false)
        // makes a file already completed under the same name download again instead of being
        // reported as done.
        com.liulishuo.okdownload.DownloadTask task = new DownloadTask.Builder(url, PathUtil.getStoragePath(), fileWithEx)
                .setMinIntervalMillisCallbackProcess(150)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers) // set header
                .build();
        // Only taskEnd acts: a completed download reports "", any other end cause a failure.
        task.enqueue(new DownloadListener4() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }


            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(@NonNull final DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4Assist.Listener4Model model) {


            }

            @Override
            public void progress(final DownloadTask task, long currentOffset) {

            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset) {

            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, @Nullable Exception e, @NonNull Listener4Assist.Listener4Model model) {
                if (cause == EndCause.COMPLETED) {
                    callBack.onResponse("");
                } else {
                    // The failure code is always 0. The message is the exception text when there
                    // is one, otherwise the end cause name such as CANCELED or ERROR.
                    callBack.onFailure(0, e != null ? e.getMessage() : cause.name(), null);
                }
            }
        });
    }

    /**
     * 获取待办详情H5地址
     *
     * @param url 我们自己H5做的界面路径
     */
    public String getTodoDetailPageUrl(String url) {
        String todoDetailUrl = "";
        try {
            url = URLDecoder.decode(url, "UTF-8");
            Uri originUrl = Uri.parse(url);
            String pageName = originUrl.getPathSegments().get(0);
            String detailPageName = "";
            if (TextUtils.isEmpty(CacheStore.getValue(TODO_DETAIL_PAGEURL))) {
                detailPageName = "todo_detail_all.html";
            } else {
                detailPageName = CacheStore.getValue(TODO_DETAIL_PAGEURL);
            }
            // Only an https prefix is kept; any other scheme is rebuilt as http.
            todoDetailUrl = (url.startsWith("https://") ? "https://" : "http://")
                    + originUrl.getAuthority() + "/" + pageName + "/H5/ejs.m7.mobileframe.oa/pages/todo/" + detailPageName;
        } catch (UnsupportedEncodingException e) {

        }
        // Stays empty when UTF-8 decoding throws UnsupportedEncodingException.
        return todoDetailUrl;
    }

    /**
     * Picks the largest unit whose integer quotient is at least 1, then formats the float value
     * with two decimals and three trailing spaces. For 1536, 1536/1024 is 1, so the result is 1.50
     * KB. 500 and any negative value fall through to the byte branch, e.g. 500 B.
     */
    public String byteToString(long b) {
        DecimalFormat df = new DecimalFormat("0.00");
        if ((b / 1024 / 1024 / 1024) >= 1)
            return df.format((float) b / 1024 / 1024 / 1024) + " GB   ";
        else if ((b / 1024 / 1024) >= 1)
            return df.format((float) b / 1024 / 1024) + " MB   ";
        else if ((b / 1024) >= 1)
            return df.format((float) b / 1024) + " KB   ";
        else
            return b + " B   ";
    }

    /**
     * 获取文件大小
     *
     * @param fileUrl fileName = sign/AIP/4E6E7B8B-F2D6-4D70-9CCF-4E318B6BC8AA.aip
     */
    public long getFileLength(String fileUrl) {
        // Appends fileUrl directly to the storage path, so any separator must come from the
        // caller's value. A missing file or a directory gives 0, the same as an empty file.
        String filePath = PathUtil.getStoragePath() + fileUrl;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * The callback runs on the caller's thread when the font is already present. Otherwise it runs
     * on the executor thread, once the task sees the copied file or a copy error.
     */
    public void copyFontFile(Context context, ResponseCallback callBack) {
        File fontFile = new File(FONT_FILE_PATH + FONT_FILE_NAME);
        // An existing, non-empty file is accepted at once.
        if (fontFile.exists() && fontFile.length() > 0) {
            callBack.onResponse("");
        } else {
            // Only one copy schedule runs at a time. A call made while one is pending schedules
            // nothing and is called back when that copy ends.
            if (scheduledExecutorService == null && !copyRunning) {
                scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
                // The task first runs after one second, then one second after each run ends. An
                // early run copies the asset, and a later run finds the file and ends the
                // schedule.
                scheduledExecutorService.scheduleWithFixedDelay(new CopyFontFileTask(context, callBack), 1, 1, TimeUnit.SECONDS);
            } else {
                synchronized (waitingCallBacks) {
                    waitingCallBacks.add(callBack);
                }
            }
        }
    }

    /**
     * Each run either finishes, when the font file exists and is non-empty, or copies the asset
     * again. It shares the outer instance's executor, flag and waiting list.
     */
    class CopyFontFileTask extends TimerTask {
        private Context context;
        private ResponseCallback callBack;

        CopyFontFileTask(Context context, ResponseCallback callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            try {
                File fontFile = new File(FONT_FILE_PATH + FONT_FILE_NAME);
                if (fontFile.exists() && fontFile.length() != 0) {
                    // Shutting down stops further runs, and clearing the field lets a later
                    // copyFontFile schedule again if the font goes missing.
                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdown();
                        scheduledExecutorService = null;
                    }
                    // The caller that started the schedule is answered before the waiting callers,
                    // each with an empty success string.
                    callBack.onResponse("");
                    copyRunning = false;
                    for (ResponseCallback waiting : takeWaitingCallBacks()) {
                        waiting.onResponse("");
                    }
                } else {
                    copyRunning = true;
                    // Creates the font folder before copying the asset of the same name there; an
                    // IOException from these steps lands in the catch below.
                    FileUtil.createDir(FONT_FILE_PATH);
                    FileUtil.copyAssetFile(context, FONT_FILE_NAME, FONT_FILE_PATH + FONT_FILE_NAME);
                }
            } catch (IOException e1) {
                // The schedule is cancelled, so a later copyFontFile call can try again.
                copyRunning = false;
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = null;
                }
                // Failure sends code 0 and an empty message to the starter and to every caller
                // waiting at that moment.
                callBack.onFailure(0, "", null);
                for (ResponseCallback waiting : takeWaitingCallBacks()) {
                    waiting.onFailure(0, "", null);
                }
            }
        }
    }
}
