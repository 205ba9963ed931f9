package com.obtalor.certification.utils;

import com.obtalor.certification.config.CertifiactionConfig;
import com.obtalor.certification.dialog.PreventAddictionDialogV2;

/**
 * 在UI线程显示防沉迷提示
 */
class GameTimeTipSimpleRunnable implements Runnable {
    private final int titletype;
    private final int bodymsg;
    private final int button;
    private final String playtime;

    GameTimeTipSimpleRunnable(int titletype, int bodymsg, int button, String playtime) {
        this.titletype = titletype;
        this.bodymsg = bodymsg;
        this.button = button;
        this.playtime = playtime;
    }

    @Override
    public void run() {
        PreventAddiction.mPreventAddictionDialog = new PreventAddictionDialogV2(CertifiactionConfig.getActivity(), titletype, bodymsg, button, playtime);
        PreventAddiction.mPreventAddictionDialog.show();
    }
}
