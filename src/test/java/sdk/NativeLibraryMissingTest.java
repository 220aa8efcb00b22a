package sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dispatch2.NativeLoader;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own fork, without libnb on java.library.path (see the pom's surefire executions). */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryMissingTest {

    @Test
    public void aMissingLibraryIsReported() {
        List<String> calls = new ArrayList<>();
        NativeSdkTest.create(calls);
        assertFalse(NativeLoader.loaded);
        assertTrue(calls.toString(), calls.contains("reportError[VIRTUALDEVICE, " + SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode() + "]"));
    }
}
