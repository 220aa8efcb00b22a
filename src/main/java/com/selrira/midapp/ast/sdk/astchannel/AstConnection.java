/*
 * Runs HTTP transfers for one thread through the native sdk object and passes cookies between it
 * and Android's CookieManager. performTransfer is the entry point: it checks state, loads trusted
 * certificates once, merges stored cookies into the request headers and sends the request via
 * sdk.nb_3a. It then maps the native result to a StatusCode, reads the body and headers back and
 * stores any Set-Cookie values. The connection belongs to the thread that constructed it, and
 * closeConnection and performTransfer refuse other threads. disconnect may be called from any
 * thread: it either frees the native side at once or cancels the running transfer, leaving
 * performTransfer to free it afterwards.
 */
package com.selrira.midapp.ast.sdk.astchannel;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ByteUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.dispatch2.AppContextHolder;
import app.dispatch2.ConfigStorage;
import app.dispatch2.ErrorCode;
import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;

import transfer.Connection;
import transfer.HttpMethod;
import transfer.Response;
import transfer.StatusCode;
import transfer.TransferRequest;

public class AstConnection implements Connection {

	/**
	 * Held for the whole of performTransfer, so disconnect can tell from a failed tryLock that a
	 * transfer is in progress.
	 */
	private ReentrantLock transferLock = new ReentrantLock();
	/**
	 * Map keyed by thread id; closeConnection removes this connection's entry from it.
	 */
	private HashMap<Long, Connection> connections;
	
	/**
	 * Id of the constructing thread; it is the key passed to every sdk call and the only thread
	 * allowed to transfer or close.
	 */
	private long threadId;
	private static final String logTag = SdkLogger.classTag(AstConnection.class);
	
	private static SdkInterface sdk = new SdkInterface();
	
	/**
	 * Set only after nb_11 returns 0, so certificates load once per connection and a failed load
	 * is retried on the next transfer.
	 */
	private boolean certsLoaded;

	/**
	 * Cleared by closeConnection and disconnect and never set back, so a closed connection stays
	 * closed.
	 */
	private Boolean open = true;
	/**
	 * Static, so changing it affects every connection; it decides whether cookies are added to
	 * requests and stored from responses.
	 */
	private static boolean cookieSyncEnabled = true;
		
	private static final String setCookiePrefix = "Set-Cookie:";
	
	public AstConnection(HashMap<Long, Connection> connections) {
		super();
		threadId = Thread.currentThread().getId();
		this.connections = connections;
		this.certsLoaded = false;
		this.open = true;
	}
	
	/**
	 * When sync is on, drops every header that starts with "Cookie:" (case-sensitive) and adds one
	 * built from CookieManager for the request URL, e.g. "a=1; b=2" becomes "Cookie: a=1; b=2".
	 * With no stored cookie the old Cookie headers are still removed and none is added. When sync
	 * is off the list comes back untouched; in both cases the list from getHeaders is edited in
	 * place and returned.
	 */
	private List<String> addCookies(TransferRequest transferRequest) {
		List<String> headers = transferRequest.getHeaders();		
		if (cookieSyncEnabled) {		
			CookieSyncManager csm = CookieSyncManager.createInstance(AppContextHolder.INSTANCE.getContext());
			CookieManager cookieManager = getCookieManager();
			csm.sync();
			String cookieString = cookieManager.getCookie(transferRequest.getUrl());
			for (Iterator<String> it = headers.iterator(); it.hasNext();) {
				if (it.next().startsWith("Cookie:")) {
					it.remove();
				}
			}
			if (cookieString != null) {
				cookieString = "Cookie: " + cookieString;
				SdkLogger.LOG.begin(logTag) //
					.writeString("CookieManager provided a cookie for transfer on ").writeEncoded(transferRequest.getUrl()) //
					.end();
				headers.add(cookieString);
			}
		}
		return headers;
	}
	
	/**
	 * This method does NOT interrupt existing transfers or close existing connections
	 */
	public static void clearSession() {
		// Re-sends the current flag to sdk.nb_13, then removes all CookieManager cookies.
		applyCookieSyncEnabled();
		clearAllCookies();
	}
	
