/*
 * Pages through the message history for one type id and acts on single messages in the loaded
 * list. requestAllPages fetches the page at pageIndex using a call chosen from status, appends the
 * decoded infolist maps to messages, and advances pageIndex while full pages keep arriving. The
 * per-item requests (status check, delete, mark read, follow, unfollow) take a position into
 * messages and go through the plugin bridge or the attention manager. Status check, delete and
 * mark read remove the item on success, so positions a caller holds shift after such a response.
 * requestSearch swaps the type id and resets paging before the next fetch.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.api.AttentionManager;
import com.quaralia.app.contract.PagingContract;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MessageListPresenter implements PagingContract.PagingModel {

    /**
     * Type id sent with every list request; requestSearch replaces it.
     */
    private String typeId;
    /**
     * -1 selects the unfiltered history call; 0 and 1 select the status-filtered call.
     */
    private int status;

    /**
     * Items gathered across pages, each a JSON object decoded into a map; the position arguments
     * of the request methods index into this list.
     */
    public List<Map<String, Object>> messages = new ArrayList<>();

    /**
     * 1-based number of the next page to fetch; it goes up only after a full page arrives.
     */
    public int pageIndex = 1;

    public int pageSize = 20;

    /**
     * Set false once a page comes back shorter than pageSize.
     */
    public boolean hasMore = true;

    private Context context;

    public MessageListPresenter(Context context, String typeId, int status) {
        this.context = context;
        this.typeId = typeId;
        this.status = status;
    }


    @Override
    public void requestAllPages(ResponseCallback callback) {
        requestMessages(callback);
    }

    @Override
    public int getPageIndex() {
        // Returns the status filter given to the constructor.
        return status;
    }


    @Override
    public String getKeyword() {
        // Returns the current type id, which requestSearch may have replaced.
        return typeId;
    }

    @Override
    public boolean hasNextPage() {
        return hasMore;
    }

    @Override
    public List<Map<String, Object>> getPageItems() {
        return messages;
    }

    @Override
    public int getPageSize() {
        // Returns pageIndex, the number of the next page to fetch.
        return pageIndex;
    }

    @Override
    public void requestPage(int position, ResponseCallback callback) {

        // An out-of-range position is ignored, and the callback is never called.
        if (position < messages.size()) {
            Map<String, Object> objectMap = messages.get(position);
            Map<String, String> params2 = new HashMap<>();
            params2.put("method", "getStatus");
            // A message without messageguid sends an empty string.
            params2.put("messageguid", objectMap.containsKey("messageguid") ? objectMap.get("messageguid").toString() : "");
            PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params2, new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    handleResponse((JsonObject) object);
                }

                public void handleResponse(JsonObject object) {

                    if (object.has("status")) {
                        // Only status 1 removes the item and notifies the caller; any other
                        // status, or none, ends without calling the callback.
                        if (object.get("status").getAsInt() == 1) {
                            // position is an int, so this removes by index, not by value.
                            messages.remove(position);
                            callback.onResponse(object);
                        }
                    }

                }

                @Override
                public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                    callback.onFailure(errorCode, msg, error);
                }
            });
        }
    }

    @Override
    public void setPageIndex(int index) {
        this.pageIndex = index;
    }


    @Override
    public void requestSearch(String keyword) {
        this.typeId = keyword;
        // Restarts at page 1 with an empty list so the next requestAllPages begins fresh; hasMore
        // is left as it was.
        pageIndex = 1;
        messages.clear();
    }

    @Override
    public void requestPageDelete(int index, ResponseCallback callback) {

        String messageguid = "";
        // index must lie within messages, because it is read before any request is sent.
        if (messages.get(index).containsKey("messageguid")) {
            messageguid = String.valueOf(messages.get(index).get("messageguid"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByMsgGuid");
        params.put("messageguid", messageguid);
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {
                // Removes the item on any reply without looking at its content.
                messages.remove(index);
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, JsonObject error) {
                if (TextUtils.isEmpty(msg)) {
                    // Falls back to the resource text when the failure carries no message.
                    msg = context.getString(R.string.myfile_delete_fail);
                }
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }


    /**
     * 清空所有消息
     */
    @Override
    public void clearPages() {
        messages.clear();
    }

    /**
     * 更新单个消息为已读
     *
     * @param index
     */
    @Override
    public void requestPageUpdate(int index, ResponseCallback callback) {

        String messageguid = "";
        if (messages.get(index).containsKey("messageguid")) {
            messageguid = String.valueOf(messages.get(index).get("messageguid"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "setStatusByMessageguid");
        params.put("messageguid", messageguid);
        // Sends status 1 for this message; the item is then removed from the local list whatever
        // the reply holds.
        params.put("status", "1");
        PluginBridge.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(JsonObject object) {
                messages.remove(index);
                if (callback != null) {
                    callback.onResponse(object);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, JsonObject error) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "标记已读失败";
                }
                if (callback != null) {
                    callback.onFailure(errorCode, msg, error);
                }
            }
        });
    }

    private void requestMessages(ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();

        // 0 sends status 1 and 1 sends status 0, so the filter value and the sent status are
        // swapped.
        if (status == -1) {
            params.put("method", "getHistoryMsg");
        } else if (status == 0) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", 1 + "");
        } else if (status == 1) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", 0 + "");
        }

        params.put("typeid", typeId);
        params.put("currentpageindex", "" + pageIndex);
        params.put("pagesize", pageSize + "");

        // Status -1 uses the unfiltered call; otherwise the status chosen above is read back from
        // params, with 1 as the fallback argument.
        Call<ResponseBody> request =
                status == -1 ? OaRequests.listMessagesByType(typeId, NumberUtil.parseInt(pageIndex, 0), NumberUtil.parseInt(pageSize , 0))
                        : OaRequests.listAllMessagesByTypeWithStatus(typeId, NumberUtil.parseInt(pageIndex, 0), NumberUtil.parseInt(pageSize , 0),
                        NumberUtil.parseInt(params.get("status"),1));

        new SimpleRequest(request, new ResponseCallback() {
            @Override
            public void onResponse(@Nullable Object object) {
                handleResponse((JsonObject) object);
            }

            public void handleResponse(@Nullable JsonObject result) {
                // Gson decodes the infolist objects into maps, so JSON numbers inside arrive as
                // Double values.
                List<Map<String, Object>> msgs = new Gson().fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                if (msgs != null) {
                    // Page 1 replaces the list so a refresh does not duplicate items; later pages
                    // append.
                    if (pageIndex == 1) {
                        messages.clear();
                    }
                    messages.addAll(msgs);

                    // With pageSize 20, a page of 20 items moves pageIndex to the next page, while
                    // a page of 7 sets hasMore false and leaves pageIndex as it is.
                    if (msgs.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }
                    if (callback != null) {
                        // The callback gets only this page's items, not the whole list.
                        callback.onResponse(msgs);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(0, context.getString(R.string.status_data_error), null);
                    }
                }
            }


            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject error) {
                callback.onFailure(errorCode, msg, error);
            }
        }).call();
    }

    @Override
    public void requestPageRefresh(int pos, ResponseCallback callback) {

        if (pos < messages.size()) {
            Map<String, Object> pushInfoBean = messages.get(pos);
            try {
                String oatypeid = "";
                String typeid = "";
                String clientGuid = "";

                // The nested pushinfo map supplies title and url; if it is missing, the
                // NullPointerException lands in the catch below as a generic failure.
                Map<String, Object> pushInfoBean1 = (Map<String, Object>) pushInfoBean.get("pushinfo");

                String title = pushInfoBean1.containsKey("title") ? pushInfoBean1.get("title").toString() : "";
                String url = pushInfoBean1.containsKey("url") ? pushInfoBean1.get("url").toString() : "";

                if (!TextUtils.isEmpty((String) pushInfoBean.get("oatypeid"))) {
                    oatypeid = (String) pushInfoBean.get("oatypeid");
                }
                if (!TextUtils.isEmpty((String) pushInfoBean.get("typeid"))) {
                    typeid = (String) pushInfoBean.get("typeid");
                }
                // The id sent for the follow depends on the type: waithandle uses pviguid and
                // newmail uses the mailguid query parameter of the url; other types leave it empty
                // and fail just below.
                switch (typeid) {
                    case "waithandle":
                        if (!TextUtils.isEmpty((String) pushInfoBean.get("pviguid"))) {
                            clientGuid = (String) pushInfoBean.get("pviguid");
                        }
                        break;
                    case "newmail":
                        if (!TextUtils.isEmpty(url)) {
                            // The url is URL-decoded before parsing so its query parameters can be
                            // read; malformed escapes throw IllegalArgumentException, which the
                            // catch handles.
                            Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                            clientGuid = uri.getQueryParameter("mailguid") != null ? uri.getQueryParameter("mailguid") : "";
                        }
                        break;
                    default:
                        break;
                }
                if (TextUtils.isEmpty(clientGuid)) {
                    callback.onFailure(0, String.format(context.getString(R.string.parameter_can_not_empty), "clientGuid"), null);
                    return;
                }

                // Retries as the default transformer sets, then hands the raw JSON reply to the
                // caller.
                AttentionManager.getInstance().addAttention(title, oatypeid, clientGuid).compose(RetryTransformers.defaultTransformer())
                        .subscribe(new SimpleObserver<JsonObject>() {
                            @Override
                            protected void onSuccess(@Nullable JsonObject jsonObject) {
                                handleResponse(jsonObject);
                            }

                            @Override
                            protected void onError(int errorCode, String error, JsonObject result) {
                                callback.onFailure(errorCode, error, result);
                            }

                            protected void handleResponse(@Nullable JsonObject object) {
                                callback.onResponse(object);
                            }
                        });
            } catch (Exception e) {
                // Any exception while reading the item, including a ClassCastException from a
                // field that is not a string, reports this same failure text.
                callback.onFailure(0, "添加关注失败", null);
            }
        } else {
            callback.onFailure(0, "添加关注失败", null);
        }
    }

    @Override
    public void requestPageCount(int pos, ResponseCallback callback) {

        if (pos < messages.size()) {
            Map<String, Object> pushInfoBean = messages.get(pos);
            // A missing attentionguid sends an empty string; unlike delete and mark read, the item
            // stays in messages.
            String attentionGuid = TextUtils.isEmpty((String) pushInfoBean.get("attentionguid")) ? "" : (String) pushInfoBean.get("attentionguid");
            AttentionManager.getInstance().cancelAttention(attentionGuid)
                    .compose(RetryTransformers.defaultTransformer())
                    .subscribe(new SimpleObserver<JsonObject>() {
                        @Override
                        protected void onSuccess(@Nullable JsonObject jsonObject) {
                            handleResponse(jsonObject);
                        }

                        @Override
                        protected void onError(int errorCode, String error, JsonObject result) {
                            callback.onFailure(errorCode, error, result);
                        }

                        protected void handleResponse(@Nullable JsonObject object) {
                            callback.onResponse(object);
                        }
                    });

        } else {
            // Out-of-range positions fail at once without any request.
            callback.onFailure(0, "取消关注失败", null);
        }
    }

}
