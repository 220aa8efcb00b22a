package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import app.dispatch2.NativeLoader;
import app.model.ProductType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own fork, without libnb on java.library.path (see the pom's surefire executions). */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryMissingTest {

    @Test
    public void aMissingLibraryIsReported() {
        Map<String, Object[]> calls = new HashMap<>();
        NativeSdkTest.create(calls);
        assertFalse(NativeLoader.loaded);
        assertArrayEquals(new Object[]{ProductType.VIRTUALDEVICE, SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode()}, calls.get("reportError"));
    }
}
