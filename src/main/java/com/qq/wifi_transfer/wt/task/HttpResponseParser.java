/*
 * Reads an HTTP response status line and headers from a buffered stream, one byte at a time.
 * parseResponse stores the status line and merges each named header into a list. A header whose
 * name is already present, ignoring case, has its value replaced. A 100 Continue response is
 * skipped so that the final status line is kept. getStatusCode parses the stored line again on
 * each call.
 */
package com.qq.wifi_transfer.wt.task;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.cybergarage.http.HTTPHeader;
import org.cybergarage.http.HTTPStatus;

public class HttpResponseParser {

	private String statusLine = "";
	private Vector headers;

	public HttpResponseParser() {
		headers = new Vector();
	}

	/**
	 * The code is not cached; each call builds a new HTTPStatus from statusLine.
	 */
	public final int getStatusCode() {
		HTTPStatus httpStatus = new HTTPStatus(this.statusLine);
		return httpStatus.getStatusCode();
	}

	protected final boolean parseResponse(BufferedInputStream bufferedInputStream) {
		String lineStr = readLine(bufferedInputStream);
		// readLine never returns null, so an empty first line or a stream already at its end makes
		// the parse return false.
		if (lineStr != null && lineStr.length() > 0) {
			statusLine = lineStr;
			HTTPStatus httpStatus = new HTTPStatus(statusLine);
			if (httpStatus.getStatusCode() == HTTPStatus.CONTINUE) {
				// read the headers of the 100 Continue response, then the final status line
				String httpLineStr2 = readLine(bufferedInputStream);
				while (httpLineStr2 != null && httpLineStr2.length() > 0) {
					HTTPHeader httpHeader = new HTTPHeader(httpLineStr2);
					if (httpHeader.hasName())
						addHeader(httpHeader);
					httpLineStr2 = readLine(bufferedInputStream);
				}
				// After the blank line ending the Continue headers comes the final status line;
				// for example "HTTP/1.1 100 Continue", blank, "HTTP/1.1 200 OK" leaves statusLine
				// as the 200 line, with headers from both parts merged.
				httpLineStr2 = readLine(bufferedInputStream);
				// If no final status line follows, the parse still returns true with the 100 line
				// kept as the status.
				if (httpLineStr2 == null || httpLineStr2.length() <= 0) {
					return true;
				}
				statusLine = httpLineStr2;
			}
			String httpLineStr = readLine(bufferedInputStream);

			while (httpLineStr != null && httpLineStr.length() > 0) {
				HTTPHeader httpHeader = new HTTPHeader(httpLineStr);
				if (httpHeader.hasName())
					addHeader(httpHeader);
				httpLineStr = readLine(bufferedInputStream);
			}
		} else {
			return false;
		}
		return true;
	}

	private static String readLine(BufferedInputStream bufferedInputStream) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[1];
			int readLength = bufferedInputStream.read(bytes);
			// The loop stops at '\n' or at end of stream, where read returns -1, and drops every
			// '\r', so CRLF and bare LF both end a line; toString decodes with the platform
			// default charset.
			while (readLength > 0 && bytes[0] != '\n') {
				if (bytes[0] != '\r')
					byteArrayOutputStream.write(bytes[0]);
				readLength = bufferedInputStream.read(bytes);
			}
			return byteArrayOutputStream.toString();
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * A linear search by name, ignoring case; for example Set-Cookie sent twice leaves only the
	 * second value.
	 */
	private void addHeader(HTTPHeader httpHeader) {
		String headerName = httpHeader.getName();
		String headerValue = httpHeader.getValue();
		int headerCount = headers.size();
		HTTPHeader headerObj = null;

		for (int n = 0; n < headerCount; ++n) {
			HTTPHeader headerObj2 = (HTTPHeader) headers.get(n);
			if (headerObj2.getName().equalsIgnoreCase(headerName)) {
				headerObj = headerObj2;
				break;
			}
		}

		if (headerObj != null)
			headerObj.setValue(headerValue);
		else {
			HTTPHeader newHeader = new HTTPHeader(headerName, headerValue);
			headers.add(newHeader);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets the original exception escape unchanged, and the
		// RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
