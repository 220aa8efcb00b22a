/*
 * Holds the result of one transfer (status, HTTP code, error code, body bytes and headers) in
 * final fields, created only through ResponseBuilder. build rejects nulls and requires that status
 * OK and httpCode 200 go together. The constructor copies the body and filters the headers into a
 * new list, so later changes to the builder's array or list do not reach the response.
 */
package com.selrira.midapp.ast.sdk.astchannel;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import transfer.Response;
import transfer.StatusCode;

public class TransferResponse implements Response {
	private final StatusCode status;

	private final List<String> headers;

	private final byte[] body;
	
	private final int httpCode;
	private final int errorCode;

	/**
	 * Drops every header that starts, case-insensitively, with "Cookie" or "Set-Cookie" (which
	 * also covers "Set-Cookie2") and strips CR and LF from the rest; e.g. "Content-Type:
	 * text/html\r\n" is kept as "Content-Type: text/html".
	 */
	private TransferResponse(ResponseBuilder builder) {
		status = builder.status;
		httpCode = builder.httpCode;
		errorCode = builder.errorCode;
		headers = new LinkedList<>();
		for(String s : builder.headers) {
			if(!(s.regionMatches(true, 0, "Set-Cookie", 0, 10)
					|| s.regionMatches(true, 0, "Cookie", 0, 6)
					|| s.regionMatches(true, 0, "Set-Cookie2", 0, 11))) {
				headers.add(s.replaceAll("[\n\r]", ""));
			}
		}
		body = new byte[builder.body.length];
		System.arraycopy(builder.body, 0, body, 0, builder.body.length);
	}

	public int getHttpCode() {
		return httpCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getBody() {
		return body;
	}

	/**
	 * Returns the internal list itself, so callers can modify it.
	 */
	public List<String> getHeaders() {
		return headers;
	}

	/**
	 * Splits each header at its first colon and trims the value, so "X-Range: 1:2" maps "X-Range"
	 * to "1:2". Headers without a colon are skipped, keys keep their case, and for a repeated name
	 * the later header wins.
	 */
	public Map<String, String> getHeaderMap() {
		HashMap<String, String> map = new HashMap<>();
		for(String s:headers) {
			int left = s.indexOf(':', 0);
			if(left != -1) {
				map.put(s.substring(0, s.indexOf(':', 0)),
						s.substring(s.indexOf(':', 0)+1, s.length()).trim());
			}
		}
		return map;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof TransferResponse)) {
			return false;
		}
		TransferResponse o = (TransferResponse) obj;
		return this.status.equals(o.status)
			&& Arrays.equals(this.body, o.body)
			&& this.headers.equals(o.headers)
			&& this.httpCode == o.httpCode
			&& this.errorCode == o.errorCode;
	}

	public StatusCode getStatus() {
		return status;
	}

	/**
	 * Combines the same fields that equals compares, so equal responses hash equally.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + status.hashCode();
		hash = 31 * hash + Arrays.hashCode(body);
		hash = 31 * hash + headers.hashCode();
		hash = 31 * hash + httpCode;
		hash = 31 * hash + errorCode;
		return hash;
	}
	
	@Override
	public String toString() {
		// Reports only the body length, e.g. "12 bytes.\n", leaving headers and status out of log
		// output.
		return "" +
				getBody().length +
				" bytes.\n";
	}

	/**
	 * Defaults are status OK, httpCode 200, errorCode -1, an empty body and an empty header list.
	 */
	static class ResponseBuilder {
		private StatusCode status = StatusCode.OK;
		private byte[] body = new byte[0];
		private List<String> headers = new LinkedList<>();
		private int httpCode = 200;
		private int errorCode = -1;

		ResponseBuilder setErrorCode(int errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		ResponseBuilder setHeaders(List<String> headers) {
			this.headers = headers;
			return this;
		}

		ResponseBuilder setStatus(StatusCode status) {
			this.status = status;
			return this;
		}

		ResponseBuilder setBody(byte[] body) {
			this.body = body;
			return this;
		}

		/**
		 * Throws InvalidParameterException if OK comes without 200 or 200 without OK; e.g.
		 * CONN_CLOSED with httpCode -1 passes.
		 */
		TransferResponse build() {
			Objects.requireNonNull(body, "receivedData must not be null");
			Objects.requireNonNull(headers, "header must not be null");
			Objects.requireNonNull(status, "status must not be null");
			TransferResponse result = new TransferResponse(this);
			if ((status == StatusCode.OK && httpCode != 200) || (status != StatusCode.OK && httpCode == 200)) {
				throw new InvalidParameterException("httpCode 200 is only allowed for status OK");
			}
			return result;
		}

		ResponseBuilder setHttpCode(int code) {
			httpCode = code;
			return this;
		}
	}

}
