/*
 * Covers the shared utilities with small fixed inputs: ZipUtil extraction and its progress
 * callbacks, TaskExecutor result delivery, NumberUtil parsing and substring helpers, JsonUtil
 * lookups, DigestUtil hashing, FileUtil size formatting and PinyinUtil conversion. Files are
 * created in a TemporaryFolder, which JUnit removes after each test.
 */
package com.quaralia.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.JsonUtil;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.io.zip.UnzipListener;
import com.quaralia.core.util.io.zip.ZipUtil;
import com.quaralia.core.util.pinyin.PinyinUtil;
import com.quaralia.core.util.security.DigestUtil;
import com.quaralia.core.util.task.TaskExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesNestedEntriesAndReportsProgressInOrder() throws Exception {
        File zip = tmp.newFile("app.zip");
        // Two entries sit under nested folders with no directory entries in the archive, so the
        // extraction has to create app/ and app/pages/ itself.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("app/plugin.json"));
        out.write("{\"versionName\":\"1\"}".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("app/pages/index.html"));
        out.write("<html/>".getBytes("UTF-8"));
        out.close();
        File dir = tmp.newFolder("out");
        final List<String> events = new ArrayList<>();

        // Progress is reported per entry as done/total, 1/2 and then 2/2 for the two files,
        // between onStart and onFinish.
        ZipUtil.getInstance().unzip(zip.getAbsolutePath(), dir.getAbsolutePath(), null, new UnzipListener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int done, int total) { events.add(done + "/" + total); }
            public void onFinish() { events.add("finish"); }
        });

        assertEquals("[start, 1/2, 2/2, finish]", events.toString());
        assertEquals("{\"versionName\":\"1\"}", FileUtil.readFile(new File(dir, "app/plugin.json")));
        assertEquals("<html/>", FileUtil.readFile(new File(dir, "app/pages/index.html")));
    }

    @Test
    public void executorDeliversResultAndFailureOnTheMainThread() throws Exception {
        // Two worker threads, so the tasks may finish in any order; results are therefore checked
        // with contains.
        TaskExecutor executor = TaskExecutor.Builder.newBuilder().setThreadCount(2).build();
        final List<Object> got = new ArrayList<>();
        TaskCallback<String> callback = new TaskCallback<String>() {
            // Records "off-main" instead of the result when onSuccess runs on a worker thread, so
            // finding "done" also proves delivery on the main thread.
            public void onSuccess(String result) { got.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off-main"); }
            public void onFailed(Throwable t) { got.add(t.getMessage()); }
        };
        executor.execute(new Callable<String>() {
            public String call() { return "done"; }
        }, callback);
        executor.execute(new Callable<String>() {
            public String call() { throw new IllegalStateException("broken"); }
        }, callback);
        // With a null callback the result goes nowhere, so got still ends with exactly two
        // entries.
        executor.execute(new Callable<String>() {
            public String call() { return "nobody listens"; }
        }, null);

        // Up to 100 rounds of 20 ms, about 2 seconds, idling the main looper so callbacks posted
        // to it run.
        for (int i = 0; i < 100 && got.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, got.size());
        assertTrue(got.contains("done"));
        assertTrue(got.contains("broken"));
    }

    @Test
    public void parseIntFallsBackToDefaultAndTakesGsonNumbers() {
        // Unparsable text and null give the default, surrounding spaces are trimmed (" 7 " gives
        // 7), and the one-argument form defaults to 0.
        assertEquals(-1, NumberUtil.parseInt("1a", -1));
        assertEquals(1, NumberUtil.parseInt(null, 1));
        assertEquals(7, NumberUtil.parseInt(" 7 ", 0));
        assertEquals(0, NumberUtil.parseInt(""));
        // Gson reads JSON numbers of a Map<String, Object> as Double ("istop": 1 -> 1.0).
        Map<?, ?> row = new Gson().fromJson("{\"istop\":1}", Map.class);
        // 1.0 still parses to 1, so numeric map values from Gson can be read as ints.
        assertEquals(1, NumberUtil.parseInt(row.get("istop")));
        assertEquals("pkg.Bean", NumberUtil.substringBetween("java.util.List<pkg.Bean>", "<", ">"));
        assertEquals("/index.html", NumberUtil.trimStart("local:///index.html", "local://"));
    }

    @Test
    public void jsonStringIsNullWhenMissingAndErrorTextComesFromStatus() {
        JsonObject reply = new JsonParser().parse("{\"status\":{\"code\":0,\"text\":\"bad password\"},\"a\":null}").getAsJsonObject();
        // A missing key and an explicit JSON null both read as null, not as the text "null".
        assertNull(JsonUtil.getString(reply, "missing"));
        assertNull(JsonUtil.getString(reply, "a"));
        // getErrorText reads the text field of status.
        assertEquals("bad password", JsonUtil.getErrorText(reply));
    }

    @Test
    public void digestIsLowercaseMd5Hex() {
        // Expected value is the 32-character lowercase hex MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc"));
    }

    @Test
    public void formatSizeEndsInOneUnitLetterAfterANumber() {
        // 1536 * 1024 = 1572864 bytes, divided by 1024 twice gives 1.5, shown with two decimals
        // and the unit letter M; 512 is below 1024 and stays in bytes.
        String size = FileUtil.formatSize(1536 * 1024);
        assertEquals("1.50M", size);
        // UpdateChecker strips the last character and parses the rest.
        assertEquals(1.5, Double.parseDouble(size.substring(0, size.length() - 1)), 0.001);
        assertEquals("512.00B", FileUtil.formatSize(512));
    }

    @Test
    public void pinyinOfChineseNamesKeepsOtherCharacters() {
        // Each Chinese character becomes toneless pinyin with ü written as v, while Latin letters
        // and digits pass through unchanged.
        assertEquals("zhangsan", PinyinUtil.getPinyin("张三"));
        assertEquals("lv", PinyinUtil.getPinyin("吕"));
        assertEquals("a1wang", PinyinUtil.getPinyin("a1王"));
    }
}
