/*
 * Models a rollover call identified by an enterprise ID and a group ID. It forwards its clicked
 * flag to HLAbstractCall and always reports Type.ROLLOVER, and it exposes both IDs as public final
 * fields and through getters.
 */
package com.renvevex.lime.hlsdk.client.model;

import org.jetbrains.annotations.NotNull;

public final class HLRollOverCall extends HLAbstractCall {
    public final int enterpriseId;
    public final int groupId;

    public HLRollOverCall(int enterpriseId, int groupId, boolean clicked) {
        super(clicked);
        this.enterpriseId = enterpriseId;
        this.groupId = groupId;
    }

    @NotNull
    @Override
    public Type getCallType() {
        return Type.ROLLOVER;
    }

    public final int getEnterpriseId() {
        return enterpriseId;
    }

    public final int getGroupId() {
        return groupId;
    }
}
