/*
 * Binds the stored favourite modules to the caller's icons by index. Each updateData call reads
 * the store again, so calling it after the module list changes brings the icons up to date.
 * onDestroy releases the opener and drops the icons; updateData must not run after that.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ModuleDataUtil;
import com.quaralia.app.util.PageOpener;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench's shortcuts: the stored favourite modules (isfav "1"), one to each given icon in
 * order, icons left over hidden. A tap opens the module.
 */
public class ShortcutView {
    private ImageView[] icons;
    private PageOpener pageOpener;

    public ShortcutView(ActivityControl pageControl, ImageView[] icons) {
        this.icons = icons;
        pageOpener = new PageOpener(pageControl);
    }

    public void updateData() {
        List<ModuleBean> shortcuts = new ArrayList<>();
        for (ModuleBean module : ModuleDataUtil.getModuleList(ModuleDataUtil.TYPE_WORKBENCH)) {
            // Comparing from the literal means a null isfav counts as not favourite.
            if ("1".equals(module.isfav)) {
                shortcuts.add(module);
            }
        }
        // For example, 3 favourites and 5 icons show icons 0 to 2 and hide 3 and 4; with 6
        // favourites and 4 icons, the last two favourites get no icon.
        for (int i = 0; i < icons.length; i++) {
            if (i < shortcuts.size()) {
                // Final so the click listener opens the module bound to this icon.
                final ModuleBean module = shortcuts.get(i);
                icons[i].setVisibility(View.VISIBLE);
                icons[i].setContentDescription(module.modulename);
                Glide.with(icons[i].getContext()).load(module.iconurl).into(icons[i]);
                icons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageOpener.openModule(module.loadBean);
                    }
                });
            } else {
                icons[i].setVisibility(View.GONE);
            }
        }
    }

    public void onDestroy() {
        pageOpener.release();
        icons = null;
    }
}
