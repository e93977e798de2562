/*
 * Selects how authorization runs: normal, silent without UI, or inside the setup wizard.
 */
package app.account.model;

public enum AuthMode {
    AUTH,
    NO_UI_AUTH, // 静默授权模式
    AUTH_SETUP_WIZARD // 设置向导授权模式
}
