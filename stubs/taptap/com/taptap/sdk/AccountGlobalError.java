/* Stand-in for the TapTap sign-in SDK's login error (see TapLoginHelper). */
package com.taptap.sdk;

public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
