/*
 * Receives authorization results as raw JSON, a finished AccessToken, or an integer error code.
 */
package app.account.model;

/**
 * 授权结果接口<br/>
 * 外部接口(账号)
 */
public interface AuthResultCallback {
    void onJsonResult(String jsonResult);

    void onTokenReceived(AccessToken token);

    void onError(int errorCode);
}
