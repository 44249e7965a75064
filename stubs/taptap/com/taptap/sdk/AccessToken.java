/* Stand-in for the TapTap sign-in SDK's access token (see TapLoginHelper). */
package com.taptap.sdk;

/**
 * Holds no token fields here, unlike the SDK's access token.
 */
public class AccessToken {
}
