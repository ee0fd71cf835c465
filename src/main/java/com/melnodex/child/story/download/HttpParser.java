/*
 * Collects raw HTTP bytes from successive reads until a complete header block, from a start token
 * to the blank line, is present, then returns that block and any trailing bytes. parseRequest
 * rewrites a request so the old host and port are swapped for the new ones and a Range header is
 * always present. parseResponse reads position, range end, total size and status from a response.
 * One buffer and its fill position are shared by every call on an instance, so an instance should
 * be fed one stream in read order.
 */
package com.melnodex.child.story.download;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpParser {
	public static final String TAG = "HttpParser";
	private byte[] buffer = new byte[BUFFER_SIZE];
	private int bufferPos = 0;
	private String newHost;
	private int newPort = -1;
	private String oldHost;
	private int oldPort;
	private static final String RANGE_PREFIX = "Range: bytes=";
	private static final String RANGE_FROM_ZERO = RANGE_PREFIX + "0-";
	private static final String CONTENT_RANGE_PREFIX = "Content-Range: bytes ";
	private static final String CONTENT_LENGTH_PREFIX = "Content-Length: ";
	private static final int BUFFER_SIZE = 10240;

	// Appends the bytes to the buffer; once a block from start to end marker is
	// complete, returns it and any bytes after it, then clears the buffer.
	private List<byte[]> appendAndExtract(String start, String end,
			byte[] tmpBuffer, int bytesRead) {
		// If the new read would fill the buffer to capacity or beyond, the bytes collected so far
		// are dropped and collection restarts with this read alone.
		if (bufferPos + bytesRead >= buffer.length)
			reset();
		System.arraycopy(tmpBuffer, 0, buffer, bufferPos, bytesRead);
		bufferPos += bytesRead;
		List L = new ArrayList();
		String headerStr = new String(buffer);
		if ((headerStr.contains(start)) && (headerStr.contains(end))) {
			int contentStartPos = headerStr.indexOf(start, 0);
			// The end offset includes the terminator. For "HTTP/1.1 200 OK\r\n\r\nAB" collected
			// from offset 0, the blank line starts at 15, so the block spans 19 bytes and the 2
			// bytes "AB" become the second list element.
			int contentEndPos = headerStr.indexOf(end, contentStartPos)
					+ end.length();
			byte[] contentBytes = new byte[contentEndPos - contentStartPos];
			System.arraycopy(buffer, contentStartPos, contentBytes, 0,
					contentBytes.length);
			L.add(contentBytes);
			if (bufferPos > contentBytes.length) {
				byte[] extraBytes = new byte[bufferPos - contentBytes.length];
				System.arraycopy(buffer, contentBytes.length, extraBytes, 0,
						extraBytes.length);
				L.add(extraBytes);
			}
			// The buffer is cleared after a match, so trailing bytes survive only in the returned
			// list and the caller must handle them.
			reset();
		}
		return L;
	}

	public void reset() {
		buffer = new byte[BUFFER_SIZE];
		bufferPos = 0;
	}

	public HttpConstants.RangeRequest parseRequestText(String text) {
		return parseRequest(text.getBytes());
	}

	public HttpConstants.RangeRequest parseRequest(byte[] header) {
		HttpConstants.RangeRequest getRequest = new HttpConstants.RangeRequest();
		// url holds the whole request header text, not just the path, and every rewrite below acts
		// on that text.
		getRequest.url = new String(header);
		getRequest.updateHeadFlag();
		getRequest.url = getRequest.url.replace(oldHost, newHost);
		// With oldPort 8080 and newPort 9000, ":8080" becomes ":9000"; with newPort -1 it is
		// removed.
		if (newPort == -1)
			getRequest.url = getRequest.url.replace(":" + oldPort, "");
		else
			getRequest.url = getRequest.url.replace(":" + oldPort, ":"
					+ newPort);
		// A request without a range gets "Range: bytes=0-" inserted before the blank line, so the
		// parsing below always has a header to read.
		if (!getRequest.url.contains(RANGE_PREFIX)) {
			getRequest.url = getRequest.url.replace("\r\n\r\n", "\r\n"
					+ RANGE_FROM_ZERO + "\r\n\r\n");
		}
		try {
			String startString = StringExtractor.between(getRequest.url,
					RANGE_PREFIX, "-");
			if (!(TextUtils.isEmpty(startString))
					&& TextUtils.isDigitsOnly(startString)) {
				getRequest.rangeStart = Integer.valueOf(startString).intValue();
			}

			// The end is looked up after the text "Range: bytes=0-", so "bytes=0-999" gives 999.
			// That text is only present when the range starts at 0.
			String endString = StringExtractor.between(getRequest.url,
					RANGE_FROM_ZERO, "\r\n");
			if (!(TextUtils.isEmpty(endString))
					&& TextUtils.isDigitsOnly(endString)) {
				getRequest.rangeEnd = Long.parseLong(endString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getRequest;
	}

	public HttpConstants.StreamChunk parseResponse(byte[] tmpBuffer, int bytesRead) {
		List hList = appendAndExtract("HTTP/", "\r\n\r\n", tmpBuffer, bytesRead);
		if (hList.size() == 0) {
			return null;
		}
		HttpConstants.StreamChunk chunk = new HttpConstants.StreamChunk();
		chunk.data = ((byte[]) hList.get(0));
		// Header names are read in any case ("Content-length" from some servers).
		String headerStr = new String(chunk.data).replaceAll("(?i)\r\ncontent-range: ", "\r\nContent-Range: ")
				.replaceAll("(?i)\r\ncontent-length: ", "\r\nContent-Length: ");
		if (hList.size() == 2) {
			chunk.extra = ((byte[]) hList.get(1));
		}

		try {
			if (headerStr.contains(CONTENT_RANGE_PREFIX)) {
				// For "Content-Range: bytes 100-199/1000", position becomes 100, duration takes
				// 199 from the text up to "/", and size takes 1000 from the text up to the line
				// end.
				String tmpString = StringExtractor.between(headerStr,
						CONTENT_RANGE_PREFIX, "-");

				// isDigitsOnly accepts an empty string, which then fails in valueOf. The exception
				// lands in the catch below, and the remaining fields, status code included, stay
				// unset.
				if (TextUtils.isDigitsOnly(tmpString)) {
					chunk.position = Integer.valueOf(tmpString).intValue();
				}

				tmpString = CONTENT_RANGE_PREFIX + tmpString + "-";

				String durationString = StringExtractor.between(headerStr,
						tmpString, "/");

				tmpString = tmpString + durationString + "/";

				String sizeString = StringExtractor.between(headerStr,
						tmpString, "\r\n");
				if (TextUtils.isDigitsOnly(durationString)) {
					chunk.duration = Integer.valueOf(durationString).intValue();
				}

				if (TextUtils.isDigitsOnly(sizeString)) {
					chunk.size = Integer.valueOf(sizeString).intValue();
				}

			} else {
				// Without Content-Range, the body is taken to start at 0, and both duration and
				// size take the Content-Length value, for example 5000 for "Content-Length: 5000".
				chunk.position = 0L;
				if (headerStr.contains(CONTENT_LENGTH_PREFIX)) {
					String tmpString = StringExtractor.between(headerStr,
							CONTENT_LENGTH_PREFIX, "\r\n");
					if (TextUtils.isDigitsOnly(tmpString)) {
						chunk.duration = Long.parseLong(tmpString);
						chunk.size = Long.parseLong(tmpString);
					}
				}
			}

			if (headerStr.startsWith("HTTP")) {
				String[] headerInfos = headerStr.substring(0,
						headerStr.indexOf("\r\n")).split(" ");
				if (headerInfos.length > 1)
					chunk.statusCode = Integer.parseInt(headerInfos[1]);
			}
		} catch (Exception e) {
		}
		return chunk;
	}

	/**
	 * The HEAD attempt re-examines the buffer without appending the bytes again.
	 */
	public byte[] extractRequest(byte[] tmpBuffer, int bytesRead) {
		List bList = appendAndExtract("GET ", "\r\n\r\n", tmpBuffer, bytesRead);
		if (bList.size() > 0) {
			return ((byte[]) bList.get(0));
		}
		bList = appendAndExtract("HEAD ", "\r\n\r\n", tmpBuffer, 0);
		if (bList.size() > 0) {
			return ((byte[]) bList.get(0));
		}
		return null;
	}

	/**
	 * Replaces the old start value in the Range header with the new one.
	 */
	public String updateRange(String request, int newRangeStart) {
		// With newRangeStart 500, "Range: bytes=0-999" becomes "Range: bytes=500-999". Only the
		// old start and its dash are replaced; the end stays.
		String rangeString = StringExtractor.between(request, RANGE_PREFIX,
				"-") + "-";
		return request.replace(RANGE_PREFIX + rangeString, RANGE_PREFIX + newRangeStart + "-");
	}

	public HttpParser(String newHost, int newPort, String oldHost, int oldPort) {
		this.newHost = newHost;
		this.newPort = newPort;
		this.oldHost = oldHost;
		this.oldPort = oldPort;
	}
}
