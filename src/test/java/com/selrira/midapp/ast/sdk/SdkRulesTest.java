package com.selrira.midapp.ast.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.selrira.midapp.ast.sdk.configuration.ConfigParameterReader;
import com.selrira.midapp.ast.sdk.parameter.ParameterChecks;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.util.SecureString;
import com.selrira.midapp.ast.sdk.webview.UrlDownloader;
import com.selrira.midapp.ast.sdk.webview.WebViewError;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch2.NativeLoader;
import app.dispatch2.SdkException;
import app.dispatch2.TransportException;
import app.model.ConfigKey;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;

/** The SDK's argument, string and configuration rules, and the download whitelist. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void loadLogging() {
        NativeLoader.loadLibraries(RuntimeEnvironment.getApplication());
    }

    interface Check {
        void run() throws Exception;
    }

    static void assertSdkException(StatusCode status, SdkErrorCode detail, Check check) throws Exception {
        try {
            check.run();
            fail("no SdkException");
        } catch (SdkException e) {
            assertEquals(status, e.getErrorCode());
            assertEquals(detail, e.getDetail());
        }
    }

    static void assertTransportException(int subcode, Check check) throws Exception {
        try {
            check.run();
            fail("no TransportException");
        } catch (TransportException e) {
            assertEquals(subcode, e.subcode);
        }
    }

    @Test
    public void parameterChecksMapEachFaultToItsCode() throws Exception {
        ParameterChecks.checkPin(new SecureString("abc".toCharArray()));
        ParameterChecks.checkKey(null);
        ParameterChecks.checkAsciiChars("abc 1".toCharArray());
        assertArrayEquals(new byte[]{'k'}, ParameterChecks.convertKey("k"));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED,
                () -> ParameterChecks.checkPin(new SecureString("1\u00e4".toCharArray())));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED, () -> ParameterChecks.checkKey("k\u00e9"));
        assertSdkException(StatusCode.INVALID_DEVICE, SdkErrorCode.INVALID_DEVICE_TYPE, () -> ParameterChecks.checkProductType(null));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL,
                () -> ParameterChecks.checkDialogResult(null));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_OWNER_IS_NULL, () -> ParameterChecks.checkOwnerType(null));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_TYPE_IS_NULL, () -> ParameterChecks.checkAsnType(null));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NULL, () -> ParameterChecks.checkAsciiChars(null));
        assertSdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NOT_ASCII_ENCODED,
                () -> ParameterChecks.checkAsciiChars("a\u0001".toCharArray()));
    }

    @Test
    public void secureStringWipesAndChecksLatin1() throws Exception {
        char[] given = "p\u00e4ss".toCharArray();
        SecureString pin = new SecureString(given);
        assertArrayEquals(new char[4], given);
        char[] held = pin.getCheckedChars();
        assertEquals("p\u00e4ss", new String(held));
        assertArrayEquals(new byte[]{'p', (byte) 0xE4, 's', 's', 0}, pin.getLatin1Bytes());
        SecureString.wipe(pin);
        assertArrayEquals(new char[4], held);
        assertNull(pin.getChars());

        SecureString euro = new SecureString("\u20ac".toCharArray());
        int code = SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode();
        assertTransportException(code, euro::getLatin1Bytes);
        assertTransportException(code, euro::getCheckedChars);
    }

    static AstSdkListener config(Map<ConfigKey, Object> values) {
        return (AstSdkListener) Proxy.newProxyInstance(AstSdkListener.class.getClassLoader(), new Class<?>[]{AstSdkListener.class},
                (proxy, method, args) -> method.getName().equals("getConfigValue") ? values.get(args[0]) : null);
    }

    @Test
    public void configReaderAppliesEachKeysNullAndTypeRule() throws Exception {
        Map<ConfigKey, Object> values = new HashMap<>();
        ConfigParameterReader reader = new ConfigParameterReader(config(values));
        assertNull(reader.getParameter(String.class, ConfigKey.CONFIG_BUNDLE));
        assertNull(reader.getParameterList(ConfigKey.WHITELIST));
        assertTransportException(SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_IS_NULL.getCode(),
                () -> reader.getParameter(Integer.class, ConfigKey.SERVER_BUSY_TIMEOUT));
        assertTransportException(SdkErrorCode.PARAM_ALLOWED_HOST_DEVICES_IS_NULL.getCode(),
                () -> reader.getParameterList(ConfigKey.ALLOWED_HOST_DEVICES));
        try {
            reader.getParameter(String.class, ConfigKey.LANGUAGE);
            fail("unsupported key accepted");
        } catch (RuntimeException expected) {
        }

        values.put(ConfigKey.SERVER_BUSY_TIMEOUT, 30);
        values.put(ConfigKey.CERTIFICATE_POLICY, 1);
        values.put(ConfigKey.WEB_VIEW_ERROR_PAGE, 2);
        values.put(ConfigKey.WHITELIST, "https://.*");
        assertEquals(Integer.valueOf(30), reader.getParameter(Integer.class, ConfigKey.SERVER_BUSY_TIMEOUT));
        assertTransportException(SdkErrorCode.PARAM_CERTIFICATE_POLICY_TYPE.getCode(),
                () -> reader.getParameter(String.class, ConfigKey.CERTIFICATE_POLICY));
        assertTransportException(SdkErrorCode.PARAM_WEBVIEW_ERROR_PAGE_TYPE.getCode(),
                () -> reader.getParameter(String.class, ConfigKey.WEB_VIEW_ERROR_PAGE));
        assertTransportException(SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE.getCode(), () -> reader.getParameterList(ConfigKey.WHITELIST));
        values.put(ConfigKey.WHITELIST, Collections.singletonList("https://.*"));
        assertEquals(Collections.singletonList("https://.*"), reader.getParameterList(ConfigKey.WHITELIST));
    }

    @Test
    public void downloaderBlocksUnlistedUrlsEachTime() throws Exception {
        URL url = new URL("https://bank.example/statement.pdf");
        int blocked = WebViewError.DOWNLOADER_URL_BLOCKED.getCode();
        assertTransportException(blocked, () -> new UrlDownloader(null).download(url));

        List<String> whitelist = Arrays.asList("https://other\\.example/.*");
        UrlDownloader downloader = new UrlDownloader(whitelist);
        for (int i = 0; i <= 50; i++) { // a failed download counts no redirects
            assertTransportException(blocked, () -> downloader.download(url));
        }
    }
}
