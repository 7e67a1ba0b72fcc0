package com.elvavia.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TypesConversion {
	private static final String charSet = "ISO-8859-1";

	
	/**
	 * Convertir un tableau de Byte en une chaine de caractère
	 *  */
	public static String byteArrayToString(byte[] source, int maxTailleString  ){
		
		int tailleChaineCaract = 0;
		//Déterminer la taille de la chaine de caractère choisit à partir du Buffer source
		while(tailleChaineCaract < maxTailleString && source[tailleChaineCaract] != 0){
			tailleChaineCaract ++;
		}
		String sRetour = "";
		
		try{
			sRetour = new String(source,0,tailleChaineCaract,charSet);
			
		} catch (UnsupportedEncodingException e){
			System.out.println("byteArrayToString Error");
			e.printStackTrace();
		}
		
		return sRetour;
	}
	
	/**
	 * Convertir un int en Byte[]
	 * */
	public static byte[] intToByteArray(int value) {
	    byte[] b = new byte[Integer.SIZE / Byte.SIZE];
	    for (int i = 0; i < b.length; i++) {
	        int offset = (b.length - 1 - i) * Byte.SIZE;
	        b[i] = (byte) ((value >>> offset) & 0xFF);
	    }
	    return b;
	}
	
	
	
	/**
	 *Convertir un Byte[] en int 
	 *  */
	public static int byteArrayToInt(byte[] b) {
	    int value = 0;
	    for (int i = 0; i < Integer.SIZE / Byte.SIZE; i++) {
	        int shift = (Integer.SIZE / Byte.SIZE - 1 - i) * Byte.SIZE;
	        value += (b[i] & 0x000000FF) << shift;
	    }
	    return value;
	}
	
	
	/**
	* Convertir Char[] en Byte[] 
	 */
	public static byte[] toByteArray(char[] chars) {
	    return toByteArray(chars, Charset.defaultCharset());
	}

	public static byte[] toByteArray(char[] chars, Charset charset) {
	    ByteBuffer encoded = charset.encode(CharBuffer.wrap(chars));
	    byte[] bytes = new byte[encoded.remaining()];
	    encoded.get(bytes);
	    return bytes;
	}
	
	
	/**
	 * Obtenir une chaine de caractères Hexa en Byte[]
	 * **/
	
	public static byte[] hexStringToByteArray(String s) {

	    byte[] b = new byte[s.length() / 2];

	    for (int i = 0; i < b.length; i++) {
	        int index = i * 2;
	        int v = Integer.parseInt(s.substring(index, index + 2), 16);
	        b[i] = (byte) v;
	    }
	    return b;
	}
	
	/**
	 * Convertir un Byte[] en une chaine de caractères Hexa 
	 */

	public static String byteArrayToHexString( byte[] bArray ) {
		StringBuffer ret = new StringBuffer();
		
		for (byte b : bArray){
			ret.append(Integer.toHexString(b)).append(" ");
		}

		return ret.toString().toUpperCase();
	}
	
	
	public static String hexToString( String hexa , int pas ) {
		String result = null;
		
		try {

			/*
			 * 49204c6f7665204a617661 split into two characters 49, 20, 4c...
			 */
			StringBuilder b = new StringBuilder(hexa.length()/pas);

			for ( int i=0; i < hexa.length()- pas+1; i += pas ) {

				// grab the hex in pairs
				String output = hexa.substring(i, (i + pas));

				// convert hex to decimal
				int decimal = Integer.parseInt(output, 16);

				// convert the decimal to character
				b.append((char) decimal);
			}

			result = b.toString();

		} catch(Exception e) {
			System.out.println("hexToString Error");
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	// Host TO Network
	public static byte[] htonl(int hostLong) {

		byte[] retour = new byte[4];

		for (int i = 0; i < 4;) {
			// Retourne les octets de poids forts
			retour[i++] = (Integer.valueOf(hostLong >>> 24)).byteValue();
			hostLong <<= 8;
		}

		return retour;
	}
	
	// Network TO Host
	public static int ntohl(byte[] netlong) {
		int retour = 0;
		for (int i = 0; i < 4; i++)
			retour = (retour << 8) | (netlong[i] & 0xFF);
		return retour;
	}

	
	public static int[] byteArrayToIntArray(byte[] b) {

		int iRet[] = new int[b.length];
		for (int i = 0; i < b.length; i++)

			iRet[i] = b[i] >= 0 ? (int) b[i] : b[i] + 256;

		return iRet;
	}
	

}
