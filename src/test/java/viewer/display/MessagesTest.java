package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void textsAreFilledInAndMissingKeysFallBack() {
        Messages.loadBundles("en", new String[] {"applicationResources", "applicationConfiguration"});

        assertEquals("The viewer state could not be saved to a.msv: disk full",
            Messages.get("viewer.savestate.file.save.failure", "a.msv", "disk full"));
        // a text read without arguments stays as it is, placeholders included
        assertEquals("Hand control over to {0}?", Messages.get("collaboration.dialog.text.give.master"));
        // the second bundle is searched when the first lacks the key
        assertEquals("images/collaboration/pointer.png", Messages.get("config.img.collaboration.pointer"));

        assertEquals("", Messages.get("no.such.key", "x"));
        assertEquals("a; b", Messages.getMessageWithDefault("no.such.key", "a; b", "- a\n- b"));
        assertEquals("Please finish the following before closing the viewer:\n- a",
            Messages.getMessageWithDefault("viewer.shutdownblock", "a", "- a"));
        assertEquals("The snapshot was saved to /t.jpg.",
            Messages.getFormatter().format("viewer.export.snapshot.file.finished", "/t.jpg"));
    }
}
