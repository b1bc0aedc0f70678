/*
 * Shows an organization user tree through the base list presenter, requesting children of nodes
 * kept in the model's message list. init shows an empty status page when no sync time is cached
 * under "key_lastSynTime", then seeds the list with rootNode. refresh re-requests the last node in
 * the list, and loadChildren requests a given node; both pass this as the receiver.
 */
package com.quaralia.app.presenter2;

import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import java.util.Map;

public class OrgUserPresenter extends ListPresenter
{
    private ActivityControl host;

    public
    OrgUserPresenter(ActivityControl host, MessageContract.MessageView view) {
        super(host, view);
        this.host = host;
    }

    @Override
    public void init() {
        // An empty or missing value means no sync time has been stored.
        String lastSynTime = CacheStore.getValue("key_lastSynTime");
        if (TextUtils.isEmpty(lastSynTime) && host != null) {
            host.getStatusPage().showStatus(R.mipmap.img_person_none_bg, host.getContext().getString(R.string.org_user_empty));
        }

        // Seeding the list with the root lets refresh find a node to request.
        model.getMessages().add(rootNode);
    }

    @Override
    public void refresh() {
        Map<String, String> map = null;
        // With an empty list, a null map is passed to postMessage.
        if (!model.getMessages().isEmpty())
            map = model.getMessages().get(model.getMessages().size() - 1);
        model.postMessage(0, map, this);
    }

    @Override
    public void loadChildren(Map<String, String> map) {
        // A null node is ignored.
        if (map == null) return;
        model.postMessage(0, map, this);
    }
}
