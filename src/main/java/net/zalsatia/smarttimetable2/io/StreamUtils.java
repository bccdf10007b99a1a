/*
 * Copies the bytes of one stream into another stream, a file or an in-memory string. Every entry
 * point ends in the three-argument copy, which checks its arguments and then loops on a fixed
 * buffer until read stops returning bytes. None of these methods closes the input stream, so the
 * caller keeps ownership of it.
 */
package net.zalsatia.smarttimetable2.io;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream utility methods.
 */
public class StreamUtils {

	/**
	 * Reads all the bytes from the stream.
	 */
	public static String readAsString(InputStream inputStream, Charset encoding) throws IOException {
		// All bytes are buffered before decoding, so a multi-byte character split across two reads
		// is still decoded whole.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			copy(inputStream, baos);
			return new String(baos.toByteArray(), encoding);
		}
	}
	
	/**
	 * Copies bytes from the inputStream to the outputStream.
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		copy(inputStream, outputStream, 4096);
	}
	
	/**
	 * Copies bytes from the inputStream to the outputStream.
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
		if (bufferSize <= 0)
			throw new IllegalArgumentException("The buffer size must be greater than 0");
		
		if (inputStream == null)
			throw new NullPointerException("The 'inputStream' argument must be not null.");
		
		if (outputStream == null)
			throw new NullPointerException("The 'outputStream' argument must be not null.");
		
		int bytesRead;
		byte[] buffer = new byte[bufferSize];
		while ((bytesRead = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, bytesRead);
		}
	}
	
	public static void copy(InputStream inputStream, String outputFile) throws IOException {
		// The file is created or truncated, and the try block closes it even when the copy throws.
		try (FileOutputStream fos = new FileOutputStream(outputFile)) {
			copy(inputStream, fos);
		}
	}
	
}
