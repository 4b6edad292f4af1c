package com.application.liangketuya.net;

import com.application.liangketuya.net.interfaces.RequestDataListen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Reads the server's envelope {"code":200,"msg":"…","data":…}: code 200 hands data, as JSON text,
 * to the listener's onSuccess with this observer's state; any other code hands msg to
 * errorMessage; a failed request goes to error.
 */
public class MyObserver<T> implements Observer<T> {
    private final RequestDataListen listen;
    private final int state;

    public MyObserver(RequestDataListen listen, int state) {
        this.listen = listen;
        this.state = state;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        JsonObject reply = JsonParser.parseString(t.toString()).getAsJsonObject();
        if (reply.get("code").getAsInt() == 200) {
            listen.onSuccess(String.valueOf(reply.get("data")), state);
        } else {
            listen.errorMessage(reply.get("msg").getAsString());
        }
    }

    @Override
    public void onError(Throwable e) {
        listen.error(e);
    }

    @Override
    public void onComplete() {
    }
}
