/*
 * Checks SignatureUtil.verify against a Base64 JSON payload of protected fields, comparing local
 * values with the stored ones by position. verify returns true when something differs, and the
 * singleton's description, value and local value lists then hold only the mismatched fields.
 */
package com.almetix.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {
    /**
     * Two protected fields in order: title, then amount with value 100.
     */
    private static final String SIGNED = Base64.encodeToString(
            "{\"protectedData\":[{\"field\":\"title\",\"desc\":\"标题\",\"value\":\"年度报告\"},{\"field\":\"amount\",\"desc\":\"金额\",\"value\":\"100\"}]}"
                    .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

    @Test
    public void verifyReportsTheTamperedField() {
        SignatureUtil util = SignatureUtil.getInstance();
        // The second local value, 900, differs from the stored 100, so only the amount entry is
        // listed.
        assertTrue(util.verify(new String[]{"年度报告", "900"}, SIGNED));
        assertEquals(Collections.singletonList("金额"), util.getDescriptions());
        assertEquals(Collections.singletonList("100"), util.getValues());
        assertEquals(Collections.singletonList("900"), util.getLocalValues());

        // All values match, so verify returns false and the lists from the previous call are
        // cleared.
        assertFalse(util.verify(new String[]{"年度报告", "100"}, SIGNED));
        assertTrue(util.getDescriptions().isEmpty());
    }

    @Test
    public void unreadableSignatureCountsAsTampered() {
        // With no local values and a payload that does not parse, verify still returns true.
        assertTrue(SignatureUtil.getInstance().verify(new String[0], Base64.encodeToString("not json".getBytes(), Base64.NO_WRAP)));
    }
}
