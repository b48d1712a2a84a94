package com.quatetix.mscope.viewer.component.savestate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.application.impl.SaveStateData;

import viewer.display.Triple;

class SaveStateSerializerTest {

    @Test
    void stateFileRoundTripAndRejectsOtherData() throws IOException {
        ApplicationState state = new SaveStateData(1, new byte[] {1, 2, 3}, 1, new byte[] {4, 5});
        byte[] file = SaveStateSerializer.serialize(state, new byte[] {9}, "Liver", "Two sections");

        Triple<String, String, ApplicationState> read = SaveStateSerializer.deserialize(file);
        assertEquals("Liver", read.first);
        assertEquals("Two sections", read.second);
        assertEquals(1, read.third.getApplicationVersion());
        assertArrayEquals(new byte[] {1, 2, 3}, read.third.getApplicationData());
        assertEquals(1, read.third.getMediaVersion());
        assertArrayEquals(new byte[] {4, 5}, read.third.getMediaData());

        assertThrows(IOException.class, () -> SaveStateSerializer.deserialize(new byte[0]));
        assertThrows(IOException.class, () -> SaveStateSerializer.deserialize(new byte[] {(byte) 0xff, 0x7f}));
    }
}
