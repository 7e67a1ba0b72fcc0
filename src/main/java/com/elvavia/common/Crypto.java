/*
 * Encrypts strings with AES in CBC mode, using the key and vector held in ConstantesBase. It
 * decrypts byte arrays or hex text back to raw bytes, and its hex helpers convert between
 * ciphertext bytes and text. The cipher runs without padding, so encrypt first pads the text with
 * spaces to a whole block, and decrypt returns those spaces still attached. Key and vector are
 * static, so setKey or setIV on any instance changes every later call.
 */
package com.elvavia.common;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	/** Encrypte un String */
	public byte[] encrypt(String text) throws Exception {
		byte[] result = null;
		// A null text returns null without touching the cipher.
		if(text==null)
			return null;
		try {
	        
	        // If the key or vector bytes have an invalid length, init throws, and the catch below
	        // reports it only as "Encryption failed".
	        SecretKeySpec skeySpec=new SecretKeySpec(ConstantesBase._secretKey.getBytes(), "AES");
	        IvParameterSpec ivParameterSpec=new IvParameterSpec(ConstantesBase._initialVectorParamSpec.getBytes());
	       
	        Cipher cipher       = Cipher.getInstance("AES/CBC/NoPadding");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

	        //remplissage du texte saisi pour attendre la taille des blocs Crypter
            int blockSize       = cipher.getBlockSize();
            String paddedString = padString(text, blockSize);
            
	        result=cipher.doFinal(paddedString.getBytes());
	        
		} catch (Exception e) {
			// The original cause is dropped, so callers see only this generic message.
			throw new Exception("Encryption failed");
		}
        return result;
	}
	
	/** Decrypte un byte [] encrypte par doFinal */
	public byte[] decrypt(byte[] encrypted) {
		byte[] original=null;
		
		try{
			Cipher cipher=Cipher.getInstance("AES/CBC/NoPadding");        
			SecretKeySpec skeySpec=new SecretKeySpec(ConstantesBase._secretKey.getBytes(), "AES");
			IvParameterSpec ivParameterSpec=new IvParameterSpec(ConstantesBase._initialVectorParamSpec.getBytes());
			            
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			// The input length must be a multiple of 16. On any listed failure the exception is
			// logged and null is returned, so callers must check for null.
			original=cipher.doFinal(encrypted);
		} catch (IllegalBlockSizeException |NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException ex) {
			Logger.getLogger(Crypto.class.getName()).log(Level.SEVERE, null, ex);
		}
		return original;
	}
	
	
	/** Decrypte un String en HexaDecimal */
	public byte[] decryptHex(String encrypted) {
		// A null or one-character string becomes an empty array before decrypting.
		byte[] toDecrypt = hexToBytes(encrypted);
		
		return decrypt(toDecrypt);
	}
	

	/** Obtenir et definir la clé de cryptage */
	public String getKey() {
		return ConstantesBase._secretKey;
	}
	public void setKey(String secretKey){
		// Replaces the value shared by every Crypto instance.
		ConstantesBase._secretKey = secretKey;
	}
	
	/** Obtenir et definir le vecteur */
	public String getIV() {
		return ConstantesBase._initialVectorParamSpec;
	}
	public void setIV(String v){
		ConstantesBase._initialVectorParamSpec = v;
	}
	

	/** Remplir le texte */
	public static String padString(String source, int blockSize) {	
		// Length is counted in default-charset bytes, and each added space is one byte. For
		// example, 20 bytes with blockSize 16 gives 20 % 16 = 4, so 12 spaces are added.
		int byteLength = source.getBytes().length;
		int padLength = byteLength % blockSize == 0 ? 0 : 
						blockSize - byteLength % blockSize;

		for (int i = 0; i < padLength; i++)	source += ' ';	
		return source;
	}
	
	/** Convertir un B[] en hexadecimal */
	public static String bytesToHex(byte[] data) {
	    StringBuilder sb = new StringBuilder(data.length*2);
	    
	    for (int i = 0; i < data.length; i++) {
	        // Masks the byte to 0..255. Values below 16 get a leading zero, so every byte gives
	        // exactly two lowercase digits, e.g. 0x0A gives "0a".
	        int halfbyte = data[i] & 0x0FF;
	        if (halfbyte < 0x10)  sb.append("0");
	        
	        sb.append(Long.toString((halfbyte), 16));
	    }
	    return sb.toString();
	}

	/** Convertir un hexadecimal en B[] */
	public static byte[] hexToBytes(String hexa) {
		if(hexa == null) return new byte[0];
		if(hexa.length() < 2) return new byte[0];

	    // With an odd length the last digit is ignored, e.g. "abc" gives one byte 0xab. A non-hex
	    // pair throws NumberFormatException.
	    byte[] dataBytes = new byte[hexa.length()/2];
	    
	    for (int i = 0; i < dataBytes.length; i++) {
			String tt = hexa.substring(i*2, (i*2)+2);
			dataBytes[i] = (byte)Integer.parseInt(tt, 16);
	    }
	    return dataBytes;
	}
	
	/** Convertir un hexadecimal en String */
	public static String convertHexToString(String hex){
		
		  // Each digit pair becomes one char with that code (0..255). The loop stops at length-1,
		  // so an odd trailing digit is skipped.
		  StringBuilder sb = new StringBuilder();
		 
		  //49204c6f7665204a617661 split into two characters 49, 20, 4c...
		  for( int i=0; i<hex.length()-1; i+=2  ){
		 
		      //grab the hex in pairs
		      String output = hex.substring(i, (i + 2));
		      //convert hex to decimal
		      int decimal = Integer.parseInt(output, 16);
		      //convert the decimal to character
		      sb.append((char)decimal);
		 
		  }
		
		return sb.toString();
		
	}
	
}
