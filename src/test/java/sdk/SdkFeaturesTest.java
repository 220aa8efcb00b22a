package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import activation.ActivationErrorType;
import activation.ActivationHandler;
import activation.ActivationResult;
import api.OtpListener;
import api.OtpRegistration;
import api.PasswordListener;
import api.PasswordRegistration;
import api.UpdateRegistration;
import app.dispatch2.DeviceErrorCode;
import app.model.ConfigKey;
import app.model.DialogResult;
import app.model.StorageLocation;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;
import browser.listeners.UpdateListener;
import com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationError;
import com.selrira.midapp.ast.sdk.macro.anonymousactivation.ActivationStatus;
import com.selrira.midapp.ast.sdk.messaging.AccessTokenSecurity;
import com.selrira.midapp.ast.sdk.messaging.MediaDecrypt;
import com.selrira.midapp.ast.sdk.messaging.MediaEncrypt;
import com.selrira.midapp.ast.sdk.messaging.MediaSign;
import com.selrira.midapp.ast.sdk.messaging.MediaVerify;
import com.selrira.midapp.ast.sdk.messaging.MessagingSecurity;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.util.ComponentId;
import messaging.CommandHandler;
import messaging.ResultCallback;
import result.SignResult;
import transfer.Connection;
import transfer.HttpMethod;
import transfer.Response;
import transfer.TransferRequest;
import result.VerifyResult;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's features for other integrators (registered listeners, commands) through AstSdk to the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeaturesTest {
    static final ProductType VD = ProductType.VIRTUALDEVICE;
    static int users;

    final Map<String, Object[]> calls = Collections.synchronizedMap(new HashMap<>());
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
        Files.writeString(codes.toPath(), user + " 4711\n" + user + "t 4713\n");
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

    /** The SDK again, with these configuration values changed. */
    void reinit(Map<ConfigKey, Object> changed) {
        sdk.exit(0);
        AstSdkListener base = NativeSdkTest.recorder(calls);
        sdk = (AstSdk) SdkFactory.create(RuntimeEnvironment.getApplication(), (AstSdkListener) Proxy.newProxyInstance(
                AstSdkListener.class.getClassLoader(), new Class<?>[]{AstSdkListener.class}, (proxy, method, args) ->
                        method.getName().equals("getConfigValue") && changed.containsKey(args[0]) ? changed.get(args[0])
                                : method.invoke(base, args)));
        assertEquals(StatusCode.OK, sdk.init("de", new byte[]{3, 2, 0, 0, 0, 6}, "variant"));
    }

    /** A server on the loopback address: each path answers with a cookie named after it, /old redirects to /file. */
    static HttpServer server() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("content of " + exchange.getRequestURI()).getBytes();
            if (exchange.getRequestURI().getPath().equals("/old"))
                exchange.getResponseHeaders().add("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/file");
            exchange.getResponseHeaders().add("Set-Cookie", exchange.getRequestURI().getPath().substring(1) + "=" + exchange.getRequestMethod());
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/old") ? 302 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** An HTTP server on the loopback address that answers each request with its head and a set-cookie; /missing is not found. */
    static ServerSocket echoServer() throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    StringBuilder head = new StringBuilder();
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) head.append(line).append('\n');
                    byte[] body = head.toString().getBytes();
                    socket.getOutputStream().write(("HTTP/1.1 " + (head.indexOf(" /missing ") > 0 ? "404 Not Found" : "200 OK")
                            + "\r\nset-cookie: seen=" + head.substring(0, head.indexOf(" ")) + "\r\nContent-Length: "
                            + body.length + "\r\n\r\n").getBytes());
                    socket.getOutputStream().write(body);
                } catch (IOException closed) {
                    // the test is over
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** A fresh messaging identity of the logged-in user; its certificate. */
    byte[] newIdentity(CommandHandler identity) {
        identity.deleteIdentity();
        identity.createIdentity();
        assertEquals(StatusCode.OK, calls.get("onCreateIdentityResult")[0]);
        identity.getCertificates();
        return (byte[]) calls.get("onGetCertificatesResult")[1];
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

    @Test
    public void anIdentityIsCreatedExportedDeletedAndImported() {
        CommandHandler identity = sdk.registerMessaging(listener(ResultCallback.class));
        assertEquals("[OK]", last("onRegisterMessagingEnd"));
        byte[] cert = newIdentity(identity);
        assertTrue(new String((byte[]) calls.get("onCreateIdentityResult")[1]).endsWith(" " + user));
        identity.createIdentity();
        assertEquals("[ALREADY_CREATED, null, null]", last("onCreateIdentityResult"));
        identity.exportIdentity(StorageLocation.LOCAL, "pw".toCharArray());
        byte[] exported = (byte[]) calls.get("onExportIdentityResult")[1];
        identity.exportIdentity(StorageLocation.SERVER, "pw2".toCharArray());
        identity.deleteIdentity();
        assertEquals("[OK]", last("onDeleteIdentityResult"));
        identity.getCertificates();
        assertEquals("[NOT_AVAILABLE, null, null, null]", last("onGetCertificatesResult"));
        identity.importIdentity(StorageLocation.LOCAL, exported, "bad".toCharArray());
        assertEquals("[INVALID_PASSWORD]", last("onImportResult"));
        identity.importIdentity(StorageLocation.LOCAL, exported, "pw".toCharArray());
        assertEquals("[OK]", last("onImportResult"));
        identity.deleteIdentity();
        identity.importIdentity(StorageLocation.SERVER, null, "pw2".toCharArray());
        assertEquals("[OK]", last("onImportResult"));
        identity.getCertificates();
        assertArrayEquals(cert, (byte[]) calls.get("onGetCertificatesResult")[1]);
    }

    @Test
    public void messagesAreSignedEncryptedAndTokensChecked() {
        byte[] cert = newIdentity(sdk.registerMessaging(listener(ResultCallback.class)));
        MessagingSecurity security = new MessagingSecurity();
        byte[] text = "pay 10 EUR".getBytes();
        SignResult signed = security.sign(text);
        assertEquals(StatusCode.OK, signed.getType());
        VerifyResult verified = security.verify(signed.getBytes());
        assertEquals(StatusCode.OK, verified.getStatus());
        assertArrayEquals(text, verified.getFirstBytes());
        assertArrayEquals(cert, verified.getSecondBytes());
        byte[] forged = signed.getBytes().clone();
        forged[forged.length - 1]++;
        assertEquals(StatusCode.NEGATIVE, security.verify(forged).getStatus());
        byte[] sealed = security.encrypt(text, List.of(cert)).getBytes();
        assertArrayEquals(text, security.decrypt(sealed).getPayload());
        assertEquals(StatusCode.UNKNOWN_CERTIFICATE, security.encrypt(text, List.of("CERT 0000000000000001".getBytes())).getType());
        AccessTokenSecurity tokens = new AccessTokenSecurity();
        assertEquals(StatusCode.OK, tokens.generateAccessToken("{}".getBytes()).getStatus());
        byte[] token = tokens.generateAccessToken("{\"grant\":1}".getBytes()).getPayload();
        assertEquals(StatusCode.OK, tokens.verifyAccessToken("{\"grant\":1}".getBytes(), token));
        assertEquals(StatusCode.NEGATIVE, tokens.verifyAccessToken("{\"grant\":2}".getBytes(), token));
    }

    @Test
    public void mediaStreamsAreEncryptedAndSignedBlockByBlock() {
        byte[] cert = newIdentity(sdk.registerMessaging(listener(ResultCallback.class)));
        byte[][] blocks = {"first block ".getBytes(), "second block".getBytes()};
        MediaEncrypt encrypt = new MediaEncrypt();
        MediaSign sign = new MediaSign();
        assertEquals(StatusCode.OK, encrypt.init());
        assertEquals(StatusCode.OK, sign.init());
        byte[][] sealed = new byte[2][];
        for (int i = 0; i < 2; i++) {
            sealed[i] = encrypt.update(blocks[i]).getPayload();
            sign.update(blocks[i]);
        }
        byte[] init = new MessagingSecurity().decrypt(encrypt.complete().getPayload()).getPayload();
        byte[] signature = sign.complete().getPayload();
        MediaDecrypt decrypt = new MediaDecrypt();
        MediaVerify verify = new MediaVerify();
        assertEquals(StatusCode.OK, decrypt.init(init));
        assertEquals(StatusCode.OK, verify.init(signature));
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(blocks[i], decrypt.update(sealed[i]).getPayload());
            verify.verify(blocks[i]);
        }
        assertEquals(StatusCode.OK, decrypt.complete());
        assertArrayEquals(cert, verify.complete().getPayload());
        MediaVerify other = new MediaVerify();
        other.init(signature);
        other.verify(blocks[1]);
        assertEquals(StatusCode.NEGATIVE, other.complete().getStatus());
    }

    @Test
    public void aRequiredPinIsCheckedAgainstTheLoggedInUser() {
        sdk.requirePin(VD, DialogResult.OK, "wrong".toCharArray());
        assertEquals("[VIRTUALDEVICE, INVALID_PIN, 2]", last("onPinRequiredEnd"));
        sdk.requirePin(VD, DialogResult.CANCEL, "secret".toCharArray());
        assertEquals("[VIRTUALDEVICE, USER_CANCEL, 2]", last("onPinRequiredEnd"));
        sdk.requirePinWithString(VD, DialogResult.OK, "secret");
        assertEquals("[VIRTUALDEVICE, OK, 3]", last("onPinRequiredEnd"));
    }

    @Test
    public void aLockedUserIsUnblockedWithItsCodeAsPuk() {
        for (int i = 0; i < 3; i++) sdk.doLogin(VD, "wrong".toCharArray(), user);
        sdk.unblockPin("1234".toCharArray(), "newer".toCharArray());
        assertEquals("[INVALID_PUK, 2]", last("onPinUnblockEnd"));
        sdk.unblockPinWithStrings("4711", "newer");
        assertEquals("[OK, 3]", last("onPinUnblockEnd"));
        sdk.doLogin(VD, "newer".toCharArray(), user);
        assertEquals(StatusCode.OK, calls.get("onLoginEnd")[1]);
    }

    @Test
    public void theTransportPinOfTheUserSetIsReplacedOnce() {
        String other = user + "t";
        sdk.activate(VD, "initial".toCharArray(), other, "4713".toCharArray(), "12345".toCharArray());
        sdk.doLogin(VD, "secret".toCharArray(), user);
        sdk.setUserId("nobody");
        assertEquals("[INVALID_USER_ID]", last("onSetUserIdEnd"));
        sdk.setUserId(other);
        assertEquals("[OK]", last("onSetUserIdEnd"));
        sdk.transportPin("54321".toCharArray(), "own".toCharArray());
        assertEquals("[INVALID_PIN]", last("onTransportPinEnd"));
        sdk.transportPinWithStrings("12345", "own");
        assertEquals("[OK]", last("onTransportPinEnd"));
        sdk.transportPin("12345".toCharArray(), "again".toCharArray());
        assertEquals("[INVALID_STATE]", last("onTransportPinEnd"));
        sdk.doLogin(VD, "own".toCharArray(), other);
        assertEquals(StatusCode.OK, calls.get("onLoginEnd")[1]);
    }

    @Test
    public void theServerIsReachableWhileInitialized() {
        sdk.checkServerReachable();
        assertEquals("[VIRTUALDEVICE, REACHABLE]", last("onServerConnection"));
        sdk.exit(0);
        sdk.checkServerReachable();
        assertEquals("[VIRTUALDEVICE, NOT_REACHABLE]", last("onServerConnection"));
    }

    @Test
    public void hardwareDevicesNeedTheHardwarePolicy() throws Exception {
        sdk.detectHwDevices();
        assertEquals("[NOT_AVAILABLE, []]", last("onDetectHwDevicesEnd"));
        sdk.connectHwDevice("token");
        assertEquals("[NOT_AVAILABLE]", last("onConnectHwDeviceEnd"));
        sdk.disconnectHwDevice();
        assertEquals("[NOT_AVAILABLE]", last("onDisconnectHwDeviceEnd"));
        reinit(Map.of(ConfigKey.CERTIFICATE_POLICY, "hardware", ConfigKey.BLUETOOTH_DISABLE_TIMEOUT, 10));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sdk.connectHwDevice("token"); // no such device is paired
        assertEquals("[DEVICE_NOT_FOUND]", last("onConnectHwDeviceEnd"));
        assertEquals("[MIDENTITY, 5, " + DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.getCode() + "]", last("onAlert"));
        sdk.disconnectHwDevice();
        assertEquals("[OK]", last("onDisconnectHwDeviceEnd"));
        calls.remove("onDetectHwDevicesEnd");
        sdk.detectHwDevices(); // the discovery runs on a thread of its own until the adapter reports its end
        for (int i = 0; i < 200 && !calls.containsKey("onDetectHwDevicesEnd"); i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("[DEVICE_NOT_FOUND, []]", last("onDetectHwDevicesEnd"));
    }

    @Test
    public void aHardenedDownloadGoesThroughTheProxyToWhitelistedUrlsOnly() throws Exception {
        HttpServer server = server();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        reinit(Map.of(ConfigKey.WHITELIST, List.of(base.replace(".", "\\.") + "/.*")));
        try (InputStream in = sdk.getHardenedDownload(new URL(base + "/old"))) {
            assertEquals("content of /file", new String(in.readAllBytes()));
        }
        assertEquals("old=GET; file=GET", CookieManager.getInstance().getCookie(base + "/file"));
        assertEquals(null, sdk.getHardenedDownload(new URL("http://elsewhere.invalid/file")));
        assertEquals("[http://elsewhere.invalid/file, WHITE_LIST_ERROR]", last("onUrlBlocked"));
        server.stop(0);
    }

    @Test
    public void aWebViewIsOpenedOnTheWhitelistAndClosed() throws Exception {
        reinit(Map.of(ConfigKey.WHITELIST, List.of("https://bank\\.example/.*")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = sdk.openWebView(activity, "https://bank.example/start");
        assertEquals("https://bank.example/start", shadowOf(view).getLastLoadedUrl());
        assertEquals(view, sdk.openWebView(activity, "https://bank.example/next"));
        sdk.closeWebView(activity);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        WebView next = sdk.openWebView(activity, "https://bank.example/start");
        assertNotEquals(view, next);
        Thread closing = new Thread(() -> { sdk.closeWebView(activity); sdk.closeWebView(activity); });
        closing.start();
        closing.join();
        shadowOf(Looper.getMainLooper()).idle(); // both closes run on the UI thread now
        assertEquals("about:blank", shadowOf(next).getLastLoadedUrl());
    }

    @Test
    public void aTransferOnTheChannelCarriesTheCookiesBothWays() throws Exception {
        ServerSocket server = echoServer();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort();
        sdk.enableCookieSharing(true);
        Connection channel = sdk.getAstChannel();
        Response posted = channel.performTransfer(new TransferRequest(base + "/a", HttpMethod.POST, server.getLocalPort(), 5,
                new ArrayList<>(List.of("X-Test: 1"))));
        assertEquals(transfer.StatusCode.OK, posted.getStatus());
        assertEquals(List.of("Content-Length"), new ArrayList<>(posted.getHeaderMap().keySet())); // the cookie is not shown
        assertTrue(new String(posted.getBody()), new String(posted.getBody()).matches("(?s)POST /a HTTP/1.1\n.*X-Test: 1\n.*"));
        Response missing = channel.performTransfer(new TransferRequest(base + "/missing", HttpMethod.GET, server.getLocalPort(), 5,
                new ArrayList<>()));
        assertEquals(transfer.StatusCode.HTTP_STATUS, missing.getStatus());
        assertEquals(404, missing.getHttpCode());
        assertTrue(new String(missing.getBody()).contains("Cookie: seen=POST\n"));
        sdk.enableCookieSharing(false);
        channel.performTransfer(new TransferRequest(base + "/b", HttpMethod.GET, server.getLocalPort(), 5, new ArrayList<>()));
        assertEquals(null, CookieManager.getInstance().getCookie(base + "/b"));
        assertEquals(transfer.StatusCode.OK, channel.closeConnection());
        server.close();
    }

    @Test
    public void theAppConfigIsReadFromTheBundle() {
        assertTrue(new String(sdk.readAppConfig()).contains("<appConfig/>"));
    }

    @Test
    public void onlyASuspendedSdkResumes() {
        assertEquals(StatusCode.NOT_SUSPENDED, sdk.resume());
        sdk.suspend();
        assertEquals(StatusCode.OK, sdk.resume());
        assertEquals(StatusCode.NOT_SUSPENDED, sdk.resume());
    }

    @Test
    public void theSsmsNodeIsTheSessionsSlot() {
        assertEquals(calls.get("onLoginEnd")[2], sdk.getInformation().getSsmsInformation().getSsmsNode().getNodeId());
        sdk.exit(0);
        assertEquals("NOT_AVAILABLE", sdk.getInformation().getSsmsInformation().getSsmsNode().getStatus().name());
    }

    /** The result of an anonymous activation with a handler giving this config and revert address. */
    ActivationResult activateAnonymously(Map<String, String> config, URL revertUrl) throws InterruptedException {
        BlockingQueue<ActivationResult> results = new LinkedBlockingQueue<>();
        sdk.getMacroSdk().activate(new ActivationHandler() {
            public Map<String, String> getActivationCredentials() { return config; }
            public URL getRevertUrl() { return revertUrl; }
        }, results::add);
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void anAnonymousActivationLogsInAndItsRevertIsPosted() throws Exception {
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/revert", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        URL revert = new URL("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/revert");
        ActivationResult result = activateAnonymously(Map.of("userId", user + "t", "activationCode", "4713"), revert);
        assertTrue(result.isOk());
        assertEquals(StatusCode.OK, result.getResultCode());
        assertEquals("{    \"userId\": \"" + user + "t\"}", posted.poll());
        server.stop(0);

        ActivationResult again = activateAnonymously(Map.of("userId", user + "t", "activationCode", "WRONG"), revert);
        assertEquals(ActivationError.create(ActivationErrorType.INTERNAL_ERROR, ComponentId.ANONYMOUS_ACTIVATION.getValue(),
                ActivationStatus.ANONYMOUS_ACTIVATION_FAILED.getCode()), again.getResult());
        ActivationResult unconfigured = activateAnonymously(null, revert);
        assertEquals(ActivationError.internalError(ComponentId.ANONYMOUS_ACTIVATION.getValue(),
                ActivationStatus.ANONYMOUS_ACTIVATION_CONFIG_NULL.getCode()), unconfigured.getResult());
        // attempts compare by their activation code
        assertEquals(result, again);
        assertNotEquals(result, unconfigured);
    }
}
