/*
 * Form-encodes a string as UTF-8 for use in URLs, mapping null to an empty string.
 */
package account.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtils {
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        String str = "";
        try {
            // Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c".
            str = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
