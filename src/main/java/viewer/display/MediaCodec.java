package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;

/**
 * Writes a media identifier into the protobuf message that carries it (save state, reports) and reads it back.
 */
public final class MediaCodec {

    private MediaCodec() {
    }

    /**
     * @return the message carrying the identifier as its string
     */
    public static GlobalMediaIdentifierMsg toMessage(MediaIdentifier identifier) {
        return GlobalMediaIdentifierMsg.newBuilder()
                .setIdentifier(identifier.asString())
                .build();
    }

    /**
     * @return the identifier of the message; {@link MediaIdentifier#EMPTY} when the message carries none
     */
    public static MediaIdentifier fromMessage(GlobalMediaIdentifierMsg message) {
        return MediaIdentifiers.parse(message.getIdentifier());
    }
}
