/*
 * Tests the pen setting dialog against values seeded in the "pen_info" preferences. A stored width
 * above the range is shown clamped, the seek bar changes the width, and closing the dialog both
 * reports the setting to the listener and writes the new width back. A second test pins numeric
 * resource ids to their entry names, then checks that the drawable decodes and the string
 * resolves.
 */
package com.almetix.apprevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PenSettingDialogTest {

    @Test
    public void penWidthIsClampedAndSavedOnClose() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the dialog built next reads type 1 and width 120; mode
        // 0 is MODE_PRIVATE.
        context.getSharedPreferences("pen_info", 0).edit().putInt("type_name", 1).putFloat("size_name", 120f).commit();
        // Holds colour, size and type from the listener; an array is used because the anonymous
        // class can only capture effectively final locals.
        final int[] reported = new int[3];
        new PenSettingDialog(context, new PenSettingDialog.PenSettingListener() {
            @Override
            public void onSettingChanged(int selectedColor, int brushSize, int type) {
                reported[0] = selectedColor;
                reported[1] = brushSize;
                reported[2] = type;
            }
        }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView width = dialog.findViewById(R.id.width);
        SeekBar seek = dialog.findViewById(R.id.seekset);
        GridView types = dialog.findViewById(R.id.pen_type_selector);

        // The stored 120 is shown as 100, and progress 30 matches it. With progress 10 giving 80
        // below, both pairs fit width = progress + 70.
        assertEquals("毛笔宽度:100", width.getText().toString());
        assertEquals(30, seek.getProgress());
        // Type 1 leaves the type grid visible.
        assertEquals(View.VISIBLE, types.getVisibility());

        seek.setProgress(10);
        // Closing is what reports and saves: the listener gets 80 and type 1, and size_name then
        // holds 80.
        dialog.findViewById(R.id.btn_close_setting).performClick();

        assertEquals(80, reported[1]);
        assertEquals(1, reported[2]);
        assertEquals(80f, context.getSharedPreferences("pen_info", 0).getFloat("size_name", 0), 0f);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinnedIdsReachTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The pinned number must still name this drawable, and the name must map back to the
        // generated id.
        assertEquals("word_name_kg", context.getResources().getResourceEntryName(2131232361));
        assertEquals(R.drawable.word_name_kg, context.getResources().getIdentifier("word_name_kg", "drawable", context.getPackageName()));
        assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.word_name_kg));
        assertEquals(2131755303, R.string.config);
        assertEquals("设置", context.getString(R.string.config));
    }
}
