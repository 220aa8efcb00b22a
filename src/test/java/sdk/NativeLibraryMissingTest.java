package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import app.dispatch2.NativeLoader;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.SdkClient;
import com.selrira.midapp.ast.sdk.libraries.NativeLibraryLoader;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in its own fork, without libnb on java.library.path (see the pom's surefire executions). */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryMissingTest {

    @Test
    public void aMissingLibraryIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String abi = Build.CPU_ABI.contains("armeabi") ? "armeabi" : Build.CPU_ABI;
        try (ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(new File(new File(app.getApplicationInfo().sourceDir).getParentFile(), "base.apk")))) {
            apk.putNextEntry(new ZipEntry("lib/" + abi + "/" + System.mapLibraryName(""))); // the APK's library list is Constants.EMPTY_VALUES
            apk.write(Files.readAllBytes(Path.of("target/native/libnb.so")));
        }
        Map<String, Object[]> calls = new HashMap<>();
        SdkClient sdk = NativeSdkTest.create(calls);
        assertFalse(NativeLoader.loaded);
        assertArrayEquals(new Object[]{ProductType.VIRTUALDEVICE, SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode()}, calls.get("reportError"));
        assertEquals(StatusCode.INTERNAL_ERROR, sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant"));
        assertTrue(NativeLibraryLoader.loadLibrary(app, "")); // the library copied out of the APK when nb was missing
    }
}
