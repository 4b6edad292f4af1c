package com.application.liangketuya.net.interfaces;

/**
 * Receives the outcome of a server request: the reply's data as JSON text with the request's
 * state number, the server's refusal message, or the failure.
 */
public interface RequestDataListen {
    void onSuccess(String json, int state);

    void errorMessage(String msg);

    void error(Throwable throwable);
}
