/*
 * Turns requested image positions into JPIP requests and sends them through a session it builds
 * and starts in its constructor. createRequest scales and tile-aligns the requested rectangle
 * against the first physical image, then shifts its origin by the tile size times the viewport
 * size. submit passes only non-empty requests to the session's dispatcher, and stop ends the
 * session.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.emapiclient.jpip.JpipClient;
import com.quatetix.mscope.emapiclient.jpip.JpipRequest;

public class JpipRequestManager {

    private final JpipDispatcher dispatcher;

    private final JpipSession session;

    private final JpipChannel channel;

    private final Bounds viewport;

    private long requestCount = 0L;

    /**
     * The channel is registered as a session listener and the session is handed to its manager
     * before start is called last.
     */
    public JpipRequestManager(ServerUrl requestHandler,
        JpipClient jpipClient, Bounds viewport, ProtocolSettings executor) {
        this.viewport = viewport;

        JpipSessionManager sessionManager = new JpipSessionManager(executor);

        this.channel = new JpipChannel(jpipClient);
        this.session = new JpipSession(sessionManager, requestHandler, jpipClient);
        this.session.addListener(this.channel);
        sessionManager.setSession(this.session);

        this.dispatcher = this.session.getDispatcher();

        this.session.start();
    }

    public JpipRequest createRequest(RequestedImagePosition position) {
        // The loop returns on its first iteration, so only the first image is used; an empty image
        // list falls through to the exception.
        for (PhysicalImage3 component : position.getLayout().getImages()) {
            ImageSize tileSize = component.getTile().getTileSize();

            // Divides by the component scale, so with scale 4 the rectangle is scaled by 0.25
            // before tile alignment.
            MediaScale scale = position.getRequestedRect().scaled(
                1d / ((double) component.getScale()));
            scale = scale.alignedTo(tileSize);

            // The origin is offset by tile size times viewport size and floored: x 100.0, tile
            // width 256 and viewport width 2 give floor(100 + 512) = 612.
            int txPixel = (int) Math.floor(scale.getX()
                + (tileSize.getWidth() * viewport.getWidth()));
            int tyPixel = (int) Math.floor(scale.getY()
                + (tileSize.getHeight() * viewport.getHeight()));

            scale = new MediaScale(new MediaOrigin(txPixel, tyPixel), scale.getSize());

            // Pre-increment, so request ids are "1", "2" and onward per manager.
            return new JpipRequest(position, String.valueOf(++requestCount), scale, component.getTile());
        }

        throw new IllegalArgumentException("JPIP only works for single-segment JPEG2000 images");
    }

    public void submit(JpipRequest request) {
        // skip requests with an empty region
        if (request.getRequestedRect().getSize().getPixelCount() > 0L) {
            dispatcher.dispatch(request);
        }
    }

    public void stop() {
        session.stop();
    }

    public JpipChannel getChannel() {
        return channel;
    }

}
