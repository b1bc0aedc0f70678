/*
 * Collects a new gesture password by having the user draw the same pattern twice. A first draw of
 * at least four cells is copied into firstPattern and shown on the indicator. The second draw is
 * compared with it: a match is turned into a string and stored in GestureStore, the result is
 * RESULT_OK and the screen finishes. A mismatch flashes the error display and keeps the first
 * pattern for another try. The reset button drops the first draw, and the back routes set
 * RESULT_CANCELED.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.util.GesturePasswordHelper;
import com.quaralia.ui.component.lockpattern.util.store.GestureStore;
import com.quaralia.ui.component.lockpattern.widget.LockPatternIndicator;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView.DisplayMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码界面。 <br>
 * 创建手势密码界面需要用户连续画两次，而且两次图案完全相同，方才合法，否则创建手势失败，需要重新画。
 *
 */
public class CreateGestureActivity extends FrmBaseActivity {
    // 手势密码图案视图控件
    protected LockPatternView patternView;
    /**
     * Hidden in the DEFAULT status and shown once a valid first pattern has been recorded.
     */
    protected TextView resetButton;
    protected TextView messageView;

    // 手势密码存储、获取的管理类。
    protected GestureStore gestureStore;
    // 第一次记录手势密码图案
    protected List<LockPatternView.Cell> firstPattern = null;

    // 手势密码图案指示器
    protected LockPatternIndicator indicator;
    // 手势清除后延迟时间
    protected static final long ERROR_DELAY_MILLIS = 600L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the base activity's navigation bar, because this screen uses its own layout and
        // has no bar.
        pageControl.getNbBar().getNbRoot().setWillNotDraw(true);
        pageControl.getNbBar().getNbRoot().setVisibility(View.GONE);
        setLayout(R.layout.frm_create_gesture_activity);
        setTitle(this.getResources().getString(
                R.string.create_gesture_title));

        // These lookups must run after setLayout and before bindListeners, because the listeners
        // use these views.
        indicator = (LockPatternIndicator) findViewById(R.id.lockPatterIndicator);
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        resetButton = (TextView) findViewById(R.id.resetBtn);
        messageView = (TextView) findViewById(R.id.messageTv);

        bindListeners();
    }

    /**
     * 绑定手势变化监听器
     */
    protected void bindListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing firstPattern makes the next completed draw count as a first draw again,
                // not as a confirmation.
                firstPattern = null;
                indicator.setDefaultIndicator();
                updateStatus(Status.DEFAULT, null);
                patternView.setPattern(DisplayMode.DEFAULT);
            }
        });

        // gestureStore is assigned only here, so savePattern depends on bindListeners having run
        // first.
        gestureStore = GestureStore.getInstance(this);
        patternView.setOnPatternListener(patternListener);
    }

    /**
     * Each status pairs the message string resource with the text color that updateStatus applies
     * to messageView.
     */
    protected static enum Status {
        // 手势密码创建默认状态，需要用户输入符合要求的手势密码作为验证密码。
        DEFAULT(R.string.create_gesture_default, R.color.text_blue),

        // 第一次输入手势符合要求
        CORRECT(R.string.create_gesture_correct, R.color.text_blue),

        // 第一次输入手势小于4个点
        LESSERROR(R.string.create_gesture_less_error, R.color.red_warning),

        // 第二次确认输入手势与第一次不一致
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_warning),

        // 第二次确认输入手势与第一次一致
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.text_blue);

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    /**
     * 返回
     */
    @Override
    public void onNbBack() {
        // Every back route ends with a cancelled result, so the caller can tell this from a saved
        // gesture (RESULT_OK).
        this.setResult(RESULT_CANCELED);
        super.onNbBack();
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same path as the navigation bar back.
        onNbBack();
    }

    /**
     * 更新状态
     *
     * @param status  状态
     * @param pattern 手势密码图案
     */
    protected void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        // The text and color come from the status for every case, before the switch applies the
        // view changes.
        messageView.setTextColor(getResources().getColor(status.colorId));
        messageView.setText(status.strId);
        switch (status) {
            case DEFAULT:
                patternView.setPattern(DisplayMode.DEFAULT);
                resetButton.setVisibility(View.INVISIBLE);
                break;
            case CORRECT:
                resetButton.setVisibility(View.VISIBLE);
                updateIndicator();
                patternView.setPattern(DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                patternView.setPattern(DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                patternView.setPattern(DisplayMode.ERROR);
                // The red error state is cleared after 600 ms. firstPattern is kept, so the next
                // draw is checked against it again.
                patternView.postClearPattern(ERROR_DELAY_MILLIS);
                break;
            case CONFIRMCORRECT:
                // Only the confirmed second draw reaches this case, and it saves the pattern and
                // finishes the activity.
                confirmPattern(pattern);
                break;
        }
    }

    /**
     * 存储用户创建的手势密码并结束界面
     *
     * @param pattern 手势图案
     */
    protected void confirmPattern(List<LockPatternView.Cell> pattern) {
        savePattern(pattern);
        patternView.setPattern(DisplayMode.DEFAULT);
        finishWithSuccess();
    }

    /**
     * 更新指示器
     */
    protected void updateIndicator() {
        // Guards against the reset button or DEFAULT status, where no first pattern exists to
        // show.
        if (null == firstPattern) {
            return;
        }

        indicator.setIndicator(firstPattern);
    }

    /**
     * 创建手势密码成功。
     */
    protected void finishWithSuccess() {
        // RESULT_OK is set only after savePattern has stored the pattern string.
        this.setResult(RESULT_OK);
        finish();
    }

    // 手势绘制监听：首次记录图案，第二次与首次图案比对。
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            patternView.clearPattern();
            patternView.setPattern(DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // For example, a 3-cell first draw goes to LESSERROR and records nothing, while a
            // 4-cell draw is kept. The copy means firstPattern does not share the list object
            // passed in by the view.
            if (firstPattern == null && pattern.size() >= 4) {
                firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
                updateStatus(Status.CORRECT, pattern);
            } else if (firstPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESSERROR, pattern);
            } else if (firstPattern != null) {
                // List.equals compares element by element in order, so the same cells drawn in a
                // different order count as a mismatch.
                if (firstPattern.equals(pattern)) {
                    updateStatus(Status.CONFIRMCORRECT, pattern);
                } else {
                    updateStatus(Status.CONFIRMERROR, pattern);
                }
            }
        }
    };

    /**
     * 存储用户创建的手势密码
     *
     * @param pattern 手势图案
     */
    protected void savePattern(List<LockPatternView.Cell> pattern) {
        // 将手势图案转换为字符串
        String gesturePasswordString = GesturePasswordHelper
                .patternToString(pattern);
        //存储手势密码
        gestureStore.putString(GesturePasswordHelper.getGestureKey(),
                gesturePasswordString);
    }

    /**
     * 启动方法
     */
    public static void go(Activity activity, int requestCode) {
        // The launch uses the class from getTargetClass, so a replacement subclass can be opened
        // instead of this one.
        Intent intent = new Intent(activity, getTargetClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动方法
     */
    public static void go(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), getTargetClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the class name from the string resource "proxy_create_gesture_activity" and loads it.
     * Any failure, such as a missing resource or unknown class, is printed and falls back to
     * CreateGestureActivity.
     */
    public static Class<? extends CreateGestureActivity> getTargetClass()
    {
        Class clazz = CreateGestureActivity.class;
        try
        {
            int resId = ResManager
                    .getStringInt("proxy_create_gesture_activity");
            clazz = Class.forName(AppContext.getInstance().getString(resId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return clazz;
    }
}
