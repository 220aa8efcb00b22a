package com.selrira.androidloader;

import java.lang.reflect.Array;

import app.dispatch2.ValueOpDispatcher;
import app.dispatch2.ValueResolver;

public final class LibLoaderHolder {

    static ValueResolver loader;

    static {
        Integer exitCode = null;
        Object[] args = null;
        int state = 0;
        while (true) {
            if (state != 2) {
                if (ValueOpDispatcher.dispatch((Object[]) Array.newInstance(Object.class, new int[]{0}), 4)) {
                    args = (Object[]) Array.newInstance(Object.class, new int[]{1});
                    exitCode = -1;
                    state = 2;
                    continue;
                }
            } else {
                args[0] = exitCode;
                System.exit(exitCode);
            }
            LibLoaderHolder.loader = new AndroidLibLoader();
            break;
        }
    }

    public static ValueResolver getLoader() {
        Object[] args = null;
        Integer exitCode = null;
        int state = 0;
        while (true) {
            if (state != 2) {
                if (ValueOpDispatcher.dispatch((Object[]) Array.newInstance(Object.class, new int[]{0}), 2)) {
                    args = (Object[]) Array.newInstance(Object.class, new int[]{1});
                    exitCode = -1;
                    state = 2;
                    continue;
                }
            } else {
                args[0] = exitCode;
                ValueOpDispatcher.dispatch(args, 3);
            }
            return loader;
        }
    }
}
