package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;

import org.junit.jupiter.api.Test;

class MediaCodecTest {

    @Test
    void identifiersSurviveTheMessageAndEmptyStaysTheSharedInstance() throws Exception {
        MediaIdentifier id = new MediaIdentifier("media/4711?set=12");
        GlobalMediaIdentifierMsg message = MediaCodec.toMessage(id);
        assertEquals("media/4711?set=12", message.getIdentifier());
        assertEquals(id, MediaCodec.fromMessage(GlobalMediaIdentifierMsg.parseFrom(message.toByteArray())));

        assertSame(MediaIdentifier.EMPTY, MediaCodec.fromMessage(MediaCodec.toMessage(MediaIdentifier.EMPTY)));
        assertSame(MediaIdentifier.EMPTY, MediaCodec.fromMessage(GlobalMediaIdentifierMsg.getDefaultInstance()));
        assertSame(MediaIdentifier.EMPTY, MediaIdentifiers.parse("  "));
        assertEquals(new MediaIdentifier("abc"), MediaIdentifiers.parse(" abc "));
    }
}
