/*
 * Drives a screen that lists files in groups: the model supplies the groups, currentIndex records
 * which group is shown, and actions that change files ask the view to redraw through
 * showFileGroups. start clears the model, hands the view the model's upload URL, draws the groups
 * and, when a Send To is pending, offers to save the shared file unless a file of that name is
 * already listed. Tapping an item opens a dialog whose chosen index means open, send or delete
 * depending on whether the IM channel is available at tap time, while setProgress either returns
 * the picked file's path and size as the activity result or opens it. Renaming avoids name clashes
 * across all groups by adding or bumping a "(n)" suffix.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.FileUploadContract;
import com.quaralia.app.presenter.FileManageModel;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToUtil;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class FileManagePresenter implements FileUploadContract.FileUploadPresenter {
    private FileUploadContract.FileUploadModel fileModel;
    private FileUploadContract.FileUploadView view;
    private ActivityControl activityControl;
    /**
     * Index of the group now shown; item positions are resolved against this group, and removeFile
     * is the only method that changes it.
     */
    private int currentIndex = 0;
    /**
     * Set on each onFileClick from the IM channel and read by that dialog's click handler to map
     * the chosen index to an action.
     */
    private Boolean sendEnabled;

    public FileManagePresenter(ActivityControl activityControl, FileUploadContract.FileUploadView view) {
        this.activityControl = activityControl;
        this.view = view;

        this.fileModel = new FileManageModel(activityControl.getActivity());
    }

    @Override
    public int startUpload() {
        // Only reports currentIndex; nothing is uploaded here.
        return currentIndex;
    }


    @Override
    public void start() {
        // Order: clearFiles, then the view calls, then the Send To prompt, which compares against
        // the groups just drawn.
        fileModel.clearFiles();
        view.showUploadError(fileModel.getUploadUrl());
        view.showFileGroups(fileModel.getFileGroups(), currentIndex);
        //是否提示保存外部文件(Send To指令)
        promptSaveSendFile();
    }

    @Override
    public void cancelUpload() {
        // Resets the model and redraws at the same group index.
        fileModel.resetState();
        view.showFileGroups(fileModel.getFileGroups(), currentIndex);
    }

    @Override
    public void setSelectAll(boolean isSelect) {
        // Hands the model's current flags and isSelect to FileManageSearchActivity; nothing in
        // this presenter changes.
        FileManageSearchActivity.go(activityControl.getActivity(), fileModel.hasFiles(), fileModel.getAllowedTypes(), fileModel.isUploading(), isSelect, 1);
    }

    @Override
    public void addFiles(final List<File> files) {
        // The upload waits for the confirm button; no listener is given for the other button.
        DialogUtil.showConfirmDialog(activityControl.getContext(), activityControl
                .getContext()
                .getString(R.string.myfile_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                activityControl.showLoading();
                // Loading stays visible until either callback hides it; on success the groups are
                // redrawn at the same index, on failure only the error message is shown.
                fileModel.uploadFiles(files, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        activityControl.hideLoading();
                        view.hideProgress();
                        view.showFileGroups(fileModel.getFileGroups(), currentIndex);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject netResult) {
                        activityControl.hideLoading();
                        activityControl.toast(errorMsg);
                    }
                });
            }
        }, null);


    }

    @Override
    public void removeFile(int groupPos) {
        // Choosing the group already shown does nothing. Otherwise the view gets the old index,
        // the new one and the new group's size before currentIndex changes, e.g. moving from 0 to
        // 2 with 5 files calls showUploadProgress(0, 2, 5).
        if (currentIndex == groupPos) {
            return;
        } else {
            view.showUploadProgress(currentIndex, groupPos, fileModel.getFileGroups().get(groupPos).size());
            currentIndex = groupPos;
        }
    }

    @Override
    public void setProgress(final int groupPosion) {
        // The position indexes the current group. When the model hasFiles, the pick goes back to
        // the caller through renameFile and the activity ends; otherwise the file is just opened.
        final File file = fileModel.getFileGroups().get(currentIndex).get(groupPosion);
        if (fileModel.hasFiles()) {
            renameFile(file.getAbsolutePath());
        } else {
            FileUtil.openFile(activityControl.getActivity(), file);
        }
    }

    @Override
    public void onFileClick(final int position) {
        sendEnabled = ImChannel.getInstance().isChannelAvailable();
        final String[] items;
        // With the channel available the items are open, send, delete at indexes 0, 1, 2; without
        // it open, delete at 0, 1, so index 1 means delete only when sending is off.
        if (sendEnabled) {
            items = new String[]{activityControl.getActivity().getString(R.string.myfile_open), activityControl
                    .getActivity()
                    .getString(R.string.send), activityControl.getActivity().getString(R.string.delete)};
        } else {
            items = new String[]{activityControl.getActivity().getString(R.string.myfile_open), activityControl
                    .getActivity()
                    .getString(R.string.delete)};
        }
        DialogUtil.showListDialog(activityControl.getContext(), "", true, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface listDialog, int i) {
                // The file is looked up at click time, using currentIndex as it is then and
                // position as captured when the dialog was opened.
                final File file = fileModel.getFileGroups().get(currentIndex).get(position);
                if (i == 0) {//打开
                    FileUtil.openFile(activityControl.getActivity(), file);
                } else if (sendEnabled && i == 1) {
                    SendToUtil.getInstance().sendFileUrl = file.getPath();
                    SendToActivity.go(activityControl.getActivity());
                } else if ((!sendEnabled && i == 1) || i == 2) {//删除
                    // The list entry is removed only after the file is deleted from disk, so a
                    // failed delete leaves the list unchanged.
                    if (file.delete()) {
                        fileModel.getFileGroups().get(currentIndex).remove(position);
                        view.showFileGroups(fileModel.getFileGroups(), currentIndex);
                    } else {
                        activityControl.toast(activityControl.getActivity().getString(R.string.myfile_delete_fail));
                    }
                } else if (i == 3) {//重命名
                    // Rename edits only the part before the last dot, e.g. "notes.v2.txt" shows
                    // "notes.v2"; the extension is added back on confirm and clashes go through
                    // resolveDuplicateName.
                    final String name = file.getName();
                    final AlertDialog dialog = new AlertDialog.Builder(activityControl.getContext(), R.style.epoint_dialog).create();
                    View view = View.inflate(activityControl.getContext(), R.layout.frm_edit_dialog, null);
                    dialog.setView(view, 0, 0, 0, 0);
                    final EditText text = view.findViewById(R.id.im_dialog_et);
                    text.setHint(activityControl.getActivity().getString(R.string.myfile_input_name));
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    final String editName = name.substring(0, name.lastIndexOf("."));
                    InputFilter[] filters = {new InputFilter.LengthFilter(2000)};
                    text.setFilters(filters);
                    text.setText(editName);
                    text.setSelection(editName.length());
                    TextView titleView = view.findViewById(R.id.tv_title);
                    titleView.setText(activityControl.getActivity().getString(R.string.myfile_rename));
                    TextView messageView = view.findViewById(R.id.tv_message);
                    messageView.setVisibility(View.GONE);
                    Button btn_positive = view.findViewById(R.id.btn_positive);
                    Button btn_negative = view.findViewById(R.id.btn_negative);

                    btn_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String inputName = text.getText().toString();
                            // An empty name keeps the dialog open with a toast; the dismiss below
                            // runs only for non-empty input.
                            if (TextUtils.isEmpty(inputName)) {
                                activityControl.toast(activityControl.getActivity().getString(R.string.myfile_name_no_null));
                                return;
                            } else {
                                String extName = name.substring(name.lastIndexOf("."), name.length());
                                inputName = resolveDuplicateName(inputName, extName);
                                // Renames within the same folder; on success retryUpload clears
                                // the model and redraws, on failure a toast is shown, and the
                                // dialog closes either way.
                                if (file.renameTo(new File(file.getParent(), inputName))) {
                                    retryUpload();
                                } else {
                                    activityControl.toast(activityControl.getActivity().getString(R.string.myfile_rename_fail));
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    btn_negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });

    }

    @Override
    public void renameFile(String filePath) {
        // Returns the chosen file to the caller as a JSON string with its path and size in bytes,
        // e.g. {"path":"/x/a.pdf","size":2048}, then finishes the activity.
        JsonObject filejson = new JsonObject();
        filejson.addProperty("path", filePath);
        filejson.addProperty("size", new File(filePath).length());//文件大小
        ActivityResultUtil.setResult(activityControl.getActivity(), filejson.toString());
        activityControl.getActivity().finish();
    }

    @Override
    public void toggleEnabled(boolean isEnable) {
        view.showUploadResult(isEnable, currentIndex);
    }

    @Override
    public void retryUpload() {
        // Called after a successful rename in onFileClick; it clears the model and redraws the
        // current group.
        fileModel.clearFiles();
        view.showFileGroups(fileModel.getFileGroups(), currentIndex);
    }

    //处理文件名重复的问题
    private String resolveDuplicateName(String inputName, String extName) {
        // Scans every file in every group; on a clash the name gets a "(n)" suffix, and the whole
        // scan repeats until a pass finds no clash, with num starting again at 1 on each pass.
        boolean isRepeat = false;
        int num = 1;
        for (List<File> groupFile : fileModel.getFileGroups()) {
            for (File file : groupFile) {
                if (TextUtils.equals(inputName + extName, file.getName())) {
                    //命名冲突
                    if (inputName.contains("(") && inputName.contains(")")) {
                        // The suffix is bumped only when it equals the current num: "a(1)" becomes
                        // "a(2)", but "b(3)" fails the check and becomes "b(3)(1)".
                        if (TextUtils.equals("(" + num + ")", inputName.substring(inputName.lastIndexOf("("), inputName.length()))) {
                            String frontName = inputName.substring(0, inputName.lastIndexOf("("));
                            inputName = frontName + "(" + (++num) + ")";
                        } else {
                            inputName += "(" + num + ")";
                        }
                    } else {
                        inputName += "(" + num + ")";
                    }
                    isRepeat = true;
                }
            }
        }
        // Example with a(1).txt listed before a.txt and input "a": pass one matches a.txt and
        // gives "a(1)", pass two matches a(1).txt and gives "a(2)", pass three finds nothing and
        // returns "a(2).txt".
        if (isRepeat) {
            return resolveDuplicateName(inputName, extName);
        }
        return inputName + extName;
    }

    //是否提示保存外部文件(Send To指令)
    private void promptSaveSendFile() {
        // Runs only while a Send To is pending. When sendFileUrl is set, its last path segment is
        // the name checked, e.g. "/d/x/report.pdf" gives "report.pdf", and a listed file with that
        // name ends here with no prompt.
        if (SendToUtil.getInstance().isSendTo()) {
            if (!TextUtils.isEmpty(SendToUtil.getInstance().sendFileUrl)) {
                String sendFileName = SendToUtil.getInstance().sendFileUrl.substring((SendToUtil.getInstance().sendFileUrl.lastIndexOf("/") + 1));
                boolean isExist = false;
                for (List<File> groupFile : fileModel.getFileGroups()) {
                    for (File file : groupFile) {
                        if (file.getName().equals(sendFileName)) {
                            isExist = true;
                            // Leaves only the inner loop; the outer loop keeps going, but isExist
                            // stays true.
                            break;
                        }
                    }
                }
                if (isExist) {
                    return;
                }
            }
            // With no sendFileUrl the prompt is shown without any name check. Confirming asks the
            // model for the saved file's group and switches to it; declining clears the pending
            // Send To and closes the screen.
            DialogUtil.showConfirmDialog(activityControl.getContext(), "提醒", "是否保存到我的文件?", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activityControl.showLoading();
                    fileModel.requestFiles(new ResponseCallback<Integer>() {
                        @Override
                        public void onResponse(@Nullable Integer groupPos) {
                            activityControl.hideLoading();
                            // removeFile does nothing if groupPos is already current, so in that
                            // case the redraw after it is what refreshes the list.
                            removeFile(groupPos);
                            view.showFileGroups(fileModel.getFileGroups(), currentIndex);
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject netResult) {
                            activityControl.hideLoading();
                            activityControl.toast(errorMsg);
                        }
                    });

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendToUtil.getInstance().clear();
                    activityControl.getActivity().finish();
                }
            });
        }

    }

}
