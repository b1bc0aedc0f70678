package com.android.svgsupport;

/**
 * Stand-in for the vendor-bundled SVG parser's parse error; the parsing is handed to androidsvg.
 */
public class SVGParseException extends Exception {
    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
