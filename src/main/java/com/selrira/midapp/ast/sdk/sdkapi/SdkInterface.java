package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.dispatch2.TransportException;

/**
 * JNI entry points of the SDK's native library (libnb). The native side keeps all state; the instance is only a handle.
 * Callbacks reach Java through the {Class, method name, JNI descriptor} rows handed to createSdk and the register calls.
 */
public class SdkInterface {

	// life cycle and registration
	public native int createSdk(Object[][] callbacks, Context context, AssetManager assets, Intent returnIntent);
	public native void setJavaWrapperCallbacks(Object[][] callbacks);
	public static native void initNative();
	public native int init(String configPath, byte[] configNonce, String decryptionKey);
	public native void exit(int exitCode);
	public native int resume();
	public native void suspend();
	public native void resetLogging();
	public native void doRegisterMessaging(Object[][] callbacks);
	public native void doRegisterOfflineFunctions(Object[][] callbacks);
	public native void registerKeystorage(Object[][] callbacks);
	public native void registerUpdate(Object[][] callbacks, Intent infoUrlIntent);
	public native void setBtDevice(Object[][] callbacks);

	// logging, release check, alerts
	public native void nb_16(byte[] line);
	public native int nb_15();
	public native String[] nb_12(long threadId);
	public native void doAlert(int product, int component, int subcode);
	public native void setBtDeviceAlert(int code);

	// activation, login, user
	public native void doActivation(int product, char[] pin, String userId, char[] newPin);
	public native void doActivation(int product, char[] pin, String userId, char[] newPin, char[] transportPin);
	public native void doReactivation(char[] pin, String userId, char[] newPin);
	public native void doLogin(int product, char[] pin, String userId) throws TransportException;
	public native void doDeactivate(String userId);
	public native void doSetUserId(String userId);
	public native void enableAtcResynchronizationDuringNextLogin();

	// properties
	public native void doGetPropertyRequest(int product);
	public native void doSetPropertyRequest(int product);
	public native void doGetProperty(int product, byte[] key, int owner);
	public native void doSetProperty(int product, byte[] key, byte[] value, int asnType, int owner, int changes, int updPolicy);

	// PIN and transactions
	public native void doPinChangeRequest(int product);
	public native void doPinChange(int product, int dialogResult, char[] oldPin, char[] newPin) throws TransportException;
	public native void doPinRequired(int product, int dialogResult, char[] pin) throws TransportException;
	public native void doPinUnblock(char[] puk, char[] newPin);
	public native void doTransportPin(char[] transportPin, char[] newPin);
	public native void doTransaction(int product, int dialogResult, String transactionData);

	// hardware device
	public native void doCheckServerReachable();
	public native void doConnectHwDevice(String deviceName);
	public native void doDetectHwDevices();
	public native void doDisconnectHwDevice();

	// channel
	public native void nb_13(boolean cookieSync);
	public native int nb_3a(long threadId, byte[] url, int port, int timeout, boolean flag, String[] headers);
	public native int nb_11(long threadId, byte[] trustedCerts);
	public native void nb_6a(long threadId);
	public native void nb_6b(long threadId);
	public native byte[] nb_4(long threadId);

	// web view proxy
	public native int nb_17(byte[] trustedCerts);
	public native boolean nb_18(String host);
	public native void nb_19(WebView webView);
	public native void nb_20(WebView webView);
	public native void nb_22();
	public native byte[] getProxyPublicKey();

	// information, update
	public native int getSsmsNodeInformation(ArrayList<String> node);
	public native void doOpenInfoUrl(int product);
	public native void doStartUpdate(int product);

	// identity
	public native void doCreateIdentity();
	public native void doDeleteIdentity();
	public native void doExportIdentity(int location, byte[] password);
	public native void doGetCertificates();
	public native void doImport(int location, byte[] identity, byte[] password);

	// key storage
	public native void doChangePassword(byte[] oldPassword, byte[] newPassword);
	public native void doOpenKeystorage(byte[] password);
	public native void doResetPassword(byte[] password);
	public native void doSetPassword(byte[] password);

	// offline functions
	public native void doGenerateOtp(byte[] data);
	public native void doGenerateSecureSequence(byte[] data);
	public native void doGetReSynchronizationData();
	public native void doProvidePin(int dialogResult, byte[] pin);

	// message security
	public native long createNewMessageSecurity();
	public native int decrypt(long handle, byte[] data, ByteArrayOutputStream out);
	public native int encrypt(long handle, byte[] data, Object[] recipients, ByteArrayOutputStream out);
	public native int sign(long handle, byte[] data, ByteArrayOutputStream out);
	public native int verify(long handle, byte[] data, ByteArrayOutputStream out, ByteArrayOutputStream signer);
	public native void destroyMessageSecurity(long handle);

	public native long createNewMediaDecrypt();
	public native int initMediaDecrypt(long handle, byte[] header);
	public native int updateMediaDecrypt(long handle, byte[] data, ByteArrayOutputStream out);
	public native int finalMediaDecrypt(long handle);
	public native void destroyMediaDecrypt(long handle);

	public native long createNewMediaEncrypt();
	public native int initMediaEncrypt(long handle);
	public native int updateMediaEncrypt(long handle, byte[] data, ByteArrayOutputStream out);
	public native int finalMediaEncrypt(long handle, ByteArrayOutputStream out);
	public native void destroyMediaEncrypt(long handle);

	public native long createNewMediaSign();
	public native int initMediaSign(long handle);
	public native int updateMediaSign(long handle, byte[] data);
	public native int finalMediaSign(long handle, ByteArrayOutputStream out);
	public native void destroyMediaSign(long handle);

	public native long createNewMediaVerify();
	public native int initMediaVerify(long handle, byte[] signature);
	public native int updateMediaVerify(long handle, byte[] data);
	public native int finalMediaVerify(long handle, ByteArrayOutputStream out);
	public native void destroyMediaVerify(long handle);

	public native long createNewAccessTokenSecurity();
	public native int generateAccessToken(long handle, byte[] data, ByteArrayOutputStream out);
	public native int verifyAccessToken(long handle, byte[] token, byte[] data);
	public native void destroyAccessTokenSecurity(long handle);
}
