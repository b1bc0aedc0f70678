package com.caltemex.showpdf;

/**
 * Stand-in for the vendor document viewer's page layout choice (the viewer is not to be had here).
 */
public enum PageMode {
    SinglePage, MultiPage
}
