/*
 * Extends ContactEvent with an int enterprise id next to the contact; both values are fixed in the
 * constructor.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import com.renvevex.libballyhooj.client.models.BriefContact;

public class EnterpriseContactAddedEvent extends ContactEvent {
    public final int enterpriseId;

    public EnterpriseContactAddedEvent(int enterpriseId, BriefContact contact) {
        super(contact);
        this.enterpriseId = enterpriseId;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }
}
