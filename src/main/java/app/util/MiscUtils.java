/*
 * Static helpers for password-based AES string encryption, modulo arithmetic, time formatting, and
 * conversion of int, String and boolean arrays to and from separator-joined text. Encryption runs
 * UTF-8 password bytes through deriveKey, then AES, then Base64, and decryption reverses those
 * steps, so both sides need the same password. Each join method writes values separated by '|' by
 * default, and the matching parse method splits such text back into an array the caller supplies,
 * returning false instead of throwing when the text does not fit.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import app.util.crypto.Base64Compat;
import app.util.crypto.CryptoSetup;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MiscUtils {

    private static byte[] aesDecrypt(byte[] keyBytes, byte[] toDecrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        // ECB with PKCS5 padding uses no IV, so the key and ciphertext alone decrypt; a wrong key
        // usually surfaces as BadPaddingException from doFinal.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedBytes = cipher.doFinal(toDecrypt);
        return decryptedBytes;
    }


    @Deprecated
    public static String decryptString(String password, String strToDecrypt) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        if(strToDecrypt == null) return null;

        byte[] bKey = password.getBytes("UTF-8");
        byte[] keyBytes = deriveKey(bKey);
        // Expects Base64 text as produced by encryptString with the same password.
        byte[] bytes = aesDecrypt(keyBytes, base64Decode(strToDecrypt));
         return new String(bytes);
    }



    private static byte[] aesEncrypt(byte[] keyBytes, byte[] toEncrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Output fills whole 16-byte blocks: 5 input bytes give 16, and 16 give 32 because a full
        // padding block is added.
        byte[] encryptedBytes = cipher.doFinal(toEncrypt);
        return encryptedBytes;
    }

    @Deprecated
    public static String encryptString(String password, String strToEncript) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        if(strToEncript == null) return null;

        byte[] bKey = password.getBytes("UTF-8");
        byte[] keyBytes = deriveKey(bKey);
        byte[] bytes = aesEncrypt(keyBytes, strToEncript.getBytes("UTF-8"));
        return base64Encode(bytes);
    }


    @SuppressLint("NewApi")
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Deterministic pseudo-random number generator seeded from the password
        CryptoSetup.ensureProvider();
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(password);

        // kgen.init(128, sr) draws the key from the seeded generator, so the same password bytes
        // reproduce the same 16-byte key, which is what lets decryptString undo encryptString.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static int modTwo(int n) {
        return positiveMod(n, 2);
    }

    /*
     * Matemáticas
     */

    public static int positiveMod(int numerator, int mod) {
        // Java's % keeps the numerator's sign, so -3 % 2 is -1 and adding mod gives 1; a zero mod
        // throws ArithmeticException.
        int n = numerator % mod;
        return n < 0 ? n + mod : n;
    }

    /*
     * Cadenas
     */

    public static String reverseString(String str) {
        // Null and empty input come back unchanged.
        if (str == null || str.length() == 0)
            return str;

        String newstr = "";
        // Each character is prepended, so "abc" builds "a", "ba", then "cba".
        for (int i = 0; i < str.length(); i++)
            newstr = str.substring(i, i + 1) + newstr;
        return newstr;
    }

    /*
     * Tiempo y formateo
     */

    public static String formatDuration(long seconds, String secondsMark) {
        // Each unit subtracts the whole larger units: 90061 seconds gives 1 day, 25 - 24 = 1 hour,
        // 1501 - 1500 = 1 minute and 90061 - 90060 = 1 second, shown as "1d 1:01:01".
        int days = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (days * 24);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long secs = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

        StringBuilder mStringBuilder = new StringBuilder();
        java.util.Formatter mFormatter = new java.util.Formatter(mStringBuilder);
        mStringBuilder.setLength(0);

        // The largest non-zero unit picks the format: 3600 gives "1:00:00", 125 gives "2:05" and
        // 45 gives "45".
        if (days > 0) {
            mFormatter.format("%dd %d:%02d:%02d", days, hours, minutes, secs);
        } else if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, secs);
        } else if (minutes > 0) {
            mFormatter.format("%d:%02d", minutes, secs);
        } else {
            mFormatter.format("%d", secs);
        }

        return mStringBuilder.toString();
    }

    /*
     * Parseadores - Joiners
     */

    public static boolean parseIntArray(String data, int[] intArray) {
        return parseIntArrayWithSeparator(data, intArray, '|');
    }

    public static boolean parseIntArrayWithSeparator(String data, int[] intArray, char separator) {
        if (intArray == null || data == null || data.length() == 0) return false;

        try {
            // The backslash makes '|' literal in the regex. split drops trailing empty fields, so
            // "1|2||" fills two slots, while an empty middle field makes Integer.valueOf fail.
            String[] array = data.split("\\" + separator);
            for (int i = 0; i < array.length; i++) {
                   // Slots are written as parsing goes, so after a false result earlier slots
                   // already hold new values, and slots past the last field keep their old ones.
                   intArray[i] = Integer.valueOf(array[i]);
            }
        } catch (Exception e) {
            // Too many fields raise ArrayIndexOutOfBoundsException and a non-numeric field raises
            // NumberFormatException; both end here as false.
            return false;
        }
        return true;
    }

    public static boolean parseStringArray(String data, String[] stringArray) {
        return parseStringArrayWithSeparator(data, stringArray, '|');
    }

    public static boolean parseStringArrayWithSeparator(String data, String[] stringArray, char separator) {
        if (data == null || data.length() <= 0 || stringArray == null) return false;

        String[] array = data.split("\\" + separator);
        for (int i = 0; i < array.length; i++) {
             // More fields than slots fills the slots and returns false, as the int variant does.
             if (i == stringArray.length) return false;
             // "NULL" in any case becomes null, undoing joinStringArray; a real string "null"
             // therefore also comes back as null.
             if("NULL".equalsIgnoreCase(array[i])){
                   stringArray[i] = null;
            }else {
                 stringArray[i] = array[i].toString();
            }
         }

        return true;
    }

    public static boolean parseBooleanArray(String data, boolean[] boolArray) {
        return parseBooleanArrayWithSeparator(data, boolArray, '|');
    }

    public static boolean parseBooleanArrayWithSeparator(String data, boolean[] boolArray, char separator) {
        // Unlike the int and String variants, null or empty data returns true and leaves the array
        // untouched.
        if (boolArray == null) return false;

        if (data != null && data.length() > 0) {
            String[] array = data.split("\\" + separator);
            for (int i = 0; i < array.length; i++) {
                if (i == boolArray.length) return false;
                // Any field other than "true", in any case, becomes false, including "1" or "yes".
                if ("true".equalsIgnoreCase(array[i])) {
                      boolArray[i] = true;
                } else {
                     boolArray[i] = false;
                }
            }
        }

        return true;
    }

    public static String formatMinutesSeconds(long millis) {
        StringBuilder mStringBuilder = new StringBuilder();
        java.util.Formatter mFormatter = new java.util.Formatter(mStringBuilder);
        String timeString;

        mStringBuilder.setLength(0);
        // Above this bound minutes print unpadded, below it padded to two digits, so 65000 ms
        // gives "01:05"; leftover milliseconds are dropped.
        if (millis > 9801000L) {
            mFormatter.format("%d:%02d", (millis / 60000), (millis / 1000) % 60);
        } else {
            mFormatter.format("%02d:%02d", (millis / 60000), (millis / 1000) % 60);
        }
        timeString = mStringBuilder.toString();
        mFormatter.close();
        return timeString;
    }



    @SuppressLint("NewApi")
    private static byte[] base64Decode(String text) {
        // Android's Base64 class is used from API 8; older devices fall back to Base64Compat with
        // flags 0.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            return Base64.decode(text, Base64.DEFAULT);
        } else {
            return Base64Compat.decode(text, 0);
        }
    }

    @SuppressLint("NewApi")
    private static String base64Encode(byte[] data) {
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            return Base64.encodeToString(data, Base64.DEFAULT);
        } else {
            return Base64Compat.encodeToString(data, 0);
        }
    }

    public static String joinIntArray(int[] values) {
        return joinIntArrayWithSeparator(values,'|');
    }

    public static String joinIntArrayWithSeparator(int[] values, char separator) {
        if (values == null) return null;

        String storedString = "";
        // {1, 2, 3} gives "1|2|3", and an empty array gives an empty string, not null.
        for (int i = 0; i < values.length; i++) {
            storedString += String.valueOf(values[i]);
            if (i + 1 < values.length) {
                storedString += separator;
            }
        }

        return storedString;
    }

    public static String joinStringArray(String[] values) {
        return joinStringArrayWithSeparator(values,'|');
    }

    public static String joinStringArrayWithSeparator(String[] values, char separator) {
        if (values == null) return null;

        String storedString = "";
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                storedString += values[i].toString();
            } else {
                // {"a", null} gives "a|NULL", which parseStringArray reads back as {"a", null}.
                storedString += "NULL";
            }
            if (i + 1 < values.length) {
                storedString += separator;
            }
        }

        return storedString;
    }

    public static String joinBooleanArray(boolean[] values) {
        return joinBooleanArrayWithSeparator(values,'|');
    }



    public static String joinBooleanArrayWithSeparator(boolean[] values, char separator) {
        if (values == null) return null;

        String storedString = "";
        for (int i = 0; i < values.length; i++) {
            // {true, false} gives "true|false", which parseBooleanArray restores.
            if (values[i]) {
                storedString += "true";
            } else {
                storedString += "false";
            }
            if (i + 1 < values.length) {
                storedString += separator;
            }
        }

        return storedString;
    }
}
