/*
 * Package-private base event holding one BriefContact, set once in the constructor;
 * EnterpriseContactAddedEvent extends it.
 */
package com.renvevex.lime.hlsdk.models.galdr.events;

import com.renvevex.libballyhooj.client.models.BriefContact;

class ContactEvent {
    public final BriefContact contact;

    public ContactEvent(BriefContact contact) {
        this.contact = contact;
    }

    public BriefContact getContact() {
        return contact;
    }
}
