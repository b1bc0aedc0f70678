/*
 * Checks that Logger2.error with a FileSink attached is available at once from getLogBytes and
 * reaches a file in the sink's folder soon after, exception included. The file is polled for up to
 * 200 × 10 ms because it is written later; the sink is removed in finally so it does not stay
 * attached for other tests.
 */
package com.drabefen.log;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Logger2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A line logged with a FileSink attached is collected at once and reaches the day's file. */
    @Test
    public void fileSinkWritesLines() throws Exception {
        File dir = folder.newFolder("log");
        FileSink sink = new FileSink(dir);
        Logger2.addSink(sink);
        try {
            Logger2.error("Room", "entered 42", new IllegalStateException("boom"));
            StringBuilder collected = new StringBuilder();
            for (byte[] bytes : Logger2.getLogBytes()) {
                collected.append(new String(bytes));
            }
            assertTrue(collected.toString().contains("E/Room: entered 42"));
            String text = "";
            for (int i = 0; i < 200 && !text.contains("boom"); i++) {
                Thread.sleep(10);
                File[] files = dir.listFiles();
                // Only the first file in the folder is read, as the sink writes one file for the
                // day.
                text = files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
            }
            assertTrue(text, text.contains("E/Room: entered 42") && text.contains("IllegalStateException: boom"));
        } finally {
            Logger2.removeSink(sink);
        }
    }
}
