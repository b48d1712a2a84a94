/*
 * Contract for one WTP pyramid level: settable magnification and resolution, plus loading its tile
 * offsets from the image's tile table.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;

import java.io.IOException;

public interface WtpLevel extends FullVirtualImage {

    public void setMagnification(int mag);

    public void setResolution(double res);

    public int readTileOffsets(int tileIndex) throws IOException, MScopeException;

}
