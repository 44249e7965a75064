/*
 * Passed in by the game and called once a login completes.
 */
package com.dalverex.Jp.Listeners;

/** The game's login callback: the server's user id and its signature of it. */
public interface OnLoginListener {
    void onLoginSuccessful(String uid, String sign);
}
