package com.elvavia.common.deviceutility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Simple class to describe a device by its device id, signature, and tell
 * whether it is a tablet of a smartphone
 *
 */
public class IMDevice implements IDeviceInfo
{
    private static IMDevice s_singleton = null;
    private final SharedPreferences m_prefManager;

    /**
     * Static and replaced on every getOrInit call. All signature methods read it, the static one
     * too, so getOrInit must run before any of them.
     */
    private static InfoForSignature m_drmInfo;

    /**
     * Stores the signature info and gets the IMDevice singleton, creating it
     * if needed, else reloading its device id
     *
     * @param ctx
     *            The application context
     *
     * @return the singleton Device instance
     */
    public static IMDevice getOrInit(Context ctx, InfoForSignature drmInfo)
    {
        m_drmInfo = drmInfo;
        // Later calls reuse the existing instance: its preferences stay bound to the first
        // context, and ctx is only used to reload the id.
        if (s_singleton == null)
            s_singleton = new IMDevice(ctx);
        else
            s_singleton.reloadDeviceId(ctx);
        return s_singleton;
    }

    /**
     * Gets the IMDevice singleton class if it was setted (else it throws an
     * Error). Also Computes deviceId here if it was not yet computed
     *
     * @param ctx
     *            The application context
     * @return the singleton Device instance
     */
    public static IMDevice getOrError(Context ctx)
    {
        if (s_singleton == null)
            throw new Error("Strange, the DlyDevice singleton must be initialized before");

        // Reloads on every call, so each call rereads the stored id when IMMAPP_WITH_BDD is true.
        s_singleton.reloadDeviceId(ctx);
        return s_singleton;
    }

    /**
     * This field contains both values DEVICE_SMARTPHONES and DEVICE_TABLETTE
     * bellows.
     */
    public static int CURRENT_DEVICE_TYPE = 1; // 1 : DEVICE_TABLETTE, 2 :
    // DEVICE_SMARTPHONES

    /**
     * normal TABLETTE are of type DEVICE_TABLETTE value
     */
    public static final int DEVICE_TABLETTE = 1;

    /**
     * smartphones are of type DEVICE_SMARTPHONES value
     */
    public static final int DEVICE_SMARTPHONES = 2;

    /**
     * The Unique Device Id String
     */
    public static String DEVICE_ID;

    /**
     * Sets the DEVICE_ID field. All further computations of the device id and
     * signature will use this id and not the internal IMDevice device id value.
     *
     * @param id The device id String
     */
    public synchronized void setDeviceId(String id)
    {
        // DEVICE_ID is static, so every caller sees this value. getOrInit and getOrError reload
        // it, which overwrites it when IMMAPP_WITH_BDD is true and ctx is non-null.
        DEVICE_ID = id;
    }

    /**
     * @return The Unique Device Id String
     */
    public synchronized String getDeviceId()
    {
        return DEVICE_ID;
    }

    /**
     * @return The Device Signature String
     */
    @Override
    public String getDeviceSignature()
    {
        // A special key that differs from DRM_KEY_TO_BE_COMPUTED is returned as is, and the device
        // id is ignored. A signature is computed only when the two are equal.
        if (!m_drmInfo.getDRM_SPECIAL_KEY().equals(m_drmInfo.getDRM_KEY_TO_BE_COMPUTED()))
            return m_drmInfo.getDRM_SPECIAL_KEY();

        String returnedSignature = "";
        if (DEVICE_ID != null)
        {
            // calculating "cut" position from the id's hex digits
            int value = 0;
            for (int i = 0; i < DEVICE_ID.length(); i++)
            {
                char c = DEVICE_ID.charAt(i);
                int v = 0;
                try
                {
                    v = Integer.parseInt(String.valueOf(c), 16);
                }
                catch (Exception e)
                {
                    // A character that is not a hex digit counts as 15.
                    v = Integer.parseInt("F", 16);
                }
                value += v;
            }
            // Example: "A1Z" gives 10 + 1 + 15 = 26, and 26 % 3 = 2, so "A1" is appended and the
            // MD5 of "A1ZA1" is returned.
            int cut = value % DEVICE_ID.length();

            // "cut" part must become "suffix" !
            String suffix = DEVICE_ID.substring(0, cut);

            String signature = DEVICE_ID.concat(suffix);
            signature = md5(signature);
            if (signature != null)
                returnedSignature = signature;
        }

        return returnedSignature;
    }

