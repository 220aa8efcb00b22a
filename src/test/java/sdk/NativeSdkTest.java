package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import app.dispatch2.NativeLoader;
import app.model.AsnType;
import app.model.ConfigKey;
import app.model.DialogResult;
import app.model.OwnerType;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;
import browser.listeners.SdkClient;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's jobs through SdkFactory, AstSdk and the dispatcher to the native stand-in (stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class NativeSdkTest {
    static final ProductType VD = ProductType.VIRTUALDEVICE;
    static final Map<ConfigKey, Object> CONFIG = Map.of(ConfigKey.USE_DEVICE_NAME_SOFTWARE, true,
            ConfigKey.USE_DEVICE_NAME_HARDWARE, false, ConfigKey.CONNECTION_RETRY_COUNTER, 10,
            ConfigKey.CONNECTION_RETRY_INTERVAL, 6, ConfigKey.SERVER_BUSY_TIMEOUT, 30, ConfigKey.CONFIG_BUNDLE, "",
            ConfigKey.CERTIFICATE_POLICY, "software", ConfigKey.ALLOWED_HOST_DEVICES, ".*",
            ConfigKey.ALLOW_OFFLINE_PIN_VERIFICATION, false);
    static int users;

    final Map<String, Object[]> calls = new HashMap<>();
    SdkClient sdk;
    String user;

    /** An AstSdkListener that keeps the arguments of the last call of each name. */
    static AstSdkListener recorder(Map<String, Object[]> calls) {
        return (AstSdkListener) Proxy.newProxyInstance(AstSdkListener.class.getClassLoader(), new Class<?>[]{AstSdkListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getConfigValue")) return CONFIG.get(args[0]);
                    calls.put(method.getName(), args);
                    return null;
                });
    }

    static SdkClient create(Map<String, Object[]> calls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        return SdkFactory.create(app, recorder(calls));
    }

    @Before
    public void setUp() throws Exception {
        user = "user" + ++users;
        File codes = File.createTempFile("codes", ".txt");
        Files.writeString(codes.toPath(), user + " 4711\n" + user + "b 4712\nother 1234\n");
        System.setProperty("nb.codes", codes.getPath());
        sdk = create(calls);
        assertTrue(NativeLoader.loaded);
        sdk.exit(0); // the native state lives for the process: another test class may have left it initialized
        assertEquals(StatusCode.OK, sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant"));
    }

    @After
    public void tearDown() {
        sdk.exit(0);
    }

    /** The arguments of the last call of that name. */
    String last(String name) {
        return Arrays.deepToString(calls.get(name));
    }

    void activate(String code) {
        sdk.doActivation(VD, "secret".toCharArray(), user, code.toCharArray());
    }

    void login(String password) {
        sdk.doLogin(VD, password.toCharArray(), user);
    }

    @Test
    public void activationNeedsACodeIssuedToTheUser() {
        activate("1234");
        assertEquals("[VIRTUALDEVICE, INVALID_ACTIVATION_CODE]", last("onActivationEnd"));
        activate("4711");
        assertEquals("[VIRTUALDEVICE]", last("onActivationBegin"));
        assertEquals("[VIRTUALDEVICE, OK]", last("onActivationEnd"));
        assertTrue(last("onLoginBegin"), last("onLoginBegin").matches("\\[VIRTUALDEVICE, \\[.*\\b" + user + "\\b.*]]"));
    }

    @Test
    public void loginChecksThePasswordAndCountsTries() {
        activate("4711");
        login("wrong");
        assertEquals("[VIRTUALDEVICE, WRONG_CREDENTIALS, , " + user + ", 0, 2]", last("onLoginEnd"));
        login("secret");
        assertTrue(last("onLoginEnd").startsWith("[VIRTUALDEVICE, OK, "));
        assertTrue(last("onLoginEnd").endsWith(", 3]"));
    }

    @Test
    public void aUserLockedByWrongPasswordsIsReactivatedWithItsCode() {
        activate("4711");
        for (int i = 0; i < 3; i++) login("wrong");
        login("secret");
        assertEquals(StatusCode.LOCKED_USER, calls.get("onLoginEnd")[1]);
        sdk.doReactivation("again".toCharArray(), user, "4711".toCharArray());
        assertEquals("[OK]", last("onReActivationEnd"));
        login("again");
        assertEquals(StatusCode.OK, calls.get("onLoginEnd")[1]);
    }

    @Test
    public void propertiesNeedALogin() {
        sdk.doGetPropertyRequest(VD);
        assertEquals("[VIRTUALDEVICE, LOGIN_REQUIRED]", last("onGetPropertyBegin"));
        sdk.doGetProperty(VD, "name", OwnerType.OWNER_DEVICE);
        assertEquals("[VIRTUALDEVICE, LOGIN_REQUIRED, null, INVALID, 0, 0]", last("onGetPropertyEnd"));
    }

    @Test
    public void aStringPropertySetIsReadBack() {
        activate("4711");
        login("secret");
        sdk.doGetProperty(VD, "name", OwnerType.OWNER_DEVICE);
        assertEquals("[VIRTUALDEVICE, PROPERTY_NOT_EXISTS, null, INVALID, 0, 0]", last("onGetPropertyEnd"));
        sdk.doSetPropertyRequest(VD);
        assertEquals("[VIRTUALDEVICE, OK]", last("onSetPropertyBegin"));
        byte[] value = "Grüße".getBytes(StandardCharsets.UTF_8);
        sdk.doSetProperty(VD, "name", value, AsnType.UTF8STRING, OwnerType.OWNER_DEVICE, 20, 8);
        assertEquals("[VIRTUALDEVICE, OK, 20, 8]", last("onSetPropertyEnd"));
        sdk.doGetProperty(VD, "name", OwnerType.OWNER_DEVICE);
        assertEquals("[VIRTUALDEVICE, OK, " + Arrays.toString(value) + ", UTF8STRING, 7, 8]", last("onGetPropertyEnd"));
    }

    @Test
    public void pinChangeChecksTheOldPassword() {
        activate("4711");
        login("secret");
        sdk.doPinChangeRequest(VD);
        assertEquals("[VIRTUALDEVICE, OK]", last("onPinChangeBegin"));
        sdk.doPinChange(VD, DialogResult.OK, "wrong".toCharArray(), "newer".toCharArray());
        assertEquals("[VIRTUALDEVICE, INVALID_PIN, 2]", last("onPinChangeEnd"));
        sdk.doPinChange(VD, DialogResult.OK, "secret".toCharArray(), "newer".toCharArray());
        assertEquals("[VIRTUALDEVICE, OK, 3]", last("onPinChangeEnd"));
        login("newer");
        assertTrue(last("onLoginEnd").startsWith("[VIRTUALDEVICE, OK, "));
    }

    @Test
    public void aTransactionEndsAsTheUserAnswered() {
        sdk.doTransaction(VD, DialogResult.OK, "pay 10 EUR");
        assertEquals("[VIRTUALDEVICE, OK]", last("onTransactionEnd"));
        sdk.doTransaction(VD, DialogResult.CANCEL, "pay 10 EUR");
        assertEquals("[VIRTUALDEVICE, USER_CANCEL]", last("onTransactionEnd"));
    }

    @Test
    public void deactivationAnswersTheUsersLeft() {
        activate("4711");
        String first = user;
        user = first + "b";
        activate("4712");
        sdk.doDeactivate(first);
        List<?> left = (List<?>) calls.get("onDeactivateEnd")[1];
        assertEquals(StatusCode.OK, calls.get("onDeactivateEnd")[0]);
        assertTrue(left.contains(user));
        assertFalse(left.contains(first));
        sdk.doDeactivate(first);
        assertEquals(StatusCode.INVALID_USER_ID, calls.get("onDeactivateEnd")[0]);
    }

    @Test
    public void exitClosesTheSessionAndInitWorksAgain() {
        activate("4711");
        login("secret");
        sdk.exit(0);
        calls.clear();
        assertEquals(StatusCode.OK, sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant"));
        assertEquals("[SDK, SDK_VERSION, [49, 46, 48, 46, 48]]", last("onInformationAvailable"));
        sdk.doGetPropertyRequest(VD);
        assertEquals("[VIRTUALDEVICE, LOGIN_REQUIRED]", last("onGetPropertyBegin"));
    }

    @Test
    public void logLinesReachTheLogListener() {
        List<String> lines = new ArrayList<>();
        sdk.registerAppLogging((message, level) -> lines.add(level + " " + message));
        sdk.doTransaction(VD, DialogResult.OK, "text");
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("LOG ") && l.contains("-> doTransaction(OK)")));
        sdk.exit(0);
        sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant");
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("-> init(de, 030200000006)")));
        assertFalse(lines.toString(), lines.toString().contains("variant")); // the config's decryption key
        sdk.registerAppLogging(null);
    }
}
