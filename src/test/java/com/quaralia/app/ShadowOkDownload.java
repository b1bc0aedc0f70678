package com.quaralia.app;

import com.liulishuo.okdownload.OkDownload;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host only (listed in robolectric.properties): Robolectric starts AppApplication once per
 * test in one class loader, so the OkDownload instance each start sets replaces the last one, as
 * in a new process, instead of being refused.
 */
@Implements(OkDownload.class)
public class ShadowOkDownload {

    @Implementation
    protected static void setSingletonInstance(OkDownload okDownload) {
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", okDownload);
    }
}
