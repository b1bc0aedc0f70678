/*
 * Shows a page without a navigation bar that, when the computer row is tapped, uses a plugin
 * bridge to open a chat page addressed to the user's own account. The IM channel, one of two, is
 * chosen at tap time from ImChannel, and the request parameters come from the session's user info.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.util.ImChannel;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatDeviceFragment extends FrmBaseFragment implements PageControl {

    public static ChatDeviceFragment newInstance() {
        ChatDeviceFragment fragment = new ChatDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatdevice_fragment);
        initView();
    }

    @Override
    public void initView() {
        pageControl.setShowNbBar(false);
    }

    @OnClick({R.id.ll_computer})
    public void clickComputer() {
        // The channel is read on every tap, so a switch between the two IM providers takes effect
        // without recreating the fragment.
        Boolean isCcim = ImChannel.getInstance().isCcim();
        String channel = isCcim ? "ccim" : "qim";

        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        // The chat target is the current user, identified by their own sequenceid and display name
        // from the session's user info.
        params.put("sequenceid", UserSession.getInstance().getUserInfo().optString("sequenceid"));
        params.put("name", UserSession.getInstance().getUserInfo().optString("displayname"));
        params.put("usertype", "7");
        // Calls openNewPage on the chosen channel's "provider"; a success needs no handling here,
        // and a failure shows the returned message as a toast.
        PluginBridge.getInstance().invoke(getContext(), channel, "provider", "openNewPage", params, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                handleResponse((JsonObject) data);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                toast(msg);
            }

            public void handleResponse(JsonObject data) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pageControl after the base teardown keeps the destroyed fragment from holding
        // on to it.
        if (pageControl != null) {
            pageControl = null;
        }
    }

}
