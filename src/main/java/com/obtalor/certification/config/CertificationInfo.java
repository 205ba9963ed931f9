/*
 * One shared record of the current user's real-name state, reached through the static Instance and
 * changed in place rather than replaced.
 */
package com.obtalor.certification.config;

/**
 * 当前用户的实名信息，由游戏在实名流程结束后填入，防沉迷计时按它判断
 */
public class CertificationInfo {
    public static CertificationInfo Instance = new CertificationInfo();

    public String username = ""; // 游客为空
    public boolean isCertification = false;
    public int userage = 0;
}
