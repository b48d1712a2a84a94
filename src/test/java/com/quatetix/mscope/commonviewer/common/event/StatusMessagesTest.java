package com.quatetix.mscope.commonviewer.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import viewer.display.ChangeListener3;

class StatusMessagesTest {

    @Test
    void postedMessagesKeepTheirKindAndAnEqualMessageIsNotPostedAgain() {
        StatusBarMessageService service = new StatusBarMessageService();
        final List<Message> seen = new ArrayList<Message>();
        service.addListener(new ChangeListener3<MessageBus>() {
            @Override
            public void onChange(MessageBus source) {
                seen.add(source.getMessage());
            }
        });
        try {
            EventBus bus = service;
            bus.warn("audit", "no entry");
            assertEquals(new Message(Message.Type.WARNING, "audit", "no entry"), service.getMessage());
            bus.success("annotations", "saved");
            assertEquals(Message.Type.INFORMATION, service.getMessage().getType());
            bus.error("savestate", "failed");
            Message error = service.getMessage();
            assertEquals(Message.Type.ERROR, error.getType());
            assertEquals("savestate", error.getSource());
            assertEquals("failed", error.getText());

            long generation = service.post(new Message(Message.Type.ERROR, "savestate", "failed"));
            assertEquals(3, seen.size(), "an equal message is not posted twice");
            assertNotEquals(generation, service.postStickyInformation("savestate", "failed"));
            assertEquals(4, seen.size());
        } finally {
            service.destroy();
        }
    }
}
