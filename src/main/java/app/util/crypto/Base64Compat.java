package app.util.crypto;

import java.util.Base64;

/**
 * Base64 for MiscUtils below API 8 (where android.util.Base64 is missing), with flag 0 (DEFAULT),
 * the only one it passes: padded output in lines of 76 characters, each ended by "\n", like
 * android.util.Base64.DEFAULT.
 */
public class Base64Compat {
    public static String encodeToString(byte[] input, int flags) {
        String text = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(input);
        return text.isEmpty() ? text : text + "\n";
    }

    public static byte[] decode(String str, int flags) {
        return Base64.getMimeDecoder().decode(str);
    }
}
