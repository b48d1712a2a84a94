package com.quatetix.mscope.viewer.component.collaboration.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CollaborationModelTest {

    /** The collaboration state can arrive before any list of online users. */
    @Test
    void usersSyncedBeforeAnyUserListAreCounted() {
        CollaborationModel model = new CollaborationModel();
        model.syncUsers(Arrays.asList(new CollaborationUser("ann", "c1", true, false),
                new CollaborationUser("bob", "c1", true, false)));

        assertEquals(2, model.getUserCountValue());
    }
}
