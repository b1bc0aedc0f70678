/*
 * Registers four named plugin actions, including the screen-capture-and-share action, by mapping
 * each name to a new action instance.
 */
package com.quaralia.app.widget.screenshot;

import com.quaralia.plugin.PluginProvider;

public class ScreenShotShareProvider extends PluginProvider{

    @Override
    protected void registerActions() {
        registerAction("screenCaptureandShareAction", new ScreenCaptureToShareAction());  //截屏然后分享
        registerAction("createCheckCodeAction", new OACreateCheckCodeAction());  //生成验证码
        registerAction("oacustomAction", new OACustomAction());//定制功能
        registerAction("hstmeetingAction", new OAHstMeetingAction());//会议
    }
}