    /**
     * @return The Device Manufacturer String
     */
    public String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    /**
     * @return The Device Model String
     */
    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * @param aDeviceId use this id and not the internal IMDevice device id
     *            value.
     * @return The Device Signature String
     */
    public static String getDeviceSignatureGivenDeviceId(String aDeviceId)
    {
        // Needs m_drmInfo, which only getOrInit sets.
        if (!m_drmInfo.getDRM_SPECIAL_KEY().equals(m_drmInfo.getDRM_KEY_TO_BE_COMPUTED()))
            return m_drmInfo.getDRM_SPECIAL_KEY();

        String returnedSignature = "";
        if (aDeviceId != null)
        {
            // calculating "cut" position from the id's digits
            int value = 0;
            for (int i = 0; i < aDeviceId.length(); i++)
            {
                char c = aDeviceId.charAt(i);
                int v = 0;
                // Unlike getDeviceSignature, only decimal digits keep their value and every letter
                // counts as 15. Example: "A1Z" gives 15 + 1 + 15 = 31, and 31 % 3 = 1, so "A" is
                // appended.
                v = Character.isDigit(c) ? Integer.parseInt(String.valueOf(c), 16) : Integer.parseInt("F", 16);
                value += v;
            }
            int cut = value % aDeviceId.length();

            // "cut" part must become "suffix" !
            String suffix = aDeviceId.substring(0, cut);

            String signature = aDeviceId.concat(suffix);

            // Lowercased before hashing, so "A1ZA" and "a1za" give the same signature here.
            signature = signature.toLowerCase(Locale.getDefault());

            signature = md5(signature);
            if (signature != null)
                returnedSignature = signature;
        }

        return returnedSignature;
    }

    static String _getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    static String _getDeviceModel()
    {
        return Build.MODEL;
    }

