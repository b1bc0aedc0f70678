package com.quaralia.core.rxjava.observer;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.request.RequestManager;
import com.quaralia.core.util.common.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * Observes any request stream. A BaseData envelope is unwrapped: status code 1 or 200 gives
 * onSuccess(custom), any other gives onError(status code, status text, custom). Other items go to
 * onSuccess as they are. An HTTP error gives onError(HTTP code, error text, error body); any other
 * error gives onError(-1, its message, null).
 */
public abstract class SimpleObserver<T> implements Observer<Object> {

    protected abstract void onSuccess(T data);

    protected abstract void onError(int code, String msg, JsonObject data);

    @Override
    public void onSubscribe(Disposable d) {
        RequestManager.getInstance().add(this, d);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object item) {
        if (!(item instanceof BaseData)) {
            onSuccess((T) item);
            return;
        }
        BaseData<?> data = (BaseData<?>) item;
        int code = data.getStatus().getCode();
        if (code == 1 || code == 200) {
            onSuccess((T) data.getCustom());
        } else {
            Object custom = data.getCustom();
            onError(code, data.getStatus().getText(), custom instanceof JsonObject ? (JsonObject) custom : null);
        }
    }

    @Override
    public void onError(Throwable e) {
        RequestManager.getInstance().remove(this);
        if (e instanceof HttpException) {
            HttpException error = (HttpException) e;
            JsonObject body = null;
            try {
                body = new JsonParser().parse(error.response().errorBody().string()).getAsJsonObject();
            } catch (Exception ignored) {
                // not a JSON object, or already read (the rate-limit handler reads 429 bodies)
            }
            onError(error.code(), body == null ? error.message() : JsonUtil.getErrorText(body), body);
        } else {
            onError(-1, e.getMessage(), null);
        }
    }

    @Override
    public void onComplete() {
        RequestManager.getInstance().remove(this);
    }
}
