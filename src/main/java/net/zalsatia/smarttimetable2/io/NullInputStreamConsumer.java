package net.zalsatia.smarttimetable2.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads incoming stream and returns the number of read bytes.
 */
public class NullInputStreamConsumer implements InputStreamConsumer {

	private int bytesRead;
	
	@Override
	public void consumeStream(InputStream inputStream) throws IOException {
		// Reset on each call, so the count covers only the last consumed stream.
		bytesRead = 0;
		while (inputStream.read() != -1) bytesRead++;
	}

	public int getBytesRead() {
		return bytesRead;
	}

}
