/*
 * Receives authorization screen outcomes: account JSON, a cancel, or an error with code, message
 * and detail.
 */
package app.account.model;

public interface UiAuthListener {

    void onSuccess(String accountJson);

    void onCancel();

    void onError(int errorCode, String errorMsg, String errorDetail);

}
