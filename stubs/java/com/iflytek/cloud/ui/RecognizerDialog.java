// Stand-in for the vendor speech SDK (recognition and synthesis): the dialog that listens while it
// shows. What the user says comes from SpeechRecognizer.hear; the dialog then closes.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private static RecognizerDialog showing;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        TextView prompt = new TextView(context);
        prompt.setText("…");
        prompt.setPadding(48, 48, 48, 48);
        setContentView(prompt);
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        showing = this;
    }

    @Override
    public void dismiss() {
        if (showing == this) {
            showing = null;
        }
        super.dismiss();
    }

    /**
     * Hands the result to the showing dialog's listener and closes it; false when none shows.
     */
    public static boolean deliver(RecognizerResult result) {
        RecognizerDialog dialog = showing;
        if (dialog == null) {
            return false;
        }
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onResult(result, true);
        }
        return true;
    }
}
