/*
 * Assembles the auth page URL from three parts: a base read once from the manifest meta-data, a
 * page path picked by the web action code, and the request values as encoded query parameters.
 * initialize must run before buildUrl, or the URL has no base and starts with '/'. buildUrl ends
 * each appended parameter with '&' and then cuts the last character. The int and long values
 * always produce text, so those parameters are always present and the cut always removes a
 * trailing '&'.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import account.util.ManifestUtils;
import account.util.UrlUtils;
import app.account.model.SdkInitializer;

/**
 * Builds the URL AuthWebActivity loads: the base URL from the manifest meta-data AUTH_BASE_URL,
 * the page for the web action and the request's values as query parameters.
 */
public final class AuthUrlBuilder {
    private static String baseUrl;

    /**
     * Called once from SdkInitializer.init.
     */
    public static void initialize(Context context) {
        baseUrl = ManifestUtils.readMetaData(context, "AUTH_BASE_URL");
        if (TextUtils.isEmpty(baseUrl)) {
            Logger.error(AuthUrlBuilder.class.getSimpleName(), "no auth base url for sdk");
        }
    }

    /**
     * A null redirectUri falls back to the one from the manifest. Empty values are left out.
     */
    public static String buildUrl(int webAction, int bindType, String authType, String token, String username,
                                  int accountType, long thirdLoginMask, int titleHeight, String titleColor,
                                  String redirectUri, String appId) {
        String page;
        // Codes 1, 3, 4 and 5 have their own pages; 0, 2 and any other code get the login page.
        switch (webAction) {
            case 1:
                page = "register";
                break;
            case 3:
                page = "activate";
                break;
            case 4:
                page = "bind";
                break;
            case 5:
                page = "oauth/code";
                break;
            default:
                page = "login";
                break;
        }
        if (TextUtils.isEmpty(redirectUri)) {
            redirectUri = SdkInitializer.redirectUri;
        }
        // With base B and action 4, the builder starts as "B/bind?"; a null base leaves just
        // "/bind?".
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl).append('/').append(page).append('?');
        appendParam(url, "appId", appId);
        appendParam(url, "authType", authType);
        appendParam(url, "bindType", String.valueOf(bindType));
        appendParam(url, "token", token);
        appendParam(url, "username", username);
        appendParam(url, "accountType", String.valueOf(accountType));
        appendParam(url, "showWhichThirdLogin", String.valueOf(thirdLoginMask));
        appendParam(url, "titleHeight", String.valueOf(titleHeight));
        appendParam(url, "titleColor", titleColor);
        appendParam(url, "redirectUri", redirectUri);
        // Drops the final '&', so "...&titleHeight=48&" becomes "...&titleHeight=48".
        url.setLength(url.length() - 1);
        return url.toString();
    }

    /**
     * A null or empty value adds no key at all, so a missing token or username leaves no "token="
     * in the URL.
     */
    private static void appendParam(StringBuilder url, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.append(name).append('=').append(UrlUtils.urlEncode(value)).append('&');
        }
    }
}
