package com.selrira.androidloader;

import app.dispatch2.ValueResolver;

/**
 * Loads a native library by its short name from java.library.path: 0 when loaded, -1 when it
 * cannot be found or loaded.
 */
public final class AndroidLibLoader implements ValueResolver {

    @Override
    public int loadLibrary(String libraryName) {
        try {
            System.loadLibrary(libraryName);
            return 0;
        } catch (UnsatisfiedLinkError e) {
            return -1;
        }
    }
}
