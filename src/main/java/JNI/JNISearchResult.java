package JNI;

import org.json.JSONException;
import org.json.JSONObject;

public class JNISearchResult {
	public final String path;
	public final String term;
	public final int position;
	public final int offsetStart;
	public final int offsetEnd;
	
	/**
	 * Returns null when the text is not JSON, or a field is missing or has the wrong type.
	 */
	public static JNISearchResult fromJSON(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			return new JNISearchResult(json.getString("path"), json.getString("term"), json.getInt("position"), json.getInt("offsetStart"), json.getInt("offsetEnd"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private JNISearchResult(String path, String term, int position, int offsetStart, int offsetEnd) {
		this.path = path;
		this.term = term;
		this.position = position;
		this.offsetStart = offsetStart;
		this.offsetEnd = offsetEnd;
	} 
	
	public String toJSONString() {
		// The keys match those that fromJSON reads.
		return "{\"path\": \"" + path + "\", \"term\": \"" + term + "\", \"position\": " + position + ", \"offsetStart\": " + offsetStart + ", \"offsetEnd\": " + offsetEnd + "}";
	}
}
