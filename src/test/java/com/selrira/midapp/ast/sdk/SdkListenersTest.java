package com.selrira.midapp.ast.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.selrira.midapp.ast.sdk.offline.OtpCommands;
import com.selrira.midapp.ast.sdk.offline.PasswordCommands;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbackDispatcher;
import com.selrira.midapp.ast.sdk.sdkapi.SdkCallbackErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.update.UpdateNotifier;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.OtpListener;
import api.PasswordListener;
import api.UpdateRegistration;
import app.dispatch2.IdentityCommands;
import app.dispatch2.LoggingListener;
import app.dispatch2.NativeLoader;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;
import browser.listeners.UpdateListener;
import messaging.ResultCallback;
import sdk.SdkFactory;

/** The SDK's listener chain: logging and forwarding, update notices, and commands given before init. */
@RunWith(RobolectricTestRunner.class)
public class SdkListenersTest {

    /** A listener of the given type that records each call as "name[args]". */
    static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return null;
        }));
    }

    static AstSdk createSdk(List<String> calls) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Main";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        return (AstSdk) SdkFactory.create(app, recorder(AstSdkListener.class, calls));
    }

    static Object sample(Class<?> type) {
        if (type == int.class) return 7;
        if (type.isEnum()) return type.getEnumConstants()[0];
        if (type == String.class) return "s";
        if (type == byte[].class) return new byte[]{1};
        if (type == List.class) return new ArrayList<>(Arrays.asList("a"));
        return null;
    }

    @Test
    public void loggingListenerForwardsEveryEventToItsCurrentDelegate() throws Exception {
        NativeLoader.loadLibraries(RuntimeEnvironment.getApplication());
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        AstSdkListener firstReporter = recorder(AstSdkListener.class, first);
        LoggingListener listener = new LoggingListener(firstReporter);
        for (Method method : AstSdkListener.class.getMethods()) {
            Object[] args = Arrays.stream(method.getParameterTypes()).map(SdkListenersTest::sample).toArray();
            first.clear();
            method.invoke(listener, args);
            assertEquals(method.getName() + Arrays.deepToString(args), String.join(";", first));
        }

        first.clear();
        listener.setDelegate(recorder(AstSdkListener.class, second));
        listener.onBusyBegin();
        listener.setDelegate(null);
        listener.onBusyEnd();
        assertEquals(Arrays.asList("onBusyBegin[]"), second);
        assertEquals(Arrays.asList("onBusyEnd[]"), first);
        assertSame(firstReporter, listener.getDefaultListener());
    }

    @Test
    public void aCertificateReachesTheListenerOnceEvenWhenItThrows() throws Exception {
        List<String> calls = new ArrayList<>();
        AstSdkListener recorder = recorder(AstSdkListener.class, calls);
        createSdk(new ArrayList<>());
        new SdkCallbackDispatcher(new LoggingListener((AstSdkListener) Proxy.newProxyInstance(AstSdkListener.class.getClassLoader(),
                new Class<?>[]{AstSdkListener.class}, (proxy, method, args) -> {
                    method.invoke(recorder, args);
                    throw new IllegalStateException("listener failed");
                })));
        SdkCallbackDispatcher.CertificateDataAvailableCallback.dispatch(0, "no certificate".getBytes());
        SdkCallbackDispatcher.CertificateDataAvailableCallback.dispatch(0, Files.readAllBytes(Paths.get("src/main/assets/trusted_certs.pem")));
        String alert = "onAlert[VIRTUALDEVICE, 41, " + SdkCallbackErrorCode.UNCHECKED_EXCEPTION_ON_CERTIFICATE_DATA_AVAILABLE.getCode() + "]";
        assertEquals(Arrays.asList("onCertificateDataAvailable[MIDENTITY, [0]]", alert), calls.subList(0, 2));
        assertEquals(alert, calls.get(3)); // the certificate reached the listener once
        assertEquals(4, calls.size());
    }

    @Test
    public void updateNoticeIsDeliveredOnceStatusAndInformationBothArrived() {
        List<String> updates = new ArrayList<>();
        createSdk(new ArrayList<>()).registerUpdate(recorder(UpdateListener.class, updates));

        UpdateNotifier.onUpdateStatus(ProductType.VIRTUALDEVICE);
        assertTrue(updates.isEmpty());
        UpdateNotifier.UpdateInformationCallback.onUpdateInformationAvailable2(1, StatusCode.UPDATE_AVAILABLE.getCode(), "https://u", "2.0", 1, 3);
        assertEquals(Arrays.asList("onUpdateInformationAvailable[VIRTUALDEVICE, UPDATE_AVAILABLE, https://u, 2.0, FIRMWARE, 3]"), updates);

        updates.clear();
        UpdateNotifier.UpdateInformationCallback.onUpdateInformationAvailable2(0, StatusCode.UPDATE_NECESSARY.getCode(), "https://m", "3.0", 0, 0);
        UpdateNotifier.onUpdateStatus(ProductType.VIRTUALDEVICE);
        assertTrue(updates.isEmpty());
        UpdateNotifier.onUpdateStatus(ProductType.MIDENTITY);
        assertEquals(Arrays.asList("onUpdateInformationAvailable[MIDENTITY, UPDATE_NECESSARY, https://m, 3.0, CLIENT, 0]"), updates);
        // completes the virtual device's pending notice, so no state is left for other tests
        UpdateNotifier.UpdateInformationCallback.onUpdateInformationAvailable2(1, StatusCode.OK.getCode(), null, null, 0, 0);
    }

    @Test
    public void commandsBeforeInitAnswerInvalidStateAndReportIt() {
        List<String> reports = new ArrayList<>();
        List<String> results = new ArrayList<>();
        AstSdk sdk = createSdk(reports);
        LoggingListener reporter = new LoggingListener(recorder(AstSdkListener.class, reports));
        reports.clear();

        new OtpCommands(sdk, recorder(OtpListener.class, results), reporter).generateOtp(new byte[]{1});
        new PasswordCommands(sdk, recorder(PasswordListener.class, results), reporter).openKeystorage(new byte[]{1});
        new IdentityCommands(sdk, recorder(ResultCallback.class, results), reporter).createIdentity();
        UpdateRegistration update = sdk.registerUpdate(recorder(UpdateListener.class, results));
        update.openInfoUrl(ProductType.VIRTUALDEVICE);
        update.startUpdate(ProductType.VIRTUALDEVICE);

        assertEquals(Arrays.asList("onGenerateOtpEnd[INVALID_STATE, null]", "onOpenKeystorageEnd[INVALID_STATE, -1, 0]",
                "onCreateIdentityResult[INVALID_STATE, null, null]", "onOpenInfoUrlEnd[VIRTUALDEVICE, INVALID_STATE]",
                "onUpdateBegin[VIRTUALDEVICE, INVALID_STATE]"), results);
        String report = "reportError[VIRTUALDEVICE, " + SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode() + "]";
        assertEquals(Arrays.asList(report, report, report, report, report), reports);
    }
}
