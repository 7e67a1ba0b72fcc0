/*
 * Derives an AES key from a name and a key string with PBKDF2, and uses it to store values
 * encrypted in the app's default shared preferences and to read them back. encrypt and decrypt
 * each call generateKey with the characters of name as the password and the bytes of key as the
 * salt. They then run AES/CBC/PKCS5Padding with the same fixed IV, so a value can be read back
 * only with the same name and key that stored it. Stored values are Base64 text under PREF_KEY
 * plus name, and both operations log failures instead of throwing.
 */
package com.elvavia.adeliverycore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.elvavia.adeliverycore.exceptions.CryptExceptions;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypt
{

    /**
     * Prefix that joins with name to form the preference entry; for example, name "token" is
     * stored under "KEY_token", so each name maps to exactly one entry.
     */
    private static final String PREF_KEY = "KEY_";

    private Crypt() {
        // not to call constructor.
    }

    /**
     * Encrypt a value and store it in the default shared preferences.
     */
    public static void encrypt(String name, String key, String value, Object context) {
        try {
            // name feeds both the key derivation and the preference entry name, while key only
            // salts the derivation; changing either one produces a different AES key.
            SecretKey secretKey = generateKey(name.toCharArray(), key.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // All-zero IV of one block.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
            // The plaintext is encoded as UTF-8 before encryption; doFinal adds PKCS5 padding up
            // to a whole 16-byte block, so 5 bytes become 16 and 16 bytes become 32.
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            // Base64.DEFAULT may insert line breaks, which decrypt accepts because it decodes with
            // the same flag.
            String valueEncoded = Base64.encodeToString(encrypted, Base64.DEFAULT);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREF_KEY + name, valueEncoded);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later decrypt in the same process sees the value.
            edit.apply();
        } catch (NoSuchAlgorithmException e) {
            Log.e(Crypt.class.getName(), "Encrypt NoSuchAlgorithmException", e);
        } catch (CryptExceptions cryptExceptions) {
            Log.e(Crypt.class.getName(), "Encrypt cryptExceptions", cryptExceptions);
        } catch (InvalidKeyException e) {
            Log.e(Crypt.class.getName(), "Encrypt InvalidKeyException", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(Crypt.class.getName(), "Encrypt InvalidAlgorithmParameterException", e);
        } catch (NoSuchPaddingException e) {
            Log.e(Crypt.class.getName(), "Encrypt NoSuchPaddingException", e);
        } catch (BadPaddingException e) {
            Log.e(Crypt.class.getName(), "Encrypt BadPaddingException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(Crypt.class.getName(), "Encrypt UnsupportedEncodingException", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(Crypt.class.getName(), "Encrypt IllegalBlockSizeException", e);
        } catch (NullPointerException e) {
            // A null name, key or value ends here and is only logged, so the caller cannot tell
            // that nothing was stored.
            Log.e(Crypt.class.getName(), "Encrypt NullPointerException", e);
        }
    }

    /**
     * Decrypt a value stored in the default shared preferences.
     *
     * @return The decrypted value, or null if none is stored or decryption fails.
     */
    public static String decrypt(String name, String key, Object context) {
        try {
            SecretKey secretKey = generateKey(name.toCharArray(), key.getBytes());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) context);
            // A name that was never stored yields null, which skips decryption and falls through
            // to the final return null.
            String storedDataString = prefs.getString(PREF_KEY + name, null);
            if (storedDataString != null) {
                byte[] data = Base64.decode(storedDataString, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] iv = new byte[cipher.getBlockSize()];
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
                // Decrypting with a different name or key than encrypt used usually fails the
                // padding check here, which leads to the BadPaddingException branch and a null
                // result.
                byte[] decrypted = cipher.doFinal(data);
                // The bytes are turned back into text with the platform default charset.
                return new String(decrypted);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(Crypt.class.getName(), "Encrypt NoSuchAlgorithmException", e);
        } catch (CryptExceptions cryptExceptions) {
            Log.e(Crypt.class.getName(), "Encrypt cryptExceptions", cryptExceptions);
        } catch (InvalidKeyException e) {
            Log.e(Crypt.class.getName(), "Encrypt InvalidKeyException", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(Crypt.class.getName(), "Encrypt InvalidAlgorithmParameterException", e);
        } catch (NoSuchPaddingException e) {
            Log.e(Crypt.class.getName(), "Encrypt NoSuchPaddingException", e);
        } catch (BadPaddingException e) {
            Log.e(Crypt.class.getName(), "Encrypt BadPaddingException", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(Crypt.class.getName(), "Encrypt IllegalBlockSizeException", e);
        } catch (NullPointerException e) {
            Log.e(Crypt.class.getName(), "Encrypt NullPointerException", e);
        }
        // Reached when no entry exists or any of the caught exceptions occurred.
        return null;
    }

    /**
     * Generates a SecretKey for use in our encryption and decryption
     *
     * @param password
     * @param salt
     * @return SecretKey
     */
    public static SecretKey generateKey(char[] password, byte[] salt)
            throws CryptExceptions {
        SecretKeyFactory keyFactory;
        try {
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            Log.e(Crypt.class.getName(), "Generate Key NoSuchAlgorithmException", e);
            // Checked lookup failures are rethrown as CryptExceptions, so encrypt and decrypt
            // handle a single exception type from this method.
            throw new CryptExceptions("Crypt generateKey error");
        }
        // Number of PBKDF2 hardening rounds to use. Larger values increase
        // computation time.
        final int iterations = 1000;

        // Generate a 256-bit key
        final int outputKeyLength = 256;
        // 1000 iterations of HMAC-SHA1 produce a 256-bit output, which is 32 bytes and therefore
        // an AES-256 key.
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, outputKeyLength);
        SecretKey secretKey;
        try {
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException e) {
            Log.e(Crypt.class.getName(), "Generate Key InvalidKeySpecException", e);
            throw new CryptExceptions("Crypt generateKey error");
        }
        // The raw derived bytes are rewrapped with the algorithm "AES", because the factory's key
        // carries the PBKDF2 algorithm name, not AES, which an AES Cipher needs.
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }
}
