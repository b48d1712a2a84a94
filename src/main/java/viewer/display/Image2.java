/*
 * Immutable image record combining a name, uuid, creation date text, device, pixel layout, view
 * and scan settings, created only through the nested builder. The SCN image handler sets the name
 * and uuid from attributes and fills the rest as child elements are parsed. Build then requires
 * all seven values, so an image element missing any of them fails rather than yielding a partial
 * image.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.DeviceInfo;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Image;
import viewer.display.PixelInfo;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ScanSettings;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ViewInfo;

class Image2 implements Image {


    private final String name;
    /**
     * The creation date is kept as the raw element text; no date parsing is done here.
     */
    private final String creationDate;
    private final String uuid;
    private final DeviceInfo device;
    private final PixelInfo pixels;
    private final ViewInfo view;
    private final ScanSettings scanSettings;

    /**
     * The parameter order is name, uuid, creationDate, which differs from the field order; the
     * single call in build passes the values in this parameter order.
     */
    private Image2(String name, String uuid, String creationDate, DeviceInfo device, PixelInfo pixels, ViewInfo view, ScanSettings scanSettings) {
        this.name = name;
        this.creationDate = creationDate;
        this.uuid = uuid;
        this.device = device;
        this.pixels = pixels;
        this.view = view;
        this.scanSettings = scanSettings;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCreationDate() {
        return creationDate;
    }

	@Override
    public DeviceInfo getDevice() {
        return device;
    }

	@Override
    public PixelInfo getPixels() {
        return pixels;
    }

	@Override
    public ViewInfo getView() {
        return view;
    }

    @Override
    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    /**
     * Every field starts null and each setter overwrites the previous value, so setting a value
     * twice keeps the last one.
     */
    static class ImageBuilder implements Builder<Image> {

        private String name = null;
        private String uuid = null;
        private String creationDate = null;
        private DeviceInfo device = null;
        private PixelInfo pixels = null;
        private ViewInfo view = null;
        private ScanSettings scanSettings = null;

        public ImageBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ImageBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public ImageBuilder setCreationDate(String creationDate) {
            this.creationDate = creationDate;
            return this;
        }

        public ImageBuilder setDevice(DeviceInfo device) {
            this.device = device;
            return this;
        }

        public ImageBuilder setPixels(PixelInfo pixels) {
            this.pixels = pixels;
            return this;
        }

        public ImageBuilder setView(ViewInfo view) {
            this.view = view;
            return this;
        }

        public ImageBuilder setScanSettings(ScanSettings scanSettings) {
            this.scanSettings = scanSettings;
            return this;
        }

        @Override
        public Image build() {
            // Checks run in a fixed order and stop at the first null, so an image missing both its
            // uuid and its device reports only the uuid.
            if (null == name) {
                throw new IncompleteDataException("Missing name value");
            }
            if (null == uuid) {
                throw new IncompleteDataException("Missing uuid value");
            }
            if (null == creationDate) {
                throw new IncompleteDataException("Missing creation date value");
            }
            if (null == device) {
                throw new IncompleteDataException("Missing device");
            }
            if (null == pixels) {
                throw new IncompleteDataException("Missing pixels");
            }
            if (null == view) {
                throw new IncompleteDataException("Missing view");
            }
            if (null == scanSettings) {
                throw new IncompleteDataException("Missing scan settings");
            }
            // The built image keeps the passed device, pixels, view and scan settings objects
            // themselves, not copies.
            return new Image2(name, uuid, creationDate, device, pixels, view, scanSettings);
        }
    }
}
