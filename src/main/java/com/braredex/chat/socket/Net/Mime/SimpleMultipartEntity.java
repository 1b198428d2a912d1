/*
 * Builds a multipart/form-data body in one in-memory buffer. Each addPart() appends a boundary
 * line, the part headers and the content. The first call to getContentLength(), writeTo() or
 * getContent() appends the closing boundary once. All parts must therefore be added before any of
 * those three calls, or they would land after the closing boundary.
 */
package com.braredex.chat.socket.Net.Mime;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * multipart/form-data 请求体：文本参数与文件流，内容在加入时读入内存
 */
public class SimpleMultipartEntity implements HttpEntity {
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetLast = false;

	public SimpleMultipartEntity() {
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();
		// The boundary is 30 characters drawn at random from BOUNDARY_CHARS, which makes it
		// unlikely that part content contains the delimiter.
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = sb.toString();
	}

	private void writeBoundary() throws IOException {
		out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
	}

	public void addPart(String key, String value) {
		try {
			writeBoundary();
			// A text part carries only Content-Disposition. The empty line formed by the two CRLFs
			// ends the part headers, and the UTF-8 value follows.
			out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
			out.write(value.getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies fin fully into the buffer in 4 KB reads and always closes it, even when reading
	 * fails. A read failure is rethrown as IllegalStateException, whereas text parts only print
	 * their errors.
	 */
	public void addPart(String key, String fileName, InputStream fin) {
		try {
			writeBoundary();
			out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n")
					.getBytes("UTF-8"));
			out.write("Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n"
					.getBytes("UTF-8"));
			byte[] tmp = new byte[4096];
			int l;
			while ((l = fin.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
			out.write("\r\n".getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read file part: " + fileName, e);
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
	}

	private void writeLastBoundaryIfNeeds() {
		// The flag stops a second length query or write from appending the closing boundary again,
		// which would change a length already reported.
		if (isSetLast) {
			return;
		}
		try {
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		isSetLast = true;
	}

	@Override
	public long getContentLength() {
		// Adding the closing boundary before measuring makes the reported length match what
		// writeTo() sends.
		writeLastBoundaryIfNeeds();
		return out.size();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		writeLastBoundaryIfNeeds();
		outstream.write(out.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	@Deprecated
	public void consumeContent() throws IOException, UnsupportedOperationException {
	}

	@Override
	public InputStream getContent() throws IOException, UnsupportedOperationException {
		writeLastBoundaryIfNeeds();
		return new ByteArrayInputStream(out.toByteArray());
	}
}
