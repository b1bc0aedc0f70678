/*
 * Wraps the iFlytek SpeechSynthesizer to speak text for one activity. The constructor creates the
 * synthesizer and applies its parameters. play recreates the synthesizer if an earlier endSpeek
 * destroyed it, reapplies the parameters and starts speaking with a listener. When speaking
 * completes, successful or not, the listener calls endSpeek, which stops, destroys and nulls the
 * synthesizer and then notifies an optional EndSpeekCallBack, so each playback runs on a fresh
 * synthesizer. Errors are shown as toasts rather than thrown.
 */
package com.quaralia.app.widget.voice.kdxf.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.quaralia.ui.widget.toast.ToastUtils2;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

public class SpeechUtil {
    /**
     * Null after endSpeek until the next play recreates it.
     */
    private SpeechSynthesizer mTts;
    private String voicer = "vixy";
    private String mEngineType = "cloud";
    private SharedPreferences mSharedPreferences;
    private Toast mToast;
    Activity currentActivity;


    public SpeechUtil(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        currentActivity = (Activity) context;
        init();
    }

    void init() {
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(currentActivity, mTtsInitListener);
        // Speed, pitch, volume and stream type are read from this file on every setParam call.
        // Missing keys default to "50", or "3" for the stream.
        mSharedPreferences = currentActivity.getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        mToast = Toast.makeText(currentActivity, "", Toast.LENGTH_SHORT);
        setParam();
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("voicetag", "InitListener init() code = " + code);
        }
    };


    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", voicer);
            //设置合成语速
            mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
            //设置合成音调
            mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
            //设置合成音量
            mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "");
        }
        //设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
        mTts.setParameter("request_audio_focus", "true");
        // 设置音频保存路径
        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }


    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means success, so only failures produce a toast.
            if (error != null) {
                ToastUtils2.show(currentActivity, error.getPlainDescription(true));
            }
            //不管成不成功，播完 都删除这个对象
            endSpeek();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public void play(String text) {
        if (null == mTts) {
            mTts = SpeechSynthesizer.createSynthesizer(currentActivity, mTtsInitListener);
        }
        // Covers createSynthesizer returning null, for example when the native library failed to
        // load, as the toast message states.
        if (null == mTts) {
            ToastUtils2.show(currentActivity, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }
        FlowerCollector.onEvent(currentActivity, "tts_play");
        //设置参数
        setParam();
        int code = mTts.startSpeaking(text, mTtsListener);
        // Zero means speaking started. Any other code is only shown as a toast, and the
        // synthesizer is kept for the next call.
        if (code != 0) {
            ToastUtils2.show(currentActivity, "语音合成失败,错误码: " + code);
        }
    }


    /**
     * Lets a caller learn when playback has ended or been stopped.
     */
    public interface EndSpeekCallBack {
        public void endSpeek();
    }

    /**
     * mTts may already be null here after an earlier destroy, so it is checked first. The callback
     * runs only after the synthesizer is destroyed.
     */
    public void endSpeek() {
        if (mTts != null) {
            mTts.stopSpeaking();
            // 释放连接
            mTts.destroy();
            mTts = null;
        }
        // The callback fires on every call, even when nothing was playing. For example, voiceStop
        // after playback already completed still triggers it.
        if (endSpeekCallBack != null)
            endSpeekCallBack.endSpeek();
    }

    EndSpeekCallBack endSpeekCallBack;

    /**
     * Replaces any earlier listener; passing null turns notification off.
     */
    public void setEndSpeekListener(EndSpeekCallBack endSpeekCallBack) {
        this.endSpeekCallBack = endSpeekCallBack;
    }
}
