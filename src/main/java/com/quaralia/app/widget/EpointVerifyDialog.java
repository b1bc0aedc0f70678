/*
 * Provides a Dialog and a Builder that build a prompt on the wpl_verify_dialog layout, with an
 * optional title, message and two optional buttons. The setters store values on the Builder and
 * return it for chaining. create() then inflates the layout and hides each part whose text is
 * empty. It also wires each shown button to dismiss the dialog before calling its listener, and
 * sets the window width to 80% of the screen.
 */
package com.quaralia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ui.widget.NbEditText;

public class EpointVerifyDialog extends Dialog {

    public EpointVerifyDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * themeResId is the style for the dialog window, and create() passes R.style.epoint_dialog.
     */
    public EpointVerifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 创建简单的提示框。
     */
    public static class Builder {

        /**
         * Used for string lookups in the int-based setters and for inflating and sizing in
         * create().
         */
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        /**
         * A null listener is allowed, and the button then only dismisses.
         */
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        /**
         * Set on the dialog only when non-null.
         */
        private OnDismissListener dismissListener;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示信息。
         *
         * @param message 提示信息。
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置提示信息。
         *
         * @param messageId 提示信息Id。
         */
        public Builder setMessage(int messageId) {
            // getText returns a CharSequence that is cast to String, so the resource is expected
            // to be plain text.
            this.message = (String) context.getText(messageId);
            return this;
        }

        /**
         * 设置提示框标题。
         *
         * @param titleId 提示框标题Id。
         */
        public Builder setTitle(int titleId) {
            // Uses the same cast as setMessage(int). A later setTitle(String) overwrites this
            // value, since both write the same field.
            this.title = (String) context.getText(titleId);
            return this;
        }

        /**
         * 设置提示框标题。
         *
         * @param title 提示框标题。
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置提示框是否可取消。
         *
         * @param cancelable 是否可取消。
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 添加dialog消失事件。
         *
         * @param dismiss dialog消失事件。
         */
        public Builder setOnDismissListener(OnDismissListener dismiss) {
            this.dismissListener = dismiss;
            return this;
        }

        /**
         * 设置正向选择按钮。
         *
         * @param textId   按钮文本Id。
         * @param listener 按钮点击事件。
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            // Text and listener are stored together, so calling again replaces both. The three
            // other button setters follow the same rule.
            this.positiveButtonText = (String) context.getText(textId);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置正向选择按钮。
         *
         * @param text     按钮文本。
         * @param listener 用户点击事件。
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置负向选择按钮。
         *
         * @param textId   按钮文本Id。
         * @param listener 用户点击事件。
         */
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(textId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置负向选择按钮。
         *
         * @param text     按钮文本。
         * @param listener 用户点击事件。
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建对话框。
         */
        public EpointVerifyDialog create() {
            // Each call builds a new dialog from the Builder's current values, so one Builder can
            // create several dialogs.
            final EpointVerifyDialog dialog = new EpointVerifyDialog(context, R.style.epoint_dialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.wpl_verify_dialog, null);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            // Fake bold makes the paint draw the title bold without needing a bold font.
            tvTitle.getPaint().setFakeBoldText(true);
            TextView tvMessage = layout.findViewById(R.id.tv_message);
            NbEditText etPwd = layout.findViewById(R.id.et_password);
            Button btnPositive = layout.findViewById(R.id.btn_positive);
            Button btnNegative = layout.findViewById(R.id.btn_negative);
            // addContentView attaches the layout first, and setContentView below replaces the
            // content with the same view.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(cancelable);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // A null or empty title hides the title view. The same rule applies to the message and
            // to both buttons.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message)) {
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(positiveButtonText)) {
                btnPositive.setText(positiveButtonText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dismissal comes first, so the dialog is already dismissed when the
                        // listener runs. The negative button works the same way.
                        dialog.dismiss();
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                btnPositive.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(negativeButtonText)) {
                btnNegative.setText(negativeButtonText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                btnNegative.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            // getWindow() may return null, and the default width is then kept. Otherwise the width
            // is 80% of the screen, so 720px gives 576px.
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
                dialogWindow.setAttributes(lp);
            }
            return dialog;
        }

    }

}
