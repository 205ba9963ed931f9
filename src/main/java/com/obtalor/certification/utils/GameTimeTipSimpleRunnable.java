/*
 * A GameTimeTipRunnable whose dialog can always be closed with back or an outside tap.
 */
package com.obtalor.certification.utils;

/**
 * 在UI线程显示防沉迷提示，提示可以关掉
 */
class GameTimeTipSimpleRunnable extends GameTimeTipRunnable {

    GameTimeTipSimpleRunnable(int titletype, int bodymsg, int button, String playtime) {
        super(titletype, bodymsg, button, playtime, false);
    }
}
