/*
 * Reads an entire input stream as UTF-8 text and returns it as one string, closing the stream
 * afterwards.
 */
package com.valdaria.weme.oauth.org.scribe.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.scribe.utils.Preconditions;

public class StreamUtils {

  private StreamUtils() {
  }

  public static String getStreamContents(InputStream is) {
    Preconditions.checkNotNull(is, "Cannot get String from a null object");
    try {
       final Reader reader = new InputStreamReader(is, "UTF-8");
	    final int bufferSize = 65536;
	    final char[] buffer = new char[bufferSize];
	    final StringBuilder out = new StringBuilder();
	    try {
	      for (;;) {
	        // read returns -1 only at end of stream; each chunk holds up to 65536 chars and only
	        // the filled part is appended.
	        int rsz = reader.read(buffer, 0, buffer.length);
	        if (rsz < 0)
	          break;
	        out.append(buffer, 0, rsz);
	      }
	    } finally {
	      reader.close();
	    }
	    return out.toString();
    } catch (IOException ioe) {
      // I/O failures, including one thrown by close, surface as an unchecked
      // IllegalStateException.
      throw new IllegalStateException("Error while reading response body", ioe);
    }
  }

}
