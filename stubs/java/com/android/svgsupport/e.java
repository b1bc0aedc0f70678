package com.android.svgsupport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the vendor-bundled SVG builder: a(path or stream) names the source, b() parses it
 * with androidsvg.
 */
public class e {
    private InputStream in;
    private String path;

    public e a(String path) {
        this.path = path;
        return this;
    }

    public e a(InputStream in) {
        this.in = in;
        return this;
    }

    public SVG b() throws SVGParseException {
        try (InputStream src = in != null ? in : new FileInputStream(path)) {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(src));
        } catch (IOException | com.caverock.androidsvg.SVGParseException | RuntimeException ex) {
            throw new SVGParseException(ex);
        }
    }
}
