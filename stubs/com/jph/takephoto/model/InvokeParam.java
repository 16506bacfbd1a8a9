/*
 * Small stand-in for the (unserved) TakePhoto library (com.jph.takephoto), written from the app's
 * callers (EditDeviceActivity2). Only the members the app uses, plus what they need, are provided.
 */
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/**
 * One held-back TakePhoto call: the object it runs on, the method and its arguments.
 */
public class InvokeParam {
    private final Object target;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    /** The object the call runs on (the real TakePhoto, not the permission proxy). */
    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
