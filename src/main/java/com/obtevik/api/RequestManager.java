/*
 * Runs each request handler at once: addRequest calls the handler's execute when the handler is
 * not null, and the instance methods execute and process only forward to it, so all three behave
 * the same.
 */
package com.obtevik.api;

/**
 * Runs requests. Callers use addRequest, execute and process for the same thing.
 */
public final class RequestManager {
    public static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static void addRequest(CallbackHandler handler) {
        if (handler != null) {
            handler.execute();
        }
    }

    public void execute(CallbackHandler handler) {
        addRequest(handler);
    }

    public void process(CallbackHandler handler) {
        addRequest(handler);
    }
}
