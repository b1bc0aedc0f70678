/*
 * Runs a voice assistant screen. After a spoken prompt finishes, tapping the pop overlay starts
 * speech recognition, and a second tap cancels it. Recognized fragments collect in mIatText until
 * the final result arrives. The whole sentence then goes to VoiceCheck, whose listener calls
 * AddModel to append a record to the list that the adapter shares. SpeekState gates taps on the
 * prompt: Speak clears it and the SpeechUtil end callback sets it, while a test button sends typed
 * text through the same VoiceCheck path without the microphone.
 */
package com.quaralia.app.widget.voice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.widget.voice.adapter.VoiceAdapter;
import com.quaralia.app.widget.voice.bean.VoiceModel;
import com.quaralia.app.widget.voice.kdxf.bridge.SpeechUtil;
import com.quaralia.app.widget.voice.utils.JsonParser;
import com.quaralia.app.widget.voice.utils.PopUtil;
import com.quaralia.app.widget.voice.utils.VoiceCheck;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * OA智慧语音主页面
 */
public class OA_VoiceActivity extends FrmBaseActivity implements View.OnClickListener {
    private static final String TAG = "OA_VoiceActivity";

    FrameLayout pop;
    @BindView(R.id.etTest)
    EditText etTest;
    ListView lv;

    /**
     * Taps on pop increment this, so from 0 a tap gives 1 and starts listening, and from 1 a tap
     * gives 2, which cancels and returns it to 0.
     */
    private int state = 0;// 状态机
    private PopUtil popUtil;

    VoiceAdapter adapter;
    List<VoiceModel> list = new ArrayList<>();
    SpeechUtil speechUtil;

    // 讯飞语音
    private SpeechRecognizer mIat;
    // 听写结果片段
    private final StringBuilder mIatText = new StringBuilder();

    //讯飞已经启动状，判断是否说完话
    private int SpeekState = 0;

    /**
     * Sends the EditText content through the same matching and AddModel path as a recognized
     * sentence.
     */
    @OnClick(R.id.btnTest)
    public void btnTestClick() {
        //模拟调用方法
        VoiceCheck.getInstance().init(pageControl, new VoiceCheck.MessageListener() {
            @Override
            public void addReturnMessage(String str, String type) {
                AddModel(str, type);
            }
        }).getAiResult(etTest.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_voice);
        setTitle(getString(R.string.voice_title));

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {


        // Needs init before onStatuChange or the recognizer listener call startSwell or reset.
        popUtil = new PopUtil(this, R.id.pop_bg, R.id.pop_progress);
        popUtil.init();

        pop = (FrameLayout) findViewById(R.id.pop);
        pop.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.lv);
        adapter = new VoiceAdapter(this);

        // The adapter holds this same list, and AddModel appends to it.
        adapter.setList(list);

        // The steps after this keep an order: the recognizer is created before any tap can reach
        // onStatuChange, and the end callback is registered before the welcome prompt plays, so
        // the prompt's end sets SpeekState to 1.
        lv.setAdapter(adapter);

        //初始化讯飞
        setVoiceState();

        //语音合成工具
        speechUtil = new SpeechUtil(this);

        //讯飞停止收音监听
        speechUtil.setEndSpeekListener(listener);

        //播放欢迎语
        Speak(getString(R.string.voice_welcomeString));


    }


    /**
     * 入口
     *
     * @param context
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, OA_VoiceActivity.class);
        // The new-task flag lets go be called from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored while SpeekState is 0, that is, from a Speak call until SpeechUtil
        // reports the end of playback.
        if (v == pop && SpeekState == 1) {
            state++;
            onStatuChange();
        }
    }

    /**
     * 麦克风状态更改
     */
    private void onStatuChange() {
        if (state == 1) {
            popUtil.startSwell();
            // Clears leftovers from a cancelled or failed session so they do not prefix the new
            // sentence.
            mIatText.setLength(0);
            mIat.startListening(mRecoListener);
        } else {
            // Cancel ends the session and discards its audio, and state is forced back to 0 so the
            // next tap starts listening again.
            mIat.cancel();
            state = 0;
            popUtil.reset();
        }
    }

    /**
     * 初始化讯飞sdk
     */
    public void setVoiceState() {
        //  语音识别：
        mIat = SpeechRecognizer.createRecognizer(this, null);
        // 设置听写引擎
        mIat.setParameter("domain", "iat");
        // 设置中文
        mIat.setParameter("accent", "mandarin ");

        // 音频保存路径
        String path = Environment.getExternalStorageDirectory() + "/msc/mIat.wav";

        // Recognition audio is written under external storage at msc/mIat.wav.
        mIat.setParameter("asr_audio_path", path);
        mIat.setParameter("asr_ptt", "0");
    }

    /**
     * 讯飞收音监听
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {
        // 音量
        public void onVolumeChanged(int volume, byte[] data) {

        }

        public void onBeginOfSpeech() {
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        // 识别结束
        public void onResult(RecognizerResult results, boolean isLast) {

            // Fragments are collected until isLast, then the whole sentence is matched once.
            mIatText.append(JsonParser.parseIatResult(results.getResultString()));
            // Non-final fragments are only appended.
            if (!isLast) {
                return;
            }
            // Resetting state here means the next tap moves from 0 to 1 and starts a fresh
            // session.
            state = 0;
            popUtil.reset();
            mIat.stopListening();

            //获取结果
            String text = mIatText.toString();
            // Emptied after copying so the next session starts with no text.
            mIatText.setLength(0);
            //匹配结果
            VoiceCheck.getInstance().init(pageControl, new VoiceCheck.MessageListener() {
                @Override
                public void addReturnMessage(String str, String type) {
                    AddModel(str, type);
                }
            }).getAiResult(text);


        }

        public void onEndOfSpeech() {

        }

        public void onError(SpeechError error) {

            Log.e(TAG, "onError: ");
            // Only the state and the overlay are reset; onStatuChange clears the text buffer at
            // the next start.
            state = 0;
            popUtil.reset();
        }
    };

    //添加一条对话记录
    public void AddModel(String str, String type) {
        VoiceModel model = new VoiceModel();
        // Every record gets the id "1", and the type is passed through unchanged from VoiceCheck.
        model.id = "1";
        model.str = str;
        model.type = type;
        list.add(model);
        adapter.setList(list);
        // Reattaching the adapter makes the ListView redraw with the appended record.
        lv.setAdapter(adapter);
        lv.setSelection(lv.getBottom());
    }

    //语音合成
    public void Speak(String str) {
        //开启状态还原
        SpeekState = 0;
        // SpeekState was cleared just before this call, so taps stay disabled until endSpeek runs.
        speechUtil.play(str);
    }

    /**
     * 收音状态
     */
    SpeechUtil.EndSpeekCallBack listener = new SpeechUtil.EndSpeekCallBack() {
        @Override
        public void endSpeek() {
            // Enables taps on pop once synthesized speech has finished.
            SpeekState = 1;
        }
    };


    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy keeps a listening session from outliving the screen.
        mIat.cancel();
        super.onDestroy();
    }
}
