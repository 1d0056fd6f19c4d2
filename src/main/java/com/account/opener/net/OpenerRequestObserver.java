/*
 * Callback interface for showing and dismissing request and error messages and for keeping a
 * request count adjusted by a multiple.
 */
package com.account.opener.net;

public interface OpenerRequestObserver {
    void ShowRequestMessage(String message);
    void ShowErrorMessage(String message);
    void removeRequest(int multiple);
    void addRequest(int multiple);
    void clearRequestNum();
    boolean isEmptyRequest();
    void dismissMessage();
}
