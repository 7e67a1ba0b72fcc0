package JNI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ByteArrayWrapper {
	
	public final byte[] bytes;
	
	ByteArrayWrapper(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Reads the bytes as text in the platform default charset; line breaks are dropped, so lines
	 * are joined with no separator.
	 */
	public String decode() throws IOException{
	    ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes); 
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	    StringBuilder sb = new StringBuilder();

	    String line;
	    while ((line = br.readLine()) != null) {
	        sb.append(line);
	    }
	    inputStream.close();
	    return sb.toString();
	}
}
