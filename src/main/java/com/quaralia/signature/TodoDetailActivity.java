package com.quaralia.signature;

import android.os.Bundle;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.bean.TodoDetailBean;
import com.quaralia.signature.tools.ConfigTools;

/**
 * A to-do item in normal mode: its page (mainUrl) above its workflow buttons, with its attachments
 * in the left menu.
 */
public class TodoDetailActivity extends PublicActivity {
    private static final String MAIN_PAGE = "todoDetailMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSignatureData = false;
        super.onCreate(savedInstanceState);
        TodoDetailBean todoDetailBean = getIntent().getParcelableExtra(ConfigTools.getInstance().TO_DO_DETAIL_BEAN);
        processversioninstanceguid = todoDetailBean.getPviguid();
        listFileDataBean = todoDetailBean.getFileList();
        listButtonDataBean = todoDetailBean.getButtonList();
        showPage(MAIN_PAGE, todoDetailBean.getMainUrl(), R.id.fragment_container);
        adapterFileList();
    }

    /** Shows the attachment's preview page over the to-do page. */
    @Override
    public void changeFileByPosition(int position) {
        FileDataBean file = fileListAdapter.getList().get(position);
        fileListAdapter.setCurrentFileName(file.getFileName());
        fileListAdapter.notifyDataSetChanged();
        showPage(file.getFileName(), file.getFilePrevPath(), R.id.fl_FilePrev);
        fl_FilePrev.setVisibility(View.VISIBLE);
        flFilePrevShowed = true;
    }

    /** Loads the web page under tag into the container, made once per tag. */
    private void showPage(String tag, String url, int container) {
        if (fragmentHashMap.get(tag) == null) {
            EJSBean ejsBean = new EJSBean();
            ejsBean.pageStyle = -1;
            ejsBean.pageUrl = url;
            EJSFragment fragment = EJSFragment.newInstance(ejsBean);
            fragment.setEJSBean(ejsBean);
            fragmentHashMap.put(tag, fragment);
        }
        loadWebView(tag, container);
    }
}
