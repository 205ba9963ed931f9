/*
 * Shows an anti-addiction notice when run, usually posted to the UI thread. It builds a
 * PreventAddictionDialogV2 from the stored codes and keeps it in
 * PreventAddiction.mPreventAddictionDialog, so other code can reach the dialog that is currently
 * shown.
 */
package com.obtalor.certification.utils;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.dialog.PreventAddictionDialogV2;

/**
 * 在UI线程显示防沉迷提示；isExitGame 时提示不能被关掉，只能按按钮
 */
class GameTimeTipRunnable implements Runnable {
    private final int titletype;
    private final int bodymsg;
    private final int button;
    private final String playtime;
    private final boolean isExitGame;

    GameTimeTipRunnable(int titletype, int bodymsg, int button, String playtime, boolean isExitGame) {
        this.titletype = titletype;
        this.bodymsg = bodymsg;
        this.button = button;
        this.playtime = playtime;
        this.isExitGame = isExitGame;
    }

    @Override
    public void run() {
        // Each run replaces the stored dialog reference with the new dialog. Any earlier dialog is
        // not dismissed here.
        PreventAddiction.mPreventAddictionDialog = new PreventAddictionDialogV2(CertifiactionConfig.getActivity(), titletype, bodymsg, button, playtime);
        // With isExitGame set, back and outside taps are ignored, so the user has to press the
        // dialog's button.
        PreventAddiction.mPreventAddictionDialog.setCancelable(!isExitGame);
        PreventAddiction.mPreventAddictionDialog.show();
    }
}
