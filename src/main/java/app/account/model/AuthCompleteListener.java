/*
 * Receives the outcome of the setup wizard flow: success or cancel.
 */
package app.account.model;

public interface AuthCompleteListener {
    public void onSuccess();

    public void onCancel();
}
