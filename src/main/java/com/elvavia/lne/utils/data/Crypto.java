/*
 * Encrypts and decrypts with AES in CBC mode without cipher padding, using the key and IV strings
 * stored in AppInfoUtils, and converts between bytes and hex. encrypt right-pads the text with
 * spaces to whole blocks before ciphering; decrypt and decryptHex use the same shared key and IV
 * and leave those spaces in the output. Every cipher error is logged and shows up as a null
 * result. setKey and setIV replace the shared static strings, so they change the behaviour of
 * every instance and of the static encrypt.
 */
package com.elvavia.lne.utils.data;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{
	 public static byte[] encrypt( String text )
	 {
		byte[] encrypted = null;
		
		try
		{
			// Key and IV bytes come from the platform default charset; the IV must be exactly 16
			// bytes, or init throws and null is returned.
			Key key = new SecretKeySpec(AppInfoUtils._secretKey.getBytes(), "AES");
			AlgorithmParameterSpec iv = new IvParameterSpec(AppInfoUtils._initialVectorParamSpec.getBytes());
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// NoPadding rejects partial blocks, so the text is padded here: a 20-byte text with
			// block size 16 gets 12 spaces and becomes 32 bytes, while a 32-byte text is left
			// unchanged.
			int blockSize = cipher.getBlockSize();
			text = padString( text, blockSize );
			encrypted = cipher.doFinal( text.getBytes() );
		}
		catch (IllegalBlockSizeException | NullPointerException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException ex ) 
		{
			Logger.getLogger( Crypto.class.getName() ).log( Level.SEVERE, null, ex );
		}

		return encrypted;
	}

	public byte[] decrypt( byte[] buffer )
	{
		byte[] decrypted = null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			Key key = new SecretKeySpec(AppInfoUtils._secretKey.getBytes(), "AES");
			AlgorithmParameterSpec iv = new IvParameterSpec(AppInfoUtils._initialVectorParamSpec.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			// The buffer length must be a multiple of 16; any other length throws
			// IllegalBlockSizeException, which is logged, and null is returned.
			decrypted = cipher.doFinal( buffer );
		} 
		catch ( IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException ex ) 
		{
			Logger.getLogger( Crypto.class.getName() ).log( Level.SEVERE, null, ex );
		}
		
		return decrypted;
	}
	
	public byte[] decryptHex(String hex)
	{
		return decrypt( hexToBytes( hex ) );
	}

	public String getKey()
	{
		return AppInfoUtils._secretKey;
	}

	public void setKey(final String key)
	{
		AppInfoUtils._secretKey = key;
	}

	public String getIV()
	{
		return AppInfoUtils._initialVectorParamSpec;
	}

	public void setIV(final String iv)
	{
		AppInfoUtils._initialVectorParamSpec = iv;
	}
	
	 public static String padString( String source, int blockSize )
	 {
		 int byteLength = source.getBytes().length;
		 // The pad fills up to the next block boundary and is 0 when the length already fits; the
		 // count is in bytes, and each space adds one byte.
		 int padLength = (byteLength % blockSize == 0)?(0):(blockSize - byteLength % blockSize);
		 char paddingChar = ' ';
		 
		 for ( int i = 0; i < padLength; i++ )
		 {
			 source += paddingChar;
		 }

		 return source;
	 }
	 
	 public static String bytesToHex( byte[] bytes )
	 {
		 StringBuilder sb = new StringBuilder( bytes.length * 2 );
		 for ( int i = 0; i < bytes.length; i++ ) 
		 {
			 // Values below 0x10 get a leading zero so every byte is exactly two lowercase hex
			 // digits: 0x0a gives "0a" and -1 (masked to 255) gives "ff".
			 if ( ( bytes[i] & 0xff ) < 0x10 ) 
			 {
				 sb.append( "0" );
			 }
			 
			 sb.append( Long.toString( bytes[i] & 0xff, 16 ) );
		 }

		 return sb.toString();
	 }

	 public static byte[] hexToBytes(String hexString)
	 {
		 if( hexString == null )
			 return new byte[ 0 ];

		 if( hexString.length() < 2 )
		 {
			 return new byte[0];
		 }

		 // An odd-length string drops its last character, so "abc" yields one byte from "ab"; a
		 // non-hex pair makes parseInt throw NumberFormatException, which is not caught, and "ff"
		 // parses to 255 and is stored as -1.
		 byte[] bytes = new byte[hexString.length() / 2];
		 for (int i = 0; i < bytes.length; i++)
		 {
			 int startIndex = i * 2;
			 int endIndex = startIndex + 2;
			 String hexSingleByte = hexString.substring(startIndex, endIndex);
			 bytes[i] = (byte)Integer.parseInt(hexSingleByte, 16);
		 }

		 return bytes;
	 }

	 public static String convertHexToString(String hex)
	 {
		 StringBuilder sb = new StringBuilder();

		 // Stopping at length - 1 skips a trailing odd character, and each pair becomes one char
		 // with a code from 0 to 255; a null argument throws NullPointerException.
		 for( int i = 0; i < hex.length() - 1; i += 2)
		 {
			 // grab the hex in pairs
			 String output = hex.substring(i, ( i + 2 ) );

			 // convert hex to decimal
			 int decimal = Integer.parseInt(output, 16);

			 // convert the decimal to character
			 sb.append((char)decimal);
		 }

		 return sb.toString();
	 }
}