	/**
	 * Matches the "Set-Cookie:" prefix case-insensitively, strips it and trims, storing the rest
	 * under the request URL; e.g. "set-cookie:  id=7; Path=/" stores "id=7; Path=/". Other
	 * headers, including "Set-Cookie2:", are ignored, and one sync runs after all are stored.
	 */
	private void storeCookies(TransferRequest transferRequest, List<String> headers) {
		CookieSyncManager csm = CookieSyncManager.createInstance(AppContextHolder.INSTANCE.getContext());
		CookieManager cookieManager = getCookieManager();
		for (String header : headers) {
			if (header.regionMatches(true, 0, setCookiePrefix, 0, setCookiePrefix.length())) {
				String cookieString = header.substring(setCookiePrefix.length()).trim();
				SdkLogger.LOG.begin(logTag).writeString("update CookieStore").end();
				cookieManager.setCookie(transferRequest.getUrl(), cookieString);
			}
		}
		csm.sync();
	}
	
	/**
	 * This method does NOT interrupt existing transfers or close existing connections
	 * @param cookieSyncEnabled - whether cookies are synced between the channel and the CookieManager
	 */
	public static void setCookieSyncEnabled(boolean cookieSyncEnabled) {
		// clearSession runs first and still sends the old flag; the new flag is stored and sent
		// only afterwards, so cookies are cleared whichever way the flag changes.
		clearSession();
		AstConnection.cookieSyncEnabled = cookieSyncEnabled;
		sdk.nb_13(cookieSyncEnabled);
	}
	
	private static void applyCookieSyncEnabled() {
		sdk.nb_13(cookieSyncEnabled);
	}
	
	/**
	 * Sends the URL as bytes together with the merged headers, then turns any non-zero result into
	 * a ChannelException; only 0 returns normally.
	 */
	private void sendRequest(TransferRequest transferRequest) throws ChannelException {
		boolean post = transferRequest.getMethod() == HttpMethod.POST;
				
		List<String> headers = addCookies(transferRequest);
		
		int result = sdk.nb_3a(threadId, ByteUtils.stringToBytes(transferRequest.getUrl()), transferRequest.getPort(), 
							transferRequest.getTimeout(), post, headers.toArray(new String[headers.size()]));
		switch(result) {
		case 151:
		case 158:
		case 159:
		case 160:
		case 183:
			SdkLogger.LOG.begin(logTag).writeString("nb_3 returned SSL error ").writeInt(result).end();
			throw new ChannelException(StatusCode.SSL_ERROR, result);
		case 128:
			SdkLogger.LOG.begin(logTag).writeString("nb_3 returned connection error ").writeInt(result).end();
			throw new ChannelException(StatusCode.CONN_TIMEOUT, result);
		case 106:
			SdkLogger.LOG.begin(logTag).writeString("nb_3 returned connection error ").writeInt(result).end();
			throw new ChannelException(StatusCode.CONN_FAILED, result);
		case 142:
			SdkLogger.LOG.begin(logTag).writeString("nb_3 returned connection aborted ").writeInt(result).end();
			throw new ChannelException(StatusCode.CONN_ABORTED, result);
		case 2:
			SdkLogger.LOG.begin(logTag).writeString("nb_3 returned ERROR_NOT_INITIALIZED ").writeInt(result).end();
			throw new ChannelException(StatusCode.CONN_CLOSED, result);
		case 0:
			break;
		default:
			// Results above 1000 carry an HTTP status offset by 1000: 1404 becomes HTTP_STATUS
			// with httpStatus 404 and errorCode 1404. Any other unlisted value up to 1000,
			// including 1000 itself, becomes INTERNAL_ERROR.
			if (result>1000) {
				SdkLogger.LOG.begin(logTag).writeString("nb_3 returned http error ").writeInt(result).end();
				throw new ChannelException(StatusCode.HTTP_STATUS, result, result - 1000);
			} else {
				SdkLogger.LOG.begin(logTag).writeString("nb_3 returned internal error ").writeInt(result).end();
				throw new ChannelException(StatusCode.INTERNAL_ERROR, result);
			}
		}
	}
	
