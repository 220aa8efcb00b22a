package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import api.OtpListener;
import api.OtpRegistration;
import api.PasswordListener;
import api.PasswordRegistration;
import api.UpdateRegistration;
import app.model.DialogResult;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.UpdateListener;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's features for other integrators (registered listeners, commands) through AstSdk to the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeaturesTest {
    static final ProductType VD = ProductType.VIRTUALDEVICE;
    static int users;

    final Map<String, Object[]> calls = new HashMap<>();
    AstSdk sdk;
    String user;

    /** A listener of that type that keeps the arguments of the last call of each name. */
    <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    @Before
    public void setUp() throws Exception {
        user = "feature" + ++users;
        File codes = File.createTempFile("codes", ".txt");
        Files.writeString(codes.toPath(), user + " 4711\n");
        System.setProperty("nb.codes", codes.getPath());
        sdk = (AstSdk) NativeSdkTest.create(calls);
        sdk.exit(0);
        assertEquals(StatusCode.OK, sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant"));
        sdk.doActivation(VD, "secret".toCharArray(), user, "4711".toCharArray());
        sdk.doLogin(VD, "secret".toCharArray(), user);
    }

    @After
    public void tearDown() {
        System.clearProperty("nb.update");
        sdk.exit(0);
    }

    String last(String name) {
        return Arrays.deepToString(calls.get(name));
    }

    @Test
    public void offlineOtpNeedsThePinAndCountsOn() {
        OtpRegistration otp = sdk.registerOfflineFunctions(listener(OtpListener.class));
        assertEquals("[OK]", last("onRegisterOfflineFunctionsEnd"));
        otp.generateOtp(new byte[]{1, 2});
        assertEquals("[]", last("onProvidePinBegin"));
        otp.providePin(DialogResult.OK, "wrong".getBytes());
        assertEquals("[INVALID_PIN, 2, 0]", last("onProvidePinEnd"));
        assertEquals("[INVALID_PIN, null]", last("onGenerateOtpEnd"));
        otp.generateOtp(new byte[]{1, 2});
        otp.providePin(DialogResult.OK, "secret".getBytes());
        assertEquals("[OK, 3, 0]", last("onProvidePinEnd"));
        String first = (String) calls.get("onGenerateOtpEnd")[1];
        assertTrue(first, first.matches("\\d{8}"));
        otp.generateSecureSequence(new byte[]{1, 2});
        otp.providePin(DialogResult.OK, "secret".getBytes());
        assertNotEquals(first, new String((byte[]) calls.get("onGenerateSecureSequenceEnd")[1]));
        otp.getReSynchronizationData();
        assertEquals(2, calls.get("onGetReSynchronizationDataEnd")[2]);
        sdk.enableAtcResynchronization();
        sdk.doLogin(VD, "secret".toCharArray(), user);
        otp.getReSynchronizationData();
        assertEquals(0, calls.get("onGetReSynchronizationDataEnd")[2]);
        otp.generateOtp(new byte[]{1, 2});
        otp.providePin(DialogResult.OK, "secret".getBytes());
        assertEquals(first, calls.get("onGenerateOtpEnd")[1]);
    }

    @Test
    public void keyStoragePasswordIsSetCheckedChangedAndReset() {
        PasswordRegistration keys = sdk.registerKeystorage(listener(PasswordListener.class));
        keys.openKeystorage("one".getBytes());
        assertEquals("[]", last("onPasswordIsNotSet"));
        keys.setPassword("one".getBytes());
        assertEquals("[OK]", last("onSetPasswordEnd"));
        keys.setPassword("two".getBytes());
        assertEquals("[INVALID_STATE]", last("onSetPasswordEnd"));
        keys.openKeystorage("two".getBytes());
        assertEquals("[INVALID_PASSWORD, 2, 0]", last("onOpenKeystorageEnd"));
        keys.changePassword("one".getBytes(), "two".getBytes());
        assertEquals("[OK, 3, 0]", last("onChangePasswordEnd"));
        keys.openKeystorage("two".getBytes());
        assertEquals("[OK, 3, 0]", last("onOpenKeystorageEnd"));
        calls.remove("onPasswordIsNotSet");
        keys.resetPassword("two".getBytes());
        assertEquals("[OK]", last("onResetPasswordEnd"));
        keys.openKeystorage("two".getBytes());
        assertEquals("[]", last("onPasswordIsNotSet"));
    }

    @Test
    public void anOfferedUpdateIsAnnouncedShownAndInstalled() {
        UpdateRegistration update = sdk.registerUpdate(listener(UpdateListener.class));
        System.setProperty("nb.update", "1.1.0 https://update.invalid/info");
        sdk.doLogin(VD, "secret".toCharArray(), user);
        assertEquals("[VIRTUALDEVICE, UPDATE_AVAILABLE, https://update.invalid/info, 1.1.0, CLIENT, 0]",
                last("onUpdateInformationAvailable"));
        update.openInfoUrl(VD);
        assertEquals("[VIRTUALDEVICE, OK]", last("onOpenInfoUrlEnd"));
        assertEquals("https://update.invalid/info",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        update.startUpdate(VD);
        assertEquals("[VIRTUALDEVICE, OK]", last("onUpdateBegin"));
        sdk.doLogin(VD, "secret".toCharArray(), user);
        assertEquals(StatusCode.OK, calls.get("onLoginEnd")[1]);
        update.startUpdate(VD);
        assertEquals("[VIRTUALDEVICE, UPDATE_PERFORMED]", last("onUpdateBegin"));
    }
}
