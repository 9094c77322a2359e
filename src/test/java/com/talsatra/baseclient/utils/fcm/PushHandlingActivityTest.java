package com.talsatra.baseclient.utils.fcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talsatra.common.entities.PushObject;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A notification tap opens PushHandlingActivity with the push: pushes with something to show keep
 * it open, the others (and a start without a push) close it at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class PushHandlingActivityTest {

    private PushHandlingActivity start(PushObject push) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushHandlingActivity.class);
        if (push != null) {
            intent.putExtra("message", push);
        }
        return Robolectric.buildActivity(PushHandlingActivity.class, intent).create().get();
    }

    @Test
    public void ticketListUpdateKeepsTheActivityOpen() {
        assertFalse(start(new TicketListUpdatedPush()).isFinishing());
    }

    @Test
    public void removedTicketAndNoPushFinish() {
        assertTrue(start(new PushedTicket(PushObject.PushTypes.TICKET_REMOVED, 4)).isFinishing());
        assertTrue(start(null).isFinishing());
    }
}
