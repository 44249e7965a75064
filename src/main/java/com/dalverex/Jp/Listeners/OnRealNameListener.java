/*
 * The outcome of RealNameDialog: success on acceptance, fail on each refusal.
 */
package com.dalverex.Jp.Listeners;

public interface OnRealNameListener {
    void success();

    void fail();
}
