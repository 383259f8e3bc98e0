package app.util.crypto;

import java.util.Base64;

/**
 * Base64 with the flag values of android.util.Base64, for MiscUtils below API 8 (where
 * android.util.Base64 is missing). A thin layer over java.util.Base64. Flag 0 (DEFAULT) gives
 * padded output in lines of 76 characters, each ended by "\n", like android.util.Base64.DEFAULT.
 */
public class Base64Compat {
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    public static String encodeToString(byte[] input, int flags) {
        Base64.Encoder encoder = (flags & URL_SAFE) != 0 ? Base64.getUrlEncoder() : Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        String text = encoder.encodeToString(input);
        if ((flags & NO_WRAP) != 0 || text.length() == 0) {
            return text;
        }
        String newline = (flags & CRLF) != 0 ? "\r\n" : "\n";
        StringBuilder out = new StringBuilder(text.length() + text.length() / 76 * 2 + 2);
        for (int i = 0; i < text.length(); i += 76) {
            out.append(text, i, Math.min(i + 76, text.length())).append(newline);
        }
        return out.toString();
    }

    public static byte[] decode(String str, int flags) {
        String text = str.replaceAll("\\s", "");
        if ((flags & URL_SAFE) != 0) {
            return Base64.getUrlDecoder().decode(text);
        }
        return Base64.getDecoder().decode(text);
    }
}
