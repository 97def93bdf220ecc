package com.garbelix.sdk.ingamereporting.bean;

/**
 * The reported player and what they did: user id, character name, server, the complaint's text
 * and type, and an optional remark. Strings are never null (an unset one is empty).
 */
public class GPCRuleViolation {
    private final String userId;
    private final String nickname;
    private final int serverId;
    private final String content;
    private final String type;
    private String remark = "";

    public GPCRuleViolation(String userId, String nickname, int serverId, String content, String type) {
        this.userId = userId == null ? "" : userId;
        this.nickname = nickname == null ? "" : nickname;
        this.serverId = serverId;
        this.content = content == null ? "" : content;
        this.type = type == null ? "" : type;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getServerId() {
        return serverId;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }
}