	/**
	 * Returns without clearing if getCookieManager still fails after its retries. Otherwise it
	 * syncs, waits 200 ms, then repeats removeAllCookie, sync and a 100 ms pause until hasCookies
	 * reports none, blocking the caller until then.
	 */
	public static void clearAllCookies() {
		CookieSyncManager csm = CookieSyncManager.createInstance(AppContextHolder.INSTANCE.getContext());
		CookieManager cookieManager;
		try {
			cookieManager = getCookieManager();
		} catch (RuntimeException e) {
			return;  
		}
		csm.sync();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			LogHelper.logMessage(SdkLogger.LOG, logTag, "Failed to sleep");
			while (cookieManager.hasCookies()) {
				cookieManager.removeAllCookie();
				csm.sync();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					LogHelper.logMessage(SdkLogger.LOG, logTag, "Failed to sleep");
				}
			}
			return;  
		}
		while (cookieManager.hasCookies()) {
			cookieManager.removeAllCookie();
			csm.sync();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LogHelper.logMessage(SdkLogger.LOG, logTag, "Failed to sleep");
			}
		}
	}
	
	/**
	 * Tries CookieManager.getInstance up to five times with 200 ms pauses, then once more; if that
	 * sixth try fails, its RuntimeException is rethrown, so callers wait about one second before
	 * seeing the failure.
	 */
	private static CookieManager getCookieManager() {
		for (int i = 0; i < 5; i++) {
			try {
				return CookieManager.getInstance();
			} catch (RuntimeException e1) {
				SdkLogger.LOG.begin(logTag).writeString("Failed to get a CookieManager instance, try again in 200ms").writeThrowable(e1).end();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					//Ignore Exception, only waiting
				}
			}
		}
		RuntimeException e = null;
		try {
			return CookieManager.getInstance();
		} catch (RuntimeException e1) {
			SdkLogger.LOG.begin(logTag).writeString("Failed to get a CookieManager instance and failed to recover").writeThrowable(e1).end();
			e = e1;
		}
		throw e;
	}
	
	/**
	 * A read failure becomes NOT_AVAILABLE with the TRUSTED_CERTS_PEM_READ_ERROR code. From nb_11,
	 * 0x0F becomes INTERNAL_ERROR and any other non-zero result INVALID_PARAMETER; on every
	 * failure certsLoaded stays false.
	 */
	private void loadTrustedCerts() throws ChannelException {
		byte[] trustedCerts;
		try {
			trustedCerts = ConfigStorage.INSTANCE.getTrustedCerts();
		} catch (IOException e) {
			SdkLogger.LOG.begin(logTag).writeText(ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR.toString()).end();
			throw new ChannelException(StatusCode.NOT_AVAILABLE, ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR.code);
		}
		int result = sdk.nb_11(threadId, trustedCerts);
		SdkLogger.LOG.begin(logTag).writeString("nb_11 returned ").writeInt(result).end();

		if (result == 0x0F) {
			throw new ChannelException(StatusCode.INTERNAL_ERROR, result);
		} else if (result != 0) {
			throw new ChannelException(StatusCode.INVALID_PARAMETER, result);
		} else {
			certsLoaded = true;
		}
	}

	@Override
	public StatusCode closeConnection() {
		// Only the owning thread may close; any other thread gets WRONG_THREAD and nothing
		// changes.
		if(Thread.currentThread().getId() != threadId) {
			SdkLogger.LOG.begin(logTag).writeText(StatusCode.WRONG_THREAD.name()).writeString(" ").writeLong(threadId).end();
			return StatusCode.WRONG_THREAD;
		}
		open = false;
		sdk.nb_6b(threadId);
		synchronized (connections) {			
			connections.remove(threadId);
		}
		return StatusCode.OK;
	}

	public void cancelTransfer() {
		sdk.nb_6a(threadId);
	}
	
	public boolean isOpen() {
		return open;
	}
	
	/**
	 * Unlike closeConnection, this has no thread check and leaves the entry in connections. If a
	 * transfer is running it only cancels, and performTransfer frees the native side after it
	 * releases the lock.
	 */
	public void disconnect() {
		open = false;
		if (transferLock.tryLock()) { 
			//no other transfer is running
			sdk.nb_6b(threadId);
			transferLock.unlock();
		} else { //lock not available == transfer running
			cancelTransfer();
		}
	}

	/**
	 * Guards run in the order closed, wrong thread, null request, and each returns an error
	 * response with httpCode -1. The closed case also sets errorCode 2, the same code that
	 * sendRequest maps to CONN_CLOSED.
	 */
	public Response performTransfer(TransferRequest transferRequest) {
		LogHelper.logMessage(SdkLogger.LOG, logTag, "-> transfer()");
		transferLock.lock();
		
		// Starts from the builder defaults of status OK and httpCode 200, which stand unless a
		// guard or ChannelException overrides them.
		TransferResponse.ResponseBuilder transferResponse = new TransferResponse.ResponseBuilder();
		
		if(!open) {
			SdkLogger.LOG.begin(logTag).writeEnum(StatusCode.CONN_CLOSED).writeString(" ").writeLong(threadId).end();
			transferLock.unlock();
			return transferResponse
					.setStatus(StatusCode.CONN_CLOSED)
					.setHttpCode(-1)
					.setErrorCode(2)
					.build();
		}
		if(Thread.currentThread().getId() != threadId) {
			SdkLogger.LOG.begin(logTag).writeEnum(StatusCode.WRONG_THREAD).writeString(" ").writeLong(threadId).end();
			transferLock.unlock();
			return transferResponse
					.setStatus(StatusCode.WRONG_THREAD)
					.setHttpCode(-1)
					.build();
		}
		if (transferRequest == null) {
			SdkLogger.LOG.begin(logTag).writeEnum(StatusCode.INVALID_PARAMETER).writeString(": request is null").end();
			transferLock.unlock();
			return transferResponse
					.setStatus(StatusCode.INVALID_PARAMETER)
					.setHttpCode(-1)
					.build();
		}
		
		try {
			if (!certsLoaded) {
				loadTrustedCerts();
			}
			sendRequest(transferRequest);
		} catch (ChannelException e2) {
			// httpStatus is -1 unless the native result carried an HTTP status.
			transferResponse
					.setStatus(e2.status)
					.setErrorCode(e2.errorCode).setHttpCode(e2.httpStatus);
		} finally {
			// Runs after success and failure alike, so error responses still carry whatever body
			// and headers the sdk holds for this thread.
			byte[] bytes = sdk.nb_4(threadId); //read out response payload
			if (bytes!=null) transferResponse.setBody(bytes);
			
			List<String> headerList = Arrays.asList(sdk.nb_12(threadId)); //read out response headers
			transferResponse.setHeaders(headerList);
			// Cookies are stored only while sync is on and the connection was not disconnected
			// during the transfer.
			if (cookieSyncEnabled && open) { 
				storeCookies(transferRequest, headerList);
			}			
		}
		
		Response r = transferResponse.build();
		SdkLogger.LOG.begin(logTag).writeString("Received:\n").writeText(r.toString()).end();
		
		transferLock.unlock();
		
		// disconnect only cancels a running transfer, so the native resources are freed here once
		// the lock is released.
		if(!open) { //if connection was closed, free ast connection resources here
			sdk.nb_6b(threadId);
		}
		
		LogHelper.logMessage(SdkLogger.LOG, logTag, "<- transfer()");
		return r;
	}
	
	/**
	 * Carries the status, the raw error code (native result or ErrorCode code) and an HTTP status,
	 * -1 unless given, from loadTrustedCerts and sendRequest to performTransfer's builder.
	 */
	private class ChannelException extends Exception {

		private static final long serialVersionUID = 4543869596318325148L;

		StatusCode status;
		int errorCode;
		int httpStatus;
		
		public ChannelException(StatusCode status, int errorCode) {
			super();
			this.status = status;
			this.errorCode = errorCode;
			this.httpStatus = -1;
		}
		
		public ChannelException(StatusCode status, int errorCode, int http) {
			super();
			this.status = status;
			this.errorCode = errorCode;
			this.httpStatus = http;
		}
		
		
	}
}
