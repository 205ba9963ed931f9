/*
 * Snapshot of role and payment fields copied from adapter.getNorvofenInfo() when constructed;
 * later changes to the info are not seen. Missing keys become empty strings.
 */
package com.norvofen.union.platform;

import java.util.Map;

/**
 * 渠道所需的角色与支付信息，取自 setCommon / pay 传入的信息
 */
public class SdkInfo {

    public int MoneyAmount_Int;
    public String Balance;
    public String RoleVipLevel;
    public String RoleLevel;
    public String RolePartyName;
    public String RoleName;
    public String RoleId;
    public String ServerId;

    public SdkInfo(NorvofenAdapter adapter) {
        Map<String, String> info = adapter.getNorvofenInfo();
        try {
            // Spaces are trimmed, so " 600 " gives 600. An absent key parses "0", and a value like
            // "6.00" throws and falls back to 0.
            MoneyAmount_Int = Integer.parseInt(info.getOrDefault("MoneyAmount", "0").trim()); // 单位：分
        } catch (NumberFormatException e) {
            MoneyAmount_Int = 0;
        }
        Balance = info.getOrDefault("RoleBalance", "");
        RoleVipLevel = info.getOrDefault("RoleVipLevel", "");
        RoleLevel = info.getOrDefault("RoleLevel", "");
        RolePartyName = info.getOrDefault("RolePartyName", "");
        RoleName = info.getOrDefault("RoleName", "");
        RoleId = info.getOrDefault("RoleId", "");
        // ServerId is filled from LtInstantId.
        ServerId = info.getOrDefault("LtInstantId", "");
    }
}
