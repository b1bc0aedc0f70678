/*
 * Unpacks a zip archive into a folder entry by entry, calling the listener's onStart once the
 * archive opens, onProgress after each entry and onFinish at the end. The class keeps no state in
 * fields, so its single shared instance can serve several callers.
 */
package com.quaralia.core.util.io.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    private static final ZipUtil INSTANCE = new ZipUtil();

    public static ZipUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Unpacks every entry of the archive under destDir on the calling thread. Entry names are read
     * with charset (UTF-8 when null). An I/O error stops the work: it is printed and onFinish is not
     * called.
     */
    public void unzip(String zipPath, String destDir, Charset charset, UnzipListener listener) {
        ZipFile zip = null;
        try {
            zip = charset == null ? new ZipFile(zipPath) : new ZipFile(new File(zipPath), charset);
            // A file that cannot be opened as a zip fails before any listener call.
            listener.onStart();
            // The total counts folder entries too, so done reaches total on the last entry
            // whatever its kind.
            int total = zip.size();
            int done = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // Canonical paths resolve ".." and symbolic links, so an entry such as "../x" maps
            // outside destDir and is caught below.
            String destCanonical = new File(destDir).getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // Passes when the target is destDir itself or lies under destDir plus a separator;
                // the separator keeps /data/out2 from matching /data/out. Any other entry stops
                // the whole unpack, leaving earlier entries on disk.
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here because an archive may list a file before its
                    // folder entry, or without one.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                listener.onProgress(++done, total);
            }
            listener.onFinish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    // Runs on success and failure alike; a close error is ignored.
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