    static String hex(byte[] bytes)
    {
        StringBuilder s = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++)
            s.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).toUpperCase(Locale.getDefault()).substring(1, 3));
        return s.toString();
    }

    static Boolean isLandScapeView(Context c)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // A square display counts as portrait.
        if (metrics.heightPixels < metrics.widthPixels)
            // landscape
            return true;
        return false;
    }

    private static String md5(String s)
    {
        try
        {
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("MD5");
            // set digest object value ...
            digest.reset();
            // Hashes the CP1252 bytes, so the same id string always yields the same digest
            // whatever the platform default charset.
            digest.update(s.getBytes("CP1252"));
            // get digest array
            byte[] bytes = digest.digest();

            // Convert the byte array to hex string format...
            // ...using signed then unsigned conversion while bit-masking.
            StringBuilder hash = new StringBuilder();
            String hex = null;
            for (int i = 0; i < bytes.length; i++)
            {
                // Example: byte 0x05 becomes 0x105, giving "105" and then "05", so each of the 16
                // bytes adds exactly two characters.
                hex = Integer.toHexString((bytes[i] & 0xFF) | 0x100);
                hash.append(hex.substring(1));
            }
            // The result is 32 uppercase hex characters.
            return hash.toString().toUpperCase(Locale.getDefault());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(IMDevice.class.getName(), "md5", e);
            // The callers turn null into an empty signature.
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(IMDevice.class.getName(), "md5", e);
            return null;
        }
    }

    /**
     * @return Major version number of Android
     */
    public static int getVersionMajorNumber()
    {
        // Reads the part before the first dot. For "4.4.2" it returns 4.
        return Integer.valueOf(android.os.Build.VERSION.RELEASE.split("\\.")[0]);
    }

    /**
     * @return Minor version number of Android
     */
    public static int getVersionMinorNumber()
    {
        // Reads the part after the first dot, or 0 if there is none. For "4.4.2" it returns 4.
        String[] parts = android.os.Build.VERSION.RELEASE.split("\\.");
        return parts.length > 1 ? Integer.valueOf(parts[1]) : 0;
    }

    public static boolean checkVersion_1_0_3_orNewer()
    {
        return true;
    }

    /**
     * Opens the device preferences and loads the device id
     *
     */
    private IMDevice(Context ctx)
    {
        // Accessing the preferences
        m_prefManager = ctx.getSharedPreferences(
                assemble(MARBLES_4_AUTH[2], MARBLES_4_AUTH[7], MARBLES_4_AUTH[2]), Context.MODE_PRIVATE);
        reloadDeviceId(ctx);
    }

    static private final String[] MARBLES_4_AUTH =
            {
                    "564sdf786", "4gf54",
                    "vjuh54", "jjh6fdk65", "lp5g54dg", "4ggsg", "oih23id", "hg55sf", "ihdg53fg",
                    "dzf65464", "tbg4gz"
    };

    /**
     * Varargs builds a new array on each call. The trimming in assembleParts therefore never
     * alters MARBLES_4_AUTH, and repeated calls return the same string.
     */
    private String assemble(String... pieces)
    {
        return assembleParts(pieces);
    }

    /*
     * Builds a key by taking, from the second piece on, the last character of
     * odd-indexed pieces (prepended) and the first character of even-indexed
     * pieces (appended). Passes repeat with a fresh key until a piece runs out.
     */
    private String assembleParts(String pieces[])
    {
        // pieces[0] is never read, and an empty piece after it would fail on charAt.
        if (pieces.length < 2)
            throw new RuntimeException("...");

        String key = "";
        for (int i = 1; i < pieces.length; ++i)
        {
            String p = pieces[i];
            if (0 == (i % 2))
            {
                key = key + p.charAt(0);
                pieces[i] = p.substring(1);
            }
            else
            {
                key = p.charAt(p.length() - 1) + key;
                pieces[i] = p.substring(0, p.length() - 1);
            }
            if (pieces[i].equals(""))
                return key;
        }
        // Only the key of the last pass is returned. Example: {"x", "ab", "cd"} gives "bc" on the
        // first pass, then "a" when "ab" runs out.
        return assembleParts(pieces);
    }

    private synchronized void setDeviceId(Context ctx)
    {
        try
        {
            // A stored id wins so that the id stays stable across launches. The early return skips
            // uppercasing and saving.
            DEVICE_ID = loadDeviceId();
        }
        catch (UnsupportedEncodingException e1)
        {
            throw new RuntimeException("Failed loading : " + e1.getClass().getSimpleName());
        }

        if (DEVICE_ID != null)
            return;

        // try getting an unique device ID string
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            // Only this source sets CURRENT_DEVICE_TYPE to smartphone. Every other source leaves
            // it unchanged.
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null)
            {
                DEVICE_ID = tm.getDeviceId();
                CURRENT_DEVICE_TYPE = DEVICE_SMARTPHONES;
            }
        }

        if (DEVICE_ID == null)
        {
            // test if the device is pre-registred :)
            String specific_key = Build.BRAND + ".product_key";
            String product = Settings.System.getString(ctx.getContentResolver(), specific_key);
            if (product != null && !product.isEmpty())
                DEVICE_ID = product;
        }

        if (DEVICE_ID == null)
        {
            // try getting the wifi mac adress if available and used as device
            // ID
            WifiManager m_wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            @SuppressWarnings("deprecation")
            String macAdress = m_wifiManager.getConnectionInfo().getMacAddress();
            if (macAdress != null && !macAdress.equals("02:00:00:00:00:00"))
            {
                // Example: "AA:BB:CC:DD:EE:FF" becomes "AAdBBdCCdDDdEEdFF", which is uppercased
                // below.
                DEVICE_ID = macAdress.replaceAll("[:.]", "d");
            }
        }

        if (DEVICE_ID == null)
        {
            // this ID can be null on buggy targets
            DEVICE_ID = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
        }

        // if all tries failed
        if (DEVICE_ID == null)
        {
            // time based value, kept once saved
            DEVICE_ID = Long.toString(System.currentTimeMillis());
        }
        // Every saved id is uppercase.
        DEVICE_ID = DEVICE_ID.toUpperCase(Locale.getDefault());

        try
        {
            // Once saved, the next load takes the early return, so even the time-based id stays
            // fixed.
            saveDeviceId(DEVICE_ID);
        }
        catch (UnsupportedEncodingException e1)
        {
            throw new RuntimeException("Failed saving : " + e1.getClass().getSimpleName());
        }
    }

    private String loadDeviceId() throws UnsupportedEncodingException
    {
        String valueReaded = m_prefManager.getString(assemble(MARBLES_4_AUTH[0], MARBLES_4_AUTH[3], MARBLES_4_AUTH[5]),
                null);
        if (valueReaded != null)
            valueReaded = defuse(valueReaded, assemble(MARBLES_4_AUTH[1], MARBLES_4_AUTH[4], MARBLES_4_AUTH[2]));
        return valueReaded;
    }

    private void saveDeviceId(String encodedDeviceId) throws UnsupportedEncodingException
    {
        Editor ed = m_prefManager.edit();
        ed.putString(assemble(MARBLES_4_AUTH[0], MARBLES_4_AUTH[3], MARBLES_4_AUTH[5]),
                fuse(encodedDeviceId, assemble(MARBLES_4_AUTH[1], MARBLES_4_AUTH[4], MARBLES_4_AUTH[2])));
        ed.apply();
    }

    private String fuse(String value, String key) throws UnsupportedEncodingException
    {
        // encode64 followed by decode yields the UTF-8 bytes of value and of key.
        byte[] encrypted = xorWithKey(Base64.decode(encode64(value), Base64.DEFAULT),
                Base64.decode(encode64(key), Base64.DEFAULT));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    private String defuse(String value, String key) throws UnsupportedEncodingException
    {
        byte[] toDecrypt = Base64.decode(value, Base64.DEFAULT);
        // XOR undoes itself, so the key used by fuse recovers the original bytes.
        byte[] encrypted = xorWithKey(toDecrypt, Base64.decode(encode64(key), Base64.DEFAULT));
        return new String(encrypted, "UTF-8");
    }

    private String encode64(String value) throws UnsupportedEncodingException
    {
        return Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
    }

    private byte[] xorWithKey(byte[] value, byte[] key)
    {
        byte[] out = new byte[value.length];
        for (int i = 0; i < value.length; i++)
        {
            // The key repeats over the value and must not be empty. Example: {0x41, 0x42, 0x43}
            // with key {0x01, 0x02} gives {0x40, 0x40, 0x42}.
            out[i] = (byte) (value[i] ^ key[i % key.length]);
        }
        return out;
    }

    private void reloadDeviceId(Context ctx)
    {
        // This check runs before anything else, on every reload, including from getOrError.
        if (!m_drmInfo.getIsIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent())
            throw new Error(
                    "Strange, getOrInit() IMMAPP_WITH_BDD and DRM_SPECIAL_KEY are not coherent. Please review them in AppConfig.");

        // When false, DEVICE_ID is left as it was.
        if (!m_drmInfo.getIMMAPP_WITH_BDD())
            return;

        if (ctx != null)
            setDeviceId(ctx);

    }

    public static void toLowerCaseForDeviceId()
    {
        // DEVICE_ID must not be null here. The next reload puts back the stored uppercase id.
        DEVICE_ID = DEVICE_ID.toLowerCase(Locale.getDefault());
    }

}
