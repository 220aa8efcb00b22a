/*
 * Loads the native library "nb" through LibLoaderHolder and records success in the static loaded
 * flag, falling back to NativeLibraryLoader when that load fails with a link error. loadLibraries
 * is the entry point. It does nothing once loaded is true; otherwise it calls loadNativeLibrary
 * and then makes sure two library files exist in the app's native library directory. A separate
 * helper turns a class's declared methods into JNI signature strings.
 */
package app.dispatch2;

import android.content.Context;
import android.util.Log;

import com.selrira.androidloader.LibLoaderHolder;
import com.selrira.midapp.ast.sdk.libraries.NativeLibraryLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;

/**
 * Loads the native library and builds JNI descriptors for declared methods.
 */
public class NativeLoader {

  /**
   * Shared by all calls. It is set true by either load path and false when the primary loader
   * reports an error.
   */
  public static boolean loaded = false;

  /**
   * Primitives map to one letter. Array names already have descriptor form and only get slashes,
   * for example String[] becomes "[Ljava/lang/String;". Other classes are wrapped in L and ;, for
   * example "Ljava/lang/String;".
   */
  private static String toJniType(Class<?> clazz) {
    if (clazz.isPrimitive()) {
      return primitiveToJni(clazz.getName());
    } else {
      String type = clazz.getName().replace('.', '/');
      if (!clazz.isArray()) {
        type = "L" + type + ";";
      }
      return type;
    }
  }

  /**
   * Names not listed keep the error text as their result.
   */
  private static String primitiveToJni(String name) {
    String ret = "JNI Transalation Error";
    if (name.equals("void")) {
      ret = "V";
    } else if (name.equals("int")) {
      ret = "I";
    } else if (name.equals("byte")) {
      ret = "B";
    } else if (name.equals("char")) {
      ret = "C";
    } else if (name.equals("boolean")) {
      ret = "Z";
    } else if (name.equals("long")) {
      ret = "J";
    } else if (name.equals("float")) {
      ret = "F";
    } else if (name.equals("double")) {
      ret = "D";
    } else if (name.equals("short")) {
      ret = "S";
    }
    return ret;
  }

  /**
   * ret is overwritten for each non-synthetic method, so the result describes only the last one in
   * getDeclaredMethods order. For example, void f(int, String) gives "(ILjava/lang/String;)V".
   * With no such method, entries 1 and 2 are null.
   */
  public static Object[] describeDeclaredMethods(Class<?> clazz) {
    String[] ret = new String[3];
    for (Method method : clazz.getDeclaredMethods()) {
      if (!method.isSynthetic()) {
        ret[1] = method.getName();
        ret[2] = "(";
        for (Class<?> param : method.getParameterTypes()) {
          ret[2] += toJniType(param);
        }
        ret[2] += ")" + toJniType(method.getReturnType());
      }
    }
    return new Object[]{clazz, ret[1], ret[2]};
  }

  public static void loadNativeLibrary() throws IllegalAccessException, InvocationTargetException, URISyntaxException {
    long start = System.currentTimeMillis();
    // A negative result counts as failure. The timing covers only this call.
    int result = LibLoaderHolder.getLoader().loadLibrary("nb");
    long end = System.currentTimeMillis();
    if (result >= 0) {
      Log.d("LOADER", "LOAD LIBRARY STATISTICS\n" +
          "   UNPACK&&DECRYPTION&&LOADING: " + (end - start) + " ms \n");
      loaded = true;
    } else {
      loaded = false;
      // Thrown so that the UnsatisfiedLinkError catch in loadLibraries hands over to
      // handleLinkError.
      throw new UnsatisfiedLinkError("loading library FAILED with error code: " + result);
    }
  }

  /**
   * Each missing file triggers an extraction, so with both missing extractLibraries runs twice.
   */
  private static void checkNativeLibraries(Context context){
    if (! new File(context.getApplicationInfo().nativeLibraryDir, "libnb2.so").exists()) {
      NativeLibraryLoader.extractLibraries(context);
    }
    if (! new File(context.getApplicationInfo().nativeLibraryDir, "libnb3.so").exists()) {
      NativeLibraryLoader.extractLibraries(context);
    }
  }

  /**
   * A null context skips the fallback and leaves loaded unchanged. loaded becomes true only when
   * NativeLibraryLoader.loadLibrary reports true.
   */
  private static void handleLinkError(Context context, String name, UnsatisfiedLinkError e) {
    if(context == null){
      return;
    }

    boolean ret = NativeLibraryLoader.loadLibrary(context, name);
    if(ret){
      loaded = true;
    }

  }

  public static void loadLibraries(Context context){
    if(!loaded) {
      try {
        loadNativeLibrary();
        // Runs only after a successful primary load, because a failure throws before this line.
        checkNativeLibraries(context);
      } catch (UnsatisfiedLinkError e) {
        handleLinkError(context, "nb",e);
      } catch (Throwable e) {
        // Any other failure is ignored.
        return;
      }
    }
  }
}
