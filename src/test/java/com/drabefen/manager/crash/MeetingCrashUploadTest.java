/*
 * setUp starts a PlatformServer and a FakeFtpServer on free ports, with one FTP account and a
 * /crash directory, writes the FTP settings and app key into the crash-upload preferences and
 * points the crash-analysis address at the server; tearDown stops both. The main test enters a
 * room, crashes a thread through ExitBlocker so the handler writes a log and summary without
 * ending the JVM, then calls initSdk as the next start and polls until the report arrives and the
 * stored crash time is reset. The second test shows that a crash outside a room is still written,
 * with an empty user name.
 */
package com.drabefen.manager.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.manager.config.ServerConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import platformserver.MeetingEndpoints;
import platformserver.PlatformServer;

/**
 * A crash in one run of the app, caught by the meeting layer's handler, is zipped, put on the FTP
 * server and reported to the analysis endpoint by the meeting layer's start in the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingCrashUploadTest {

    private PlatformServer server;
    private FakeFtpServer ftp;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Storage is set to mounted before any crash is written; the tests read the crash log back
        // from CRASH_DIR.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = PlatformServer.start(0);
        ftp = new FakeFtpServer();
        // Port 0 lets the FTP server pick a free port, read back below with getServerControlPort.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("crash", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/crash"));
        ftp.setFileSystem(files);
        ftp.start();
        // commit writes synchronously, so the settings are in place before the test body runs.
        app.getSharedPreferences(HstApplication.CRASH_UPLOAD_PREFS, 0).edit()
                .putString("ftpServer", "127.0.0.1:" + ftp.getServerControlPort())
                .putString("ftpUserName", "crash").putString("ftpUserPwd", "secret")
                .putString("ftpCrashDir", "/crash").putString("appKey", "meeting-app").commit();
        ServerConfig.updateAddress(app, Collections.singletonMap("ANALYSIS_POST_CRASHINFO",
                server.baseUrl() + "analysis/postCrashInfo"));
    }

    @After
    public void tearDown() {
        ftp.stop();
        server.stop();
    }

    @Test
    public void crashInRoomIsWrittenThenUploadedOnNextStart() throws Exception {
        // Entering room 8001 as a known user and idling puts the user name and room id where the
        // crash summary picks them up.
        HstLoginManager.getInstance().enterRoom(app, "meeting.local", "1089", "zhangsan", "111111", "8001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ExitBlocker.crashOnThread(new IllegalStateException("meeting boom"));

        // The crash time the handler stored is what names the log file.
        long crashTime = CrashPrefs.getCrashTime(app);
        File log = new File(CrashHandler.CRASH_DIR, CrashPrefs.getCrashLogFileName(crashTime));
        String text = new String(Files.readAllBytes(log.toPath()));
        // MODEL= shows device fields are written next to the stack trace.
        assertTrue(text, text.contains("IllegalStateException: meeting boom") && text.contains("MODEL="));
        String summary = CrashPrefs.getCrashSummary(app);
        assertTrue(summary, summary.contains("UserName:zhangsan") && summary.contains("RoomID:8001"));

        // the next start
        HstLoginManager.getInstance().initSdk(app);
        List<JsonObject> reports = MeetingEndpoints.crashReports(server);
        // Polls up to 200 × 50 ms until a report exists and the crash time is back to -1, both of
        // which the upload does in the background.
        for (int i = 0; i < 200 && (reports.isEmpty() || CrashPrefs.getCrashTime(app) != -1); i++) {
            Thread.sleep(50);
            reports = MeetingEndpoints.crashReports(server);
        }
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals("meeting-app", report.get("appkey").getAsString());
        assertEquals("IllegalStateException", report.get("crashAddress").getAsString());
        assertTrue(report.get("crashDesc").getAsString().contains("meeting boom"));
        // downloadURL is used as a path in the fake FTP file system; the zip stored there must
        // hold a crashinfo.xml mentioning the room.
        FileEntry zip = (FileEntry) ftp.getFileSystem().getEntry(report.get("downloadURL").getAsString());
        byte[] info = ZipUtil.unpackEntry(zip.createInputStream(), "crashinfo.xml");
        assertTrue(new String(info, "UTF-8").contains("RoomID:8001"));
        // After a successful upload the local log is deleted and the crash time reset.
        assertFalse(log.exists());
        assertEquals(-1, CrashPrefs.getCrashTime(app));
    }

    @Test
    public void crashOutsideMeetingIsStillWritten() throws Exception {
        // Leaving the meeting room first means no user is current, so the summary's UserName field
        // is empty.
        ConfDataContainer.getInstance().exitMeetingRoom();
        ExitBlocker.crashOnThread(new IllegalArgumentException("no room"));

        File log = new File(CrashHandler.CRASH_DIR, CrashPrefs.getCrashLogFileName(CrashPrefs.getCrashTime(app)));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalArgumentException: no room"));
        assertTrue(CrashPrefs.getCrashSummary(app).contains("UserName:;"));
    }
}
