package com.caltemex.showpdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor viewer's document core (the native AIP/PDF/OFD engine is not to be had
 * here). It opens a file, counts its pages with Android's PdfRenderer where the platform gives one
 * (else one page), keeps the pen strokes and text nodes it is given, draws plain page images with
 * the strokes on them, and on save writes the file back with its strokes and nodes as trailing
 * comment lines, which it reads again on the next open.
 */
class DJDocument {
    static final float PAGE_W = 595f, PAGE_H = 842f;
    private static final String MARK = "\n%DJ ";

    static class Node {
        String name, user, value = "";
        int type, page, x, y, w, h;
        Map<String, String> props = new LinkedHashMap<>();
    }

    static class Stroke {
        int page, color;
        float width;
        List<float[]> points = new ArrayList<>();
    }

    String path;
    byte[] body;
    int pageCount;
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final List<Stroke> strokes = new ArrayList<>();
    boolean changed;

    int open(String file) {
        File f = new File(file == null ? "" : file);
        if (!f.isFile()) {
            return -1;
        }
        try {
            byte[] all = Files.readAllBytes(f.toPath());
            String text = new String(all, StandardCharsets.ISO_8859_1);
            int cut = text.indexOf(MARK);
            body = cut < 0 ? all : java.util.Arrays.copyOf(all, cut);
            if (cut >= 0) {
                readMarks(new String(all, cut, all.length - cut, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return -2;
        }
        path = file;
        pageCount = countPages(f);
        changed = false;
        return pageCount;
    }

    private static int countPages(File f) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            return Math.max(1, renderer.getPageCount());
        } catch (Throwable e) {
            return 1;
        }
    }

    private void readMarks(String marks) {
        for (String line : marks.split("\n")) {
            if (!line.startsWith("%DJ ")) {
                continue;
            }
            String[] p = line.substring(4).split("\t", -1);
            if ("S".equals(p[0]) && p.length >= 5) {
                Stroke s = new Stroke();
                s.page = Integer.parseInt(p[1]);
                s.color = Integer.parseInt(p[2]);
                s.width = Float.parseFloat(p[3]);
                String[] xy = p[4].split(",");
                for (int i = 0; i + 1 < xy.length; i += 2) {
                    s.points.add(new float[]{Float.parseFloat(xy[i]), Float.parseFloat(xy[i + 1])});
                }
                strokes.add(s);
            } else if ("N".equals(p[0]) && p.length >= 10) {
                Node n = new Node();
                n.name = p[1];
                n.user = p[2];
                n.type = Integer.parseInt(p[3]);
                n.page = Integer.parseInt(p[4]);
                n.x = Integer.parseInt(p[5]);
                n.y = Integer.parseInt(p[6]);
                n.w = Integer.parseInt(p[7]);
                n.h = Integer.parseInt(p[8]);
                n.value = p[9];
                nodes.put(n.name, n);
            }
        }
    }

    int save(String target) {
        if (path == null || body == null) {
            return -1;
        }
        String to = target == null || target.isEmpty() ? path : target;
        StringBuilder marks = new StringBuilder();
        for (Stroke s : strokes) {
            marks.append(MARK).append("S\t").append(s.page).append('\t').append(s.color).append('\t').append(s.width).append('\t');
            for (float[] pt : s.points) {
                marks.append(pt[0]).append(',').append(pt[1]).append(',');
            }
        }
        for (Node n : nodes.values()) {
            marks.append(MARK).append("N\t").append(n.name).append('\t').append(n.user).append('\t').append(n.type)
                    .append('\t').append(n.page).append('\t').append(n.x).append('\t').append(n.y).append('\t')
                    .append(n.w).append('\t').append(n.h).append('\t').append(n.value.replace('\n', ' ').replace('\t', ' '));
        }
        try (FileOutputStream out = new FileOutputStream(to)) {
            out.write(body);
            out.write(marks.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return -2;
        }
        changed = false;
        return 1;
    }

    /** The nodes of a page (all pages for -1) written by a user (any user for null). */
    List<Node> nodesOf(int page, String user) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if ((page < 0 || n.page == page) && (user == null || user.equals(n.user))) {
                list.add(n);
            }
        }
        return list;
    }

    boolean hasStrokes(int page) {
        for (Stroke s : strokes) {
            if (s.page == page) {
                return true;
            }
        }
        return false;
    }

    /** A white page with its strokes and node texts, width or height derived from the other when 0. */
    Bitmap render(int page, int width, int height) {
        if (width <= 0 && height <= 0) {
            width = (int) PAGE_W;
        }
        if (width <= 0) {
            width = Math.max(1, (int) (height * PAGE_W / PAGE_H));
        }
        if (height <= 0) {
            height = Math.max(1, (int) (width * PAGE_H / PAGE_W));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(width / PAGE_W, height / PAGE_H);
        draw(canvas, page);
        return bitmap;
    }

    void draw(Canvas canvas, int page) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Stroke s : strokes) {
            if (s.page != page) {
                continue;
            }
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            for (int i = 1; i < s.points.size(); i++) {
                float[] a = s.points.get(i - 1), b = s.points.get(i);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        for (Node n : nodesOf(page, null)) {
            canvas.drawText(n.value, n.x, n.y + 14, paint);
        }
    }
}
