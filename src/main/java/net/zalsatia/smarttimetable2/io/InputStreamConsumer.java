package net.zalsatia.smarttimetable2.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives a stream to read; read failures surface as IOException.
 */
public interface InputStreamConsumer {

	/**
	 * Consumes an inputStream (e.g. by reading it).
	 */
	void consumeStream(InputStream inputStream) throws IOException;
	
}
