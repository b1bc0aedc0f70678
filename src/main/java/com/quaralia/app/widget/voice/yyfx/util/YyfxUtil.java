/*
 * Turns a recognized sentence into one navigation target. The constructor builds candidate beans
 * from menus first and then modules, copying the h5-enter param into url and android-enter into
 * className, and loads the keyword groups. filterString gathers matches from three passes over the
 * lowercased text: keyword groups, fixed built-in phrases including a contact lookup for calls,
 * and candidate names found directly in the text. It then keeps the match whose key, once removed,
 * leaves the shortest remainder, or returns a "1001" bean with a not-found message. The beans in
 * data are changed in place, so their name, type, content and matchKey carry over between calls.
 */
package com.quaralia.app.widget.voice.yyfx.util;

import android.content.Context;
import android.database.Cursor;

import com.quaralia.app.R;
import com.quaralia.app.data.ModuleDataUtil;
import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.widget.voice.yyfx.bean.YyfxBean;
import com.quaralia.contact.db.ContactDbHelper;
import com.quaralia.contact.bean.UserDetailBean;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class YyfxUtil {
    private Context context;
    private List<ModuleBean> moduleBeanList;
    private List<MenuBean> menuBeanList;
    /**
     * Menu beans come first, then module beans; this order sets which candidate wins a tie in
     * filterString.
     */
    private List<YyfxBean> data = new ArrayList<>();
    /**
     * Each entry holds keywords separated by ";" and belongs to every candidate whose lowercased
     * name it contains.
     */
    private String[] keyList;


    public YyfxUtil(Context context) {
        this.context = context;

        //模块数据
        moduleBeanList = ModuleDataUtil.getModuleList("1");
        menuBeanList = ModuleDataUtil.getMenuList();

        //菜单数据
        for (MenuBean menuBean : menuBeanList) {
            YyfxBean yyfxBean = new YyfxBean();
            yyfxBean.params = menuBean.params;
            yyfxBean.name = menuBean.menuname;
            // If a param name appears more than once, the last value wins.
            for (ParamBean paramBean : menuBean.params) {
                if (paramBean.name.equals("h5-enter")) {
                    yyfxBean.url = paramBean.value;
                } else if (paramBean.name.equals("android-enter")) {
                    yyfxBean.className = paramBean.value;
                }
            }
            data.add(yyfxBean);
        }

        //装载模块参数
        for (ModuleBean moduleBean : moduleBeanList) {
            YyfxBean yyfxBean = new YyfxBean();
            yyfxBean.params = moduleBean.params;
            yyfxBean.name = moduleBean.modulename;
            for (ParamBean paramBean : moduleBean.params) {
                if (paramBean.name.equals("h5-enter")) {
                    yyfxBean.url = paramBean.value;
                } else if (paramBean.name.equals("android-enter")) {
                    yyfxBean.className = paramBean.value;
                }
            }
            // Only module beans carry loadBean; menu beans leave it null.
            yyfxBean.loadBean = moduleBean.loadBean;
            data.add(yyfxBean);
        }

        keyList = context.getResources().getStringArray(R.array.yykeyword);
    }

    public YyfxBean filterString(String text) {
        // Only the input is lowercased here; keyword entries are compared as they are stored.
        text = text.toLowerCase();
        //符合关键字数据组
        List<YyfxBean> textData = new ArrayList<>();
        //过滤关键字
        for (String keyText : keyList) {
            //匹配数据
            for (YyfxBean yyfxBean : data) {
                // This lowercases the stored name itself, so it stays lowercased for later calls.
                yyfxBean.name = yyfxBean.name.toLowerCase();
                //只匹配关键字库里有的功能点
                if (keyText.contains(yyfxBean.name)) {
                    //装下数据类型
                    if (!yyfxBean.url.isEmpty()) {
                        // Type follows a priority: a non-empty url gives "0", otherwise a
                        // non-empty className gives "1", otherwise "2". For example, url "" with
                        // className "a.B" gives "1".
                        yyfxBean.type = "0";
                    } else if (!yyfxBean.className.isEmpty()) {
                        yyfxBean.type = "1";
                    } else {
                        yyfxBean.type = "2";
                    }
                    //循环判断模块关键字是否符合
                    String[] yykeyText = keyText.split(";");
                    // Every key in the group that occurs in the text adds the bean again, so one
                    // bean can appear several times and matchKey ends as the last key found.
                    for (String key : yykeyText) {
                        if (text.contains(key)) {
                            yyfxBean.matchKey = key;
                            yyfxBean.content = "正在打开" + yyfxBean.name;
                            textData.add(yyfxBean);
                        }
                    }
                }
            }
        }
        //特殊处理消息中心、首页等内置页面
        YyfxBean yyfxBean = new YyfxBean();
        // Starts empty with isModule true and becomes null when none of the fixed phrases below
        // occur.
        yyfxBean.url = "";
        yyfxBean.className = "";
        yyfxBean.type = "2";
        yyfxBean.name = "";
        yyfxBean.content = "";
        yyfxBean.isModule = true;
        yyfxBean.matchKey = "";
        // Fixed phrases are tested in this order and only the first hit applies; for type "2"
        // results, className holds a short code instead of a class name.
        if (text.contains(context.getString(R.string.yy_msg)) || text.contains(context.getString(R.string.yy_msg_en))) {
            yyfxBean.type = "2";
            yyfxBean.name = "消息中心";
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "0";
            yyfxBean.matchKey = context.getString(R.string.yy_msg);
        } else if (text.contains(context.getString(R.string.yy_home)) || text.contains(context.getString(R.string.yy_home_1)) || text.contains(context.getString(R.string.yy_home_en)) || text.contains(context.getString(R.string.yy_home_en_1))) {
            yyfxBean.type = "2";
            yyfxBean.name = "首页";
            yyfxBean.content = "正在返回" + yyfxBean.name;
            yyfxBean.className = "1";
            yyfxBean.matchKey = context.getString(R.string.yy_home);
        } else if (text.contains(context.getString(R.string.yy_address)) || text.contains(context.getString(R.string.yy_address_en))) {
            yyfxBean.type = "2";
            yyfxBean.name = context.getString(R.string.yy_address);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "2";
            yyfxBean.matchKey = context.getString(R.string.yy_address);
        } else if (text.contains(context.getString(R.string.yy_own)) || text.contains(context.getString(R.string.yy_own_1))) {
            yyfxBean.type = "2";
            // The name comes from whichever variant occurs, preferring the first, while matchKey
            // is always the first variant.
            if (text.contains(context.getString(R.string.yy_own))) {
                yyfxBean.name = context.getString(R.string.yy_own);
            } else if (text.contains(context.getString(R.string.yy_own_1))) {
                yyfxBean.name = context.getString(R.string.yy_own_1);
            }
            yyfxBean.content = "正在打开" + yyfxBean.name;
            //我自己，跳转代码比较特殊
            yyfxBean.className = "3";
            yyfxBean.matchKey = context.getString(R.string.yy_own);
        } else if (text.contains(context.getString(R.string.yy_my_info)) || text.contains(context.getString(R.string.yy_my_info_en))) {
            // For type "1" results, className holds the full name of the activity to open.
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_my_info);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.PersonalInfoActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_my_file)) || text.contains(context.getString(R.string.yy_my_file_en))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_my_file);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.FileManageActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_about)) || text.contains(context.getString(R.string.yy_about_en))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_about);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.AboutActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_feedback)) || text.contains(context.getString(R.string.yy_feedback_en))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_feedback);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.FeedbackActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_acount_and_safe))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_acount_and_safe);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.SecuritySettingActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_download_setting))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_download_setting);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.workplatform.view.DownloadSettingActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_xxxtz))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_xxxtz);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.NotificationSettingActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_ldtx))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_ldtx);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.ComingCallSettingActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_xgma))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_xgma);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.view.ChangePwdActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_mkgl)) || text.contains(context.getString(R.string.yy_mkgl_1))) {
            yyfxBean.type = "1";
            yyfxBean.name = context.getString(R.string.yy_mkgl);
            yyfxBean.content = "正在打开" + yyfxBean.name;
            yyfxBean.className = "com.quaralia.app.widget.modulecard.ModuleCardManageActivity";
            yyfxBean.matchKey = yyfxBean.name;
        } else if (text.contains(context.getString(R.string.yy_call)) || text.contains(context.getString(R.string.yy_call_1))) {
            // In the call branch, className carries the contact's mobile number instead of a class
            // name.
            yyfxBean.type = "3";
            //获取电话本
            List<UserDetailBean> phoneList = getAllUserList();
            List<UserDetailBean> teleList = new ArrayList<>();
            //姓名名字匹配
            for (UserDetailBean bean : phoneList) {
                // A contact matches when its display name appears anywhere in the text.
                if (bean.displayname != null && text.contains(bean.displayname)) {
                    teleList.add(bean);
                }
            }

            //提前存放获取到的信息
            UserDetailBean bean = null;

            // With one match it is used directly; with several, the longest display name wins.
            // Only a strictly longer name replaces the current one, so a tie keeps the earlier
            // contact, which has the higher OrderNumber. For example, matches of length 2 and 3
            // pick the length-3 one.
            if (teleList.size() == 1) {
                bean = teleList.get(0);
                yyfxBean.className = bean.mobile;
            } else if (teleList.size() > 0) {
                //取名字最长的匹配
                int deff = 0;
                int index = 0;
                for (int i = 0; i < teleList.size(); i++) {
                    int current = teleList.get(i).displayname.length();
                    if (i == 0) {
                        deff = current;
                    } else {
                        if (current > deff) {
                            deff = current;
                            index = i;
                        }
                    }
                }
                bean = teleList.get(index);
                yyfxBean.className = bean.mobile;
            }else {
                // No contact name occurs in the text, so a "1001" apology is returned.
                yyfxBean.type = "1001";
                yyfxBean.content = "很抱歉，小助未能找到您要拨打的用户";
            }

            //信息矫正
            if (bean != null) {
                // An empty display name is contained in any text, so such a contact can match;
                // this check turns that case into a "1001" reply.
                if (bean.displayname == null || bean.displayname.isEmpty()) {
                    yyfxBean.type = "1001";
                    yyfxBean.content = "很抱歉，小助不能知道您要打电话给谁";
                } else if (bean.mobile == null || bean.mobile.isEmpty()) {
                    // The contact matched but has no mobile number, so the reply names them and
                    // gives type "1001".
                    yyfxBean.type = "1001";
                    yyfxBean.content = "很抱歉，" + bean.displayname + "并没有留下号码";
                } else {
                    yyfxBean.name = "打电话";
                    yyfxBean.content = "正在给" + bean.displayname + "打电话";
                }
            }

            //取关键字
            yyfxBean.matchKey = "打电话";
        }else {
            // No fixed phrase occurred, so nothing from this pass is added.
            yyfxBean = null;
        }

        if (yyfxBean != null) {
            textData.add(yyfxBean);
        }

        //模块特殊处理
        for (YyfxBean bean : data) {
            //装下数据类型
            if (!bean.url.isEmpty()) {
                // Every candidate's type is recomputed here with the same priority, whether or not
                // it matches.
                bean.type = "0";
            } else if (!bean.className.isEmpty()) {
                bean.type = "1";
            } else {
                bean.type = "2";
            }
            bean.name = bean.name.toLowerCase();
            // A candidate whose name occurs in the text is added with that name as its key, unless
            // the same object is already listed from the keyword pass.
            if (text.contains(bean.name)) {
                if (!textData.contains(bean)) {
                    bean.content = "正在打开" + bean.name;
                    bean.matchKey = bean.name;
                    textData.add(bean);
                }
            }
        }

        //多个匹配时取去掉关键字后剩余文字最短的
        YyfxBean returnBean = null;
        // Ranks matches by the length of the text left after removing their key, and the shortest
        // wins. On a tie the earliest wins: keyword matches first, then the fixed phrase, then
        // direct name matches. For example, in a 10-character text a 4-character key leaves 6 and
        // beats a 2-character key that leaves 8.
        if (textData.size() == 1) {
            returnBean = textData.get(0);
        } else if (textData.size() > 0) {
            int deff = 0;
            int index = 0;
            for (int i = 0; i < textData.size(); i++) {
                // replace removes every occurrence of the key, not just the first.
                int current = text.replace(textData.get(i).matchKey, "").length();
                if (i == 0) {
                    deff = current;
                } else {
                    if (current < deff) {
                        deff = current;
                        index = i;
                    }
                }
            }
            returnBean = textData.get(index);
        }

        if (returnBean == null) {
            // Nothing matched, so a fresh bean with type "1001" carries the not-found message from
            // resources.
            returnBean = new YyfxBean();
            returnBean.isModule = true;
            returnBean.url = "";
            returnBean.className = "";
            returnBean.type = "1001";
            returnBean.name = "";
            returnBean.content = context.getString(R.string.yy_no_find_error);
        } else {
            if (returnBean.name.equals("我的日程")) {
                // The bean persists across calls, so the endsWith check keeps the suffix from
                // being appended twice.
                if (!returnBean.url.endsWith("?from=speech")) {
                    returnBean.url += "?from=speech";
                }
                if (returnBean.params != null && returnBean.params.size() > 0) {
                    for (ParamBean bean : returnBean.params) {
                        // Copies the suffixed url into the h5-enter param so url and params agree.
                        if (bean.name.equals("h5-enter")) {
                            bean.value = returnBean.url;
                        }
                    }
                }
            }
        }

        return returnBean;
    }

    /**
     * 获取全部用户
     *
     * @return
     */
    private List<UserDetailBean> getAllUserList() {
        List<UserDetailBean> data = new ArrayList<>();

        // Reads every row of Frame_User, since the selection is empty, ordered by OrderNumber
        // descending. The cursor's column indexes follow the order of the columns array.
        SQLiteDatabase db = ContactDbHelper.getInstance().getWritableDatabase();
        String[] columns = new String[]{"UserGuid", "Mobile", "DisplayName", "SequenceId"};
        Cursor cursor = db.query("Frame_User", columns, "", null, null, null, "OrderNumber desc");
        while (cursor.moveToNext()) {
            UserDetailBean userDetailBean = new UserDetailBean();
            userDetailBean.userguid = cursor.getString(0);
            userDetailBean.mobile = cursor.getString(1);
            userDetailBean.displayname = cursor.getString(2);
            userDetailBean.sequenceid = cursor.getString(3);
            data.add(userDetailBean);
        }

        // The cursor is closed once all rows are copied into beans.
        cursor.close();

        return data;
    }
}
