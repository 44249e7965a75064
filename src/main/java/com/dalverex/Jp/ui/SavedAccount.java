/*
 * A plain holder that SharedPreferencesUtils writes and reads as one JSON object per account; both
 * fields start null.
 */
package com.dalverex.Jp.ui;

/** A saved account: the number or account name, and its password ("" for phone-code accounts). */
public class SavedAccount {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
