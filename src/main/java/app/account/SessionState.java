package app.account;

/**
 * Life cycle of an AccountSession. isClosed() treats CLOSED_LOGIN_FAILED and everything after it
 * as closed, so the closed states must stay last.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED, // 缓存中有可用token
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
