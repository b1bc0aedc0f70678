/*
 * Builds an SVG as text in pieces that the caller appends in order. createHeader opens the svg
 * element sized from a rect; createText, createImage and createPath add the drawn content;
 * createMark adds the kg element and closes the svg, so it must come last. Colours are written as
 * #RRGGBB without alpha. The mark's id, index, user, text and date and the font names pass through
 * escape. Images are embedded as Base64 PNG data URIs made through the shared BitmapHelper.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Base64;

import com.almetix.kinggridsign.Point;

import java.util.List;

/** Writes the parts of a revision SVG: header, text lines, image, stroke path, and the kg mark that closes it. */
class SvgBuilder {

    StringBuilder createHeader(RectF rect) {
        // The width and height are rect.right and rect.bottom, so the drawing spans from the
        // origin to the rect's far corner; for example, (10,10,200,100) gives 200x100.
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"")
                .append(rect.right).append("\" height=\"").append(rect.bottom)
                .append("\" viewBox=\"0 0 ").append(rect.right).append(' ').append(rect.bottom).append("\">\n");
    }

    StringBuilder createText(List<StampLine> lines, float left, float top, float dx, float dy) {
        StringBuilder sb = new StringBuilder();
        for (StampLine line : lines) {
            if (line == null || line.getText() == null) {
                continue;
            }
            // The y value is the baseline. Without one, it falls back to height times (index + 1);
            // for example, height 30 at index 1 gives 60 below top + dy.
            float y = top + dy + (line.getBaseline() > 0 ? line.getBaseline() : line.getHeight() * (line.getIndex() + 1));
            sb.append("<text x=\"").append(left + dx).append("\" y=\"").append(y)
                    .append("\" fill=\"").append(hex(line.getTextColor())).append("\" font-size=\"").append(line.getTextSize())
                    .append("\" font-family=\"").append(escape(line.getFontName())).append("\">")
                    .append(escape(line.getText().replace("\r", " "))).append("</text>\n");
        }
        return sb;
    }

    StringBuilder createImage(Bitmap image, float left, float top, boolean stamp) {
        StringBuilder sb = new StringBuilder();
        if (image != null) {
            // BitmapHelper writes the bitmap as PNG, so its transparency is kept in the data URI.
            String data = Base64.encodeToString(BitmapHelper.getInstance().compressToBytes(image), Base64.NO_WRAP);
            sb.append("<image x=\"").append(left).append("\" y=\"").append(top).append("\" width=\"").append(image.getWidth())
                    .append("\" height=\"").append(image.getHeight()).append("\" xlink:href=\"data:image/png;base64,").append(data).append("\"/>\n");
        }
        return sb;
    }

    /** Strokes moved so that pageRect's corner lands on the offsets, scaled by scale. */
    StringBuilder createPath(Point[] points, float[] offsets, RectF pageRect, float scale) {
        StringBuilder sb = new StringBuilder();
        StringBuilder d = null;
        Point first = null;
        for (Point p : points) {
            // Example: point (150,80), a page rect at (100,50), scale 2 and offsets (10,0) give
            // (110,60).
            float x = (p.x - pageRect.left) * scale + offsets[0];
            float y = (p.y - pageRect.top) * scale + offsets[1];
            // A new subpath starts at the first point and at each point flagged start, and the
            // subpath before it is written out first.
            if (d == null || p.start) {
                closePath(sb, d, first);
                d = new StringBuilder("M").append(x).append(' ').append(y);
                first = p;
            } else {
                d.append(" L").append(x).append(' ').append(y);
            }
        }
        closePath(sb, d, first);
        return sb;
    }

    private void closePath(StringBuilder sb, StringBuilder d, Point p) {
        if (d != null) {
            // The whole path takes the colour and width of its first point.
            sb.append("<path d=\"").append(d).append("\" fill=\"none\" stroke=\"").append(hex(p.color))
                    .append("\" stroke-width=\"").append(p.width).append("\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/>\n");
        }
    }

    /** The kg element with who signed, when, where and on what, then the svg's end. */
    StringBuilder createMark(String markId, RectF area, String user, String text, String date, String type, String index) {
        // A type of "3,2.0" gives platform 3 and density 2.0; with no comma, density is empty.
        // type must not be null.
        String[] platform = type.split(",");
        return new StringBuilder("<kg id=\"").append(escape(markId)).append("\" index=\"").append(escape(index))
                .append("\" user=\"").append(escape(user)).append("\" areaRect=\"").append(area.left).append(',').append(area.top)
                .append(',').append(area.right).append(',').append(area.bottom)
                .append("\" platform=\"").append(platform[0]).append("\" density=\"").append(platform.length > 1 ? platform[1] : "")
                .append("\" text=\"").append(escape(text)).append("\" textUser=\"").append(escape(user))
                .append("\" textTime=\"").append(escape(date)).append("\"/>\n</svg>");
    }

    private static String hex(int color) {
        // Alpha is dropped; for example, 0xFF112233 gives #112233.
        return String.format("#%06X", color & 0xFFFFFF);
    }

    private static String escape(String s) {
        // & is replaced first, so the entities added after it are not escaped again; null gives an
        // empty string.
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
