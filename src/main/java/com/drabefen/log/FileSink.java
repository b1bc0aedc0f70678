/*
 * Writes each formatted line to the file for the message's own day, keeping that file open between
 * calls and reopening in append mode when the day changes. The methods that touch the stream are
 * synchronized, so lines from different threads do not interleave. A write error closes and
 * forgets the stream, and the next line reopens the file.
 */
package com.drabefen.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Appends formatted lines to one file a day, yyyy-MM-dd.log in the given folder.
 */
public class FileSink implements LogSink {

    private final File dir;

    private OutputStream out;

    private File file;

    public FileSink(File dir) {
        this.dir = dir;
    }

    @Override
    public boolean needsFormatting() {
        return true;
    }

    @Override
    public synchronized void write(String formatted, LogMessage message) {
        try {
            // The day comes from the message's timestamp in the default time zone, not from the
            // current clock.
            File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(message.time)) + ".log");
            // file is null after close(), so this branch also reopens the file after an error.
            if (!today.equals(file)) {
                close();
                dir.mkdirs();
                // Append mode keeps lines already written that day, for example before a restart.
                out = new FileOutputStream(today, true);
                file = today;
            }
            // The line is encoded in the platform's default charset.
            out.write(formatted.getBytes());
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /**
     * The current day's file as written so far, one entry, or none before the first line.
     */
    synchronized List<byte[]> getLogBytes() {
        List<byte[]> result = new ArrayList<byte[]>();
        // Flushes first, so the read sees every line written so far.
        flush();
        try {
            if (file != null && file.exists()) {
                result.add(Files.readAllBytes(file.toPath()));
            }
        } catch (IOException e) {
            // A read failure yields the empty list.
            return result;
        }
        return result;
    }

    private void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
            // the stream is dropped either way
        }
        out = null;
        file = null;
    }
}
