package JNI;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CLuceneJNI {
	
	static{
		// Loads the native clucene library once, when the class initialises; the native methods
		// below fail to link without it.
		System.loadLibrary("clucene");
	}
	
	public static  boolean indexFile(String indexFolder,String filePath,String IdDoc) {
		HashMap<String, String> mapDocIdpath = new HashMap<String, String>();
		mapDocIdpath.put(filePath, IdDoc);
		return indexFiles(indexFolder, mapDocIdpath, null);
	}
	
	public native static boolean TestIndex(String indexFolder, String filePath, String IdDoc);
	
	public static  boolean indexFiles(String indexFolder, HashMap<String, String > mapDocIdpath,JNIIndexCallback callback) {
		// Flattened as path and id pairs: two entries give {path0, id0, path1, id1}, in HashMap
		// iteration order.
		String[] pathDocIdCouple = new String[mapDocIdpath.size() * 2];
		
		Iterator<Map.Entry<String, String>> iterMapDocIdPath = mapDocIdpath.entrySet().iterator();
		
		for (int i = 0; i < pathDocIdCouple.length; i += 2) {
			Map.Entry<String, String> entry = iterMapDocIdPath.next();
			pathDocIdCouple[i] = entry.getKey();
			pathDocIdCouple[i + 1] = entry.getValue();
		}
		
		// The create flag is always true here.
		return IndexFiles(indexFolder, pathDocIdCouple, true, callback);
	}
	
	private native static boolean IndexFiles(String indexFolder, String[] pathDocIdCouple, boolean create, JNIIndexCallback callback);
	
	public static ArrayList<JNISearchResult> searchWord(String indexFolder, String word) {
		
		ByteArrayWrapper[] array = SearchWord(indexFolder, toLuceneReadableString(word));
		
		// A null from the native search is passed on as null, not as an empty list.
		if(array ==  null) return null;
		
		ArrayList<JNISearchResult> arrayList = new ArrayList<JNISearchResult>();
		for(ByteArrayWrapper item : array) {
			try {
				// An entry that fails to decode is skipped; fromJSON can still add a null.
				arrayList.add(JNISearchResult.fromJSON(item.decode()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return arrayList;
	}
	
	/*
	 * Return a string without accent (lucene convention)
	 */
	public static String toLuceneReadableString(String string) {
		// NFD splits "é" into "e" plus a combining accent, which the ASCII filter then removes,
		// giving "e".
		return Normalizer.normalize(string, Normalizer.Form.NFD)
		.replaceAll("[^\\p{ASCII}]", "");
	}

	private native static ByteArrayWrapper[] SearchWord(String indexFolder, String word);

	public static native void LogThroughCpp(String str);
	
}
