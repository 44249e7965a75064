package com.dalverex.Jp.Listeners;

/** The game's floating-view listener; the SDK hands it through without calling it. */
public interface OnFloatLintener {
}
