/*
 * Hosts the signing screen for the files in a SignFileBean, placing one signing fragment into
 * fragment_container and switching between files from the file list. onCreate picks that fragment
 * by sign mode and device size. changeFileByPosition and loadFileLocalView route each chosen file
 * either to a signing fragment, for types accepted by isSignFileUseDJContentView, or to a cached
 * web preview. Before the user leaves or switches files, an unsaved fragment (getIsSaved() == 0)
 * is told to save, and PDF entries are appended to Constant.UPLOAD_FILE_ARRAY, which
 * checkSaveFileLocal stores in CacheStore. publicFragment tracks the placed fragment because save
 * and back handling call into it.
 */
package com.quaralia.signature;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.bean.SignFileBean;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.toast.ToastUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class TabSignActivity extends PublicActivity {

    private SignFileBean signFileBean;
    /**
     * Index into the file list of the file the signing fragment shows; read by checkSaveFileLocal
     * and changed only in loadFileLocalView.
     */
    public int currentFileIndex = 0;
    private Fragment publicFragment;
    boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evaluated once; it decides between SignPadFragment and SignPadPhoneFragment for sign
        // mode "0" and unknown modes.
        isTablet = ScreenUtils.isPad(pageControl.getContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        signFileBean = getIntent().getParcelableExtra(Constant.getInstance().SIGN_FILE_BEAN);
        processversioninstanceguid = signFileBean.getPviguid();
        listFileDataBean = signFileBean.getFileList();
        if (listFileDataBean != null && listFileDataBean.size() > 0) {
            // The first file is marked "1", and changeFileByPosition and loadFilePervWebView pass
            // mustDownload.equals("0") on to isSignFileDownload, so this file gets false there.
            listFileDataBean.get(0).setMustDownload("1");
        }
        listButtonDataBean = signFileBean.getButtonList();
        // The left file menu is hidden when the start screen chose position 0 for attachments, or
        // when there are no files; e.g. IS_SHOW_ATTACHMENT "1" with three files leaves it visible.
        if ("0".equals(Constant.getInstance().IS_SHOW_ATTACHMENT) || (listFileDataBean == null || listFileDataBean.size() == 0)) {
            hideLeftMenu = true;
        } else {
            hideLeftMenu = false;
        }
        if (hideLeftMenu) {
            ll_LeftMenu.setVisibility(View.GONE);
        }
        switch (signFileBean.getSignMode()) {
            case "1":
                publicFragment = SignPhoneCustomFragment.newInstance(currentFileIndex);
                break;
            case "2":
                publicFragment = SignPhoneFixedFragment.newInstance(currentFileIndex);
                break;
            case "0":
            default:
                if (isTablet) {
                    publicFragment = SignPadFragment.newInstance(currentFileIndex);
                } else {
                    publicFragment = SignPadPhoneFragment.newInstance(currentFileIndex);
                }
                break;
        }
        // add is used because the container starts empty; later switches go through
        // setFragmentInto, which replaces.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, publicFragment).commit();
    }

    @Override
    public void checkSaveFileLocal(final ResponseCallback responseCallback) {
        // Without a file list there is no current file to inspect, so the fragment is asked to
        // save directly; otherwise saving happens only for a signable type whose fragment reports
        // unsaved.
        if (null == fileListAdapter || null == fileListAdapter.getList()) {
            ((PublicFragment) publicFragment).saveFileLocal();
        } else {
            FileDataBean removeBean = fileListAdapter.getList().get(currentFileIndex);
            String fileType = Constant.getInstance().getFileExtensionName(removeBean.getFileName());
            if (Constant.getInstance().isSignFileUseDJContentView(fileType) && null != publicFragment) {
                if (((PublicFragment) publicFragment).getIsSaved() == 0) {
                    showIsSavePdfLocalFile(currentFileIndex);
                }
            }
        }
        // Wraps the collected entries as {"uploadFileList": [...]} and caches the string under
        // EJS_UPLOAD_FILE_LIST; a null or empty array leaves the cache untouched.
        if (null != Constant.getInstance().UPLOAD_FILE_ARRAY && Constant.getInstance().UPLOAD_FILE_ARRAY.length() > 0) {
            JSONObject jdata = new JSONObject();
            try {
                jdata.put("uploadFileList", Constant.getInstance().UPLOAD_FILE_ARRAY);
                CacheStore.put(Constant.getInstance().EJS_UPLOAD_FILE_LIST, jdata.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Answers "1" in every path, including after a JSONException, so the callback result does
        // not show whether caching worked.
        responseCallback.onResponse("1");
    }

    public void showIsSavePdfLocalFile(final int currentFileIndex) {
        if (null != fileListAdapter && null != fileListAdapter.getList() && fileListAdapter.getList().size() != 0) {
            final FileDataBean removeBean = fileListAdapter.getList().get(currentFileIndex);
            ((PublicFragment) publicFragment).saveFileLocal();
            if (Constant.getInstance().getFileExtensionName(removeBean.getFileName())
                    .equals(Constant.getInstance().CAN_SIGN_FILE_PDF)) {
                try {
                    String str = removeBean.getFilePath();
                    // Pulls the attachguid value from the query string: for
                    // "...?a=1&attachguid=abc" the parameters are "a=1" and "attachguid=abc",
                    // giving "abc". With no "?", indexOf returns -1 and the whole path is split.
                    // With no matching parameter, str stays the full path, and the last parameter
                    // containing "attachguid" wins.
                    int i = str.indexOf("?"); //获取第一个?号位置
                    String strurl = str.substring(i + 1);
                    String[] strary = strurl.split("&"); //获取参数
                    for (String string : strary) {
                        if (string.contains("attachguid")) {
                            str = string.replace("attachguid=", "");
                        }
                    }
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("path", PathUtil.getStoragePath() + removeBean.getFileName());
                    fileObject.put("name", removeBean.getFileName());
                    fileObject.put("clienttag", "");
                    fileObject.put("attachGuid", str);
                    // Entries are deduplicated by file name, so saving the same PDF twice adds one
                    // entry.
                    boolean writeFlag = true;
                    if (null != Constant.getInstance().UPLOAD_FILE_ARRAY
                            && Constant.getInstance().UPLOAD_FILE_ARRAY.length() > 0) {
                        for (int i1 = 0; i1 < Constant.getInstance().UPLOAD_FILE_ARRAY.length(); i1++) {
                            JSONObject jsonObject = Constant.getInstance().UPLOAD_FILE_ARRAY.getJSONObject(i1);
                            if (removeBean.getFileName().equals(jsonObject.get("name"))) {
                                writeFlag = false;
                                break;
                            }
                        }
                    }
                    if (writeFlag) {
                        Constant.getInstance().UPLOAD_FILE_ARRAY.put(fileObject);
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public void changeFileByPosition(int tempCount) {
        FileDataBean removeBean = fileListAdapter.getList().get(tempCount);
        String fileName = removeBean.getFileName();
        String fileType = Constant.getInstance().getFileExtensionName(fileName);
        llShowFileName.setVisibility(View.VISIBLE);
        // The count is one-based and joined directly to the name: position 0 with "a.pdf" shows
        // "1a.pdf", since tempCount + 1 is added as an int before the string joins.
        tvShowFileName.setText(tempCount + 1 + "" + listFileDataBean.get(tempCount).getFileName());
        // currentFileIndex still names the file being left, because this method does not change
        // it; that file is the one saved before the switch.
        int tempIndex = currentFileIndex;
        fileListAdapter.setCurrentFileName(fileName);
        fileListAdapter.notifyDataSetChanged();
        if (((PublicFragment) publicFragment).getIsSaved() == 0) {
            showIsSavePdfLocalFile(tempIndex);
        }
        if (Constant.getInstance().isSignFileUseDJContentView(fileType)) {
            fl_FilePrev.setVisibility(View.GONE);
            hideFlWorkFlow();
            // Signable files close the web preview and go through isSignFileDownload, passing true
            // when the bean's mustDownload is "0".
            isSignFileDownload(tempCount, fileName, fileListAdapter.getList().get(tempCount).getFilePath(), removeBean.getMustDownload().equals("0"));
        } else {
            loadFilePervWebView(fileName, tempCount);
        }
        llHideWebView.setVisibility(View.GONE);
        ll_BottomMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadFileLocalView(String fileName, int currentFileIndex1) {
        // The menu is hidden up front; only the non-signable branch may show it again.
        showNbBarMenu("", View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String fileType = Constant.getInstance().getFileExtensionName(fileName);
        //支持指定文件类型的打开
        if (Constant.getInstance().isSignFileUseDJContentView(fileType)) {
            currentFileIndex = currentFileIndex1;//当前文件的fragment索引
            // The mode comes from Constant.otherSignFileBean at the file's index, so each file may
            // need a different fragment type than the one chosen in onCreate.
            switch (Constant.getInstance().otherSignFileBean.get(currentFileIndex).getSignMode()) {
                case  "1":
                    // When the container already holds the matching fragment type it is reused by
                    // updating its index, setting preDrawListener and rebuilding its layout,
                    // instead of running a new transaction.
                    if (fragment instanceof SignPhoneCustomFragment) {
                        ((SignPhoneCustomFragment) fragment).currentFileIndex = currentFileIndex;
                        ((SignPhoneCustomFragment) fragment).preDrawListener = true;
                        ((SignPhoneCustomFragment) fragment).setContenLayout();
                    } else {
                        publicFragment = SignPhoneCustomFragment.newInstance(currentFileIndex);
                        setFragmentInto(publicFragment);
                    }
                    break;
                case  "2":
                    if (fragment instanceof SignPhoneFixedFragment) {
                        ((SignPhoneFixedFragment) fragment).currentFileIndex = currentFileIndex;
                        ((SignPhoneFixedFragment) fragment).preDrawListener = true;
                        ((SignPhoneFixedFragment) fragment).setContenLayout();
                    } else {
                        publicFragment = SignPhoneFixedFragment.newInstance(currentFileIndex);
                        setFragmentInto(publicFragment);
                    }
                    break;
                default:
                    if (fragment instanceof SignPadFragment) {
                        if (isTablet) {
                            ((SignPadFragment) fragment).currentFileIndex = currentFileIndex;
                            ((SignPadFragment) fragment).preDrawListener = true;
                            ((SignPadFragment) fragment).setContenLayout();
                        } else {
                            ((SignPadPhoneFragment) fragment).currentFileIndex = currentFileIndex;
                            ((SignPadPhoneFragment) fragment).preDrawListener = true;
                            ((SignPadPhoneFragment) fragment).setContenLayout();
                        }
                    } else {
                        if (isTablet) {
                            publicFragment = SignPadFragment.newInstance(currentFileIndex);
                        } else {
                            publicFragment = SignPadPhoneFragment.newInstance(currentFileIndex);
                        }
                        setFragmentInto(publicFragment);
                    }
                    break;
            }
        }else {
            if (null != fileListAdapter && null != fileListAdapter.getList() && fileListAdapter.getList().size() > 0) {
                // The edit menu appears only for the file downloaded under EDIT_DOC_DOWNLOAD_NAME,
                // and only when EPW_ZWEDIT is "1".
                if (Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME.equals(fileName) && "1".equals(Constant.getInstance().EPW_ZWEDIT)) {
                    showNbBarMenu(Constant.getInstance().EDIT_DOC_NAME, View.VISIBLE);
                } else {
                    showNbBarMenu("", View.GONE);
                }
            }
        }
    }

    public void loadFilePervWebView(String fileName, int position) {
        if (null != fileListAdapter && null != fileListAdapter.getList() && fileListAdapter.getList().size() > 0) {
            FileDataBean mDataBean = fileListAdapter.getList().get(position);
            // Non-"attach" files are downloaded under the fixed EDIT_DOC_DOWNLOAD_NAME, with their
            // real name kept in EDIT_DOC_FILENAME; attachments hide the edit menu instead.
            if (!"attach".equals(mDataBean.getMaterialType())) {
                Constant.getInstance().EDIT_DOC_FILENAME = mDataBean.getFileName();
                isSignFileDownload(position, Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME, mDataBean.getFilePath(), mDataBean.getMustDownload().equals("0"));
            } else {
                showNbBarMenu("", View.GONE);
            }
            // One EJSFragment per file name is built on first view and kept in fragmentHashMap, so
            // returning to a file reuses its preview fragment.
            if (fragmentHashMap.get(fileName) == null) {
                EJSBean mBean = new EJSBean();
                mBean.pageStyle = -1;
                String url = mDataBean.getFilePrevPath();
                mBean.pageUrl = url;
                EJSFragment mFragment = EJSFragment.newInstance(mBean);
                mFragment.setEJSBean(mBean);
                fragmentHashMap.put(fileName, mFragment);
            }
            loadWebView(fileName, R.id.fl_FilePrev);
            fl_FilePrev.setVisibility(View.VISIBLE);
            flFilePrevShowed = true;
            hideFlWorkFlow();
        } else {
            // Reached when the adapter or its list is absent or empty.
            ToastUtils2.show(pageControl.getContext(), "");
        }
    }

    public void setFragmentInto(Fragment fragment){
        // Updated before the transaction so save and back handling act on the new fragment, even
        // though commit only schedules the replace.
        publicFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackButtonClick() {
        // With no fragment placed, the back press does nothing.
        if (null != publicFragment) {
            // Unsaved work triggers a confirmation whose positive button logs the cancel and
            // performs the normal back; the negative button does nothing, leaving the user on this
            // screen.
            if (((PublicFragment) publicFragment).getIsSaved() == 0) {
                DialogUtil.showConfirmDialog(this, "",
                        "该操作将不会保存签批意见，请确认是否继续返回!", true, "", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.return_cancel));
                                TabSignActivity.super.onBackButtonClick();
                            }
                        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
            } else {
                super.onBackButtonClick();
            }
        }
    }

    //竖屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is requested again after each configuration change, repeating the request made
        // in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
