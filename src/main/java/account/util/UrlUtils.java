package account.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtils {
    public static String urlEncode(String paramString) {
        if (paramString == null) {
            return "";
        }
        String str = "";
        try {
            str = URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
