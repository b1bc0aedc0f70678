/*
 * Static helpers that build and show platform AlertDialogs in one call. The showAlert and shorter
 * showConfirmDialog overloads fill in defaults and funnel into the eight-argument
 * showConfirmDialog. That method, like showCustomDialog and showListDialog, starts from builder
 * (cancelable flag and optional title) and adds its buttons through buttons. show and
 * showImageDialog take a separate path through MessageDialog.Builder to place an image above the
 * title.
 */
package com.quaralia.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quaralia.ui.R;

/**
 * Common dialogs. Button texts: an empty text takes the default ("确定"/"取消"), a null text leaves
 * the button out. Every button closes its dialog; a null listener only closes it.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** A message with one OK button. */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener ok) {
        // Alerts built this way are cancelable.
        showAlert(context, title, message, true, ok);
    }

    public static void showAlert(Context context, String title, String message, boolean cancelable,
                                 DialogInterface.OnClickListener ok) {
        // A null cancelText makes buttons skip the negative button, and an empty okText selects
        // the default OK label.
        showConfirmDialog(context, title, message, cancelable, "", null, ok, null);
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel) {
        // With a null title, builder skips setTitle, so the dialog has no title row.
        showConfirmDialog(context, null, message, ok, cancel);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDialog(context, title, message, true, ok, cancel);
    }

    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Empty texts select the default labels for both buttons.
        showConfirmDialog(context, title, message, cancelable, "", "", ok, cancel);
    }

    /** A message with an OK and a Cancel button. */
    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         String okText, String cancelText,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        buttons(builder(context, title, cancelable).setMessage(message), okText, cancelText, ok, cancel).show();
    }

    /** Shows view, framed by padding px, above an OK and a Cancel button. */
    public static void showCustomDialog(Context context, String title, boolean cancelable, View view, int padding,
                                        String okText, String cancelText,
                                        DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(padding, padding, padding, padding);
        // The view must not already have a parent, because ViewGroup.addView throws
        // IllegalStateException in that case. Pass a view that is not attached anywhere.
        frame.addView(view);
        buttons(builder(context, title, cancelable).setView(frame), okText, cancelText, ok, cancel).show();
    }

    /** The caller reads the text from input in ok. */
    public static void showInputDialog(Context context, String title, boolean cancelable, EditText input,
                                       DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Puts 20 dp of padding around the field (60 px at density 3), and both buttons take their
        // default labels.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        showCustomDialog(context, title, cancelable, input, padding, "", "", ok, cancel);
    }

    /**
     * A message under an image, with one button; ignore != 0 adds the "ignore today" button, which
     * reports DialogInterface.BUTTON_NEUTRAL to onIgnore. theme 0 is the default dialog theme.
     */
    public static void show(Context context, int image, int theme, int ignore, String title, String message,
                            boolean cancelable, String okText, DialogInterface.OnClickListener ok,
                            DialogInterface.OnClickListener onIgnore, DialogInterface.OnDismissListener dismiss) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, theme);
        builder.setImage(image);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(okText != null && okText.isEmpty() ? context.getString(R.string.frm_dialog_ok) : okText, ok);
        // Any nonzero ignore adds the neutral button. Its label comes from a fixed string
        // resource, and the value of ignore is not otherwise used.
        if (ignore != 0) {
            builder.setNeutralButton(R.string.frm_dialog_ignore, onIgnore);
        }
        // dismiss runs however the dialog closes: by a button, by cancel, or by dismiss().
        builder.setOnDismissListener(dismiss);
        builder.create().show();
    }

    public static void showImageDialog(Context context, int image, String title, String message, boolean cancelable,
                                       String okText, DialogInterface.OnClickListener ok,
                                       DialogInterface.OnDismissListener dismiss) {
        // Passes theme 0 and ignore 0, giving the default theme and no neutral button, so onIgnore
        // can be null.
        show(context, image, 0, 0, title, message, cancelable, okText, ok, null, dismiss);
    }

    /** A list of choices; listener gets the index of the tapped item. */
    public static void showListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        showListDialog(context, null, true, items, listener);
    }

    public static void showListDialog(Context context, String title, boolean cancelable, String[] items,
                                      DialogInterface.OnClickListener listener) {
        // setItems adds no buttons. The platform dismisses the dialog after an item tap and passes
        // that item's index as which.
        builder(context, title, cancelable).setItems(items, listener).show();
    }

    private static AlertDialog.Builder builder(Context context, String title, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the title out.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static AlertDialog.Builder buttons(AlertDialog.Builder builder, String okText, String cancelText,
                                               DialogInterface.OnClickListener ok,
                                               DialogInterface.OnClickListener cancel) {
        // The default labels below are looked up through the builder's own context.
        Context context = builder.getContext();
        // null skips the button, "" takes the default label, and any other text is used as given.
        // A null listener still closes the dialog, because AlertDialog buttons dismiss on click.
        if (okText != null) {
            builder.setPositiveButton(okText.isEmpty() ? context.getString(R.string.frm_dialog_ok) : okText, ok);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText.isEmpty() ? context.getString(R.string.frm_dialog_cancel) : cancelText, cancel);
        }
        return builder;
    }
}
