/*
 * SAX handlers that turn a scn XML document into a Scene object tree. Each handler owns a builder
 * for its element. Plain children are read from their attributes at once, while nested elements
 * get a child handler attached through the shared ParseListener, and that handler's callback
 * writes the finished child value into the parent's builder. The chain runs from scn to collection
 * to image, and from image to pixels or scanSettings. Each buildValue calls its builder's build(),
 * so a required value that never arrived surfaces as an IncompleteDataException.
 */
package viewer.display;

import com.quatetix.mscope.common.Callback;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ImageCollection;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Pixels;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Image;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ScanSettings;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Scene;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Root handler for the scn element. It gathers only the scene uuid and its collection, and because
 * setCollection overwrites, the last collection to deliver its value is the one kept.
 */
class SceneHandler2 extends ElementHandler {
    private final CollectionInfo.CollectionInfoBuilder collectionBuilder = new CollectionInfo.CollectionInfoBuilder();

    SceneHandler2(Attributes atts, Callback<Scene> handler, ParseListener listener) {
        super("scn", handler, listener);

        // The uuid comes from the scn start tag itself; if the attribute is absent, getValue
        // returns null and build() rejects it later.
        collectionBuilder.setUuid(atts.getValue("uuid"));
    }

    @Override
    public void startElement(String uri, String localName, String element, Attributes atts) throws SAXException {
        // Any other element name reaching this handler is ignored.
        if ("collection".equals(element)) {
            listener.attach(new CollectionHandler(atts, new Callback<ImageCollection>() {
                @Override
                public void onValue(ImageCollection collection) {
                    collectionBuilder.setCollection(collection);
                }
            }, listener));
        }
    }

    /**
     * Throws IncompleteDataException if no collection has been delivered by the time this is
     * called.
     */
    protected Scene getCollection() {
        return collectionBuilder.build();
    }

    @Override
    protected Object buildValue() {
        return getCollection();
    }

    static class ScanSettingsHandler extends ElementHandler {
        private final ScanSettingsImpl.ScanSettingsBuilder settingsBuilder = new ScanSettingsImpl.ScanSettingsBuilder();

        ScanSettingsHandler(Callback<ScanSettings> handler, ParseListener listener) {
            super("scanSettings", handler, listener);
        }

        @Override
        public void startElement(String uri, String localName, String element, Attributes atts) throws SAXException {
            // Objective, aperture and illumination source each come from a child element's text,
            // so each one gets its own handler whose callback fills the shared settingsBuilder.
            if ("objective".equals(element)) {
                listener.attach(new StringElementHandler("objective", new Callback<String>() {
                    @Override
                    public void onValue(String value) {
                        settingsBuilder.setObjective(value);
                    }
                }, listener));
            } else if ("numericalAperture".equals(element)) {
                listener.attach(new DoubleElementHandler("numericalAperture", new Callback<Double>() {
                    @Override
                    public void onValue(Double value) {
                        settingsBuilder.setNumericalAperture(value);
                    }
                }, listener));
            } else if ("illuminationSource".equals(element)) {
                listener.attach(new StringElementHandler("illuminationSource", new Callback<String>() {
                    @Override
                    public void onValue(String value) {

                        // Any value other than the exact lowercase string "fluorescence",
                        // including null or a differently cased one, becomes BRIGHTFIELD.
                        settingsBuilder.setIlluminationSource("fluorescence".equals(value) ?
                                ScanSettings.IlluminationSource.FLUORESCENCE :
                                ScanSettings.IlluminationSource.BRIGHTFIELD);
                    }
                }, listener));
            } else if ("channel".equals(element)) {

                // Channels are read wholly from attributes, so no child handler is attached; the
                // counterstain attribute feeds setEnabled and spacingZ feeds setOrder.
                LeicaChannel.ChannelBuilder channelBuilder = new LeicaChannel.ChannelBuilder()
                        .setIndex(AttributeParser.readInteger("index", atts))
                        .setName(atts.getValue("name"))
                        .setEnabled(AttributeParser.readBoolean("counterstain", atts))
                        .setOrder(AttributeParser.readInteger("spacingZ", atts));

                String rgb = atts.getValue("rgb");
                if (!TextUtils.isEmpty(rgb)) {
                    try {
                        // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so
                        // "#FF8000" and "0xFF8000" both give 0xFF8000.
                        int rgbInt = Integer.decode(rgb);
                        // The mask keeps the low 24 bits: "-1" decodes to -1 and is stored as
                        // 0xFFFFFF.
                        channelBuilder.setRgb(rgbInt & 0xFFFFFF);
                    } catch (NumberFormatException e) {
                        // The rgb attribute is bad, so skip setting it.
                    }
                }

                // Each channel is built and added as soon as its start tag is seen, so channels
                // keep document order.
                settingsBuilder.addChannel(channelBuilder.build());
            }
        }

        protected ScanSettings getScanSettings() {
            return settingsBuilder.build();
        }

        @Override
        protected Object buildValue() {
            return getScanSettings();
        }
    }

    static class PixelsHandler extends ElementHandler {
        private final PixelInfo.PixelInfoBuilder pixelsBuilder = new PixelInfo.PixelInfoBuilder();

        private PixelsHandler(Attributes atts, Callback<Pixels> handler, ParseListener listener) {
            super("pixels", handler, listener);

            // Sizes and projectionZ are taken from the pixels start tag; build() rejects the sizes
            // only if they arrive as null.
            pixelsBuilder.setSizeX(AttributeParser.readInteger("sizeX", atts))
                    .setSizeY(AttributeParser.readInteger("sizeY", atts))
                    .setProjectionZ(AttributeParser.readInteger("projectionZ", atts));
        }

        @Override
        public void startElement(String uri, String localName, String element, Attributes atts) throws SAXException {
            if ("dimension".equals(element)) {
                // Each dimension child becomes one Dimension at once from its attributes, with r
                // read as the rank, c as the channel, and ifd and z read as they stand.
                pixelsBuilder.addDimension(new Dimension2.DimensionBuilder()
                        .setSizeX(AttributeParser.readInteger("sizeX", atts))
                        .setSizeY(AttributeParser.readInteger("sizeY", atts))
                        .setRank(AttributeParser.readInteger("r", atts))
                        .setIfd(AttributeParser.readInteger("ifd", atts))
                        .setZ(AttributeParser.readInteger("z", atts))
                        .setChannel(AttributeParser.readInteger("c", atts))
                        .build());
            }
        }

        protected Pixels getPixels() {
            return pixelsBuilder.build();
        }

        @Override
        protected Object buildValue() {
            return getPixels();
        }
    }

    static class ImageHandler extends ElementHandler {
        private final Image2.ImageBuilder imageBuilder = new Image2.ImageBuilder();

        private ImageHandler(Attributes atts, Callback<Image> handler, ParseListener listener) {
            super("image", handler, listener);
            // Name and uuid come from the image start tag and are passed to the builder without a
            // check here.
            imageBuilder.setName(atts.getValue("name"))
            .setUuid(atts.getValue("uuid"));
        }

        @Override
        public void startElement(String uri, String localName, String element, Attributes atts) throws SAXException {
            // The creation date is the element's text, so it needs a child handler; device and
            // view, by contrast, are built at once from attributes.
            if ("creationDate".equals(element)) {
                listener.attach(new TextElementHandler("creationDate", new Callback<String>() {
                    @Override
                    public void onValue(String value) {
                        imageBuilder.setCreationDate(value);
                    }
                }, listener));
            } else if ("device".equals(element)) {
                // A second device or view element replaces the one set before it.
                imageBuilder.setDevice(new Device.DeviceBuilder()
                        .setModel(atts.getValue("model"))
                        .setVersion(atts.getValue("version"))
                        .build());
            } else if ("pixels".equals(element)) {
                listener.attach(new PixelsHandler(atts, new Callback<Pixels>() {
                    @Override
                    public void onValue(Pixels pixels) {
                        // The cast holds because PixelsHandler's build() returns a PixelInfo.
                        imageBuilder.setPixels((PixelInfo) pixels);
                    }
                }, listener));
            } else if ("view".equals(element)) {
                imageBuilder.setView(new ImageView.ImageViewBuilder()
                        .setSizeX(AttributeParser.readInteger("sizeX", atts))
                        .setSizeY(AttributeParser.readInteger("sizeY", atts))
                        .setOffsetX(AttributeParser.readInteger("offsetX", atts))
                        .setOffsetY(AttributeParser.readInteger("offsetY", atts))
                        .setSpacingZ(AttributeParser.readInteger("spacingZ", atts))
                        .build());
            } else if ("scanSettings".equals(element)) {
                // Unlike the other child handlers, this one takes no attributes, because every
                // scan setting is read from nested elements.
                listener.attach(new ScanSettingsHandler(new Callback<ScanSettings>() {
                    @Override
                    public void onValue(ScanSettings value) {
                        imageBuilder.setScanSettings(value);
                    }
                }, listener));
            }
        }

        protected Image getImage() {
            return imageBuilder.build();
        }

        @Override
        protected Object buildValue() {
            return getImage();
        }
    }

    static class CollectionHandler extends ElementHandler {
        private final ImageCollection2.CollectionBuilder collectionBuilder = new ImageCollection2.CollectionBuilder();

        private CollectionHandler(Attributes atts, Callback<ImageCollection> handler, ParseListener listener) {
            super("collection", handler, listener);

            // Name, uuid and both sizes come from the collection start tag.
            collectionBuilder.setName(atts.getValue("name"))
                    .setUuid(atts.getValue("uuid"))
                    .setSizeX(AttributeParser.readInteger("sizeX", atts))
                    .setSizeY(AttributeParser.readInteger("sizeY", atts));
        }

        @Override
        public void startElement(String uri, String localName, String element, Attributes atts) throws SAXException {
            if ("barcode".equals(element)) {
                listener.attach(new StringElementHandler("barcode", new Callback<String>() {
                    @Override
                    public void onValue(String value) {
                        collectionBuilder.setBarcode(value);
                    }
                }, listener));
            } else if ("ocr".equals(element)) {
                listener.attach(new StringElementHandler("ocr", new Callback<String>() {
                    @Override
                    public void onValue(String value) {
                        collectionBuilder.setOcr(value);
                    }
                }, listener));
            } else if ("image".equals(element)) {
                // Images are added in the order their handlers deliver them.
                listener.attach(new ImageHandler(atts, new Callback<Image>() {
                    @Override
                    public void onValue(Image image) {
                        collectionBuilder.addImage(image);
                    }
                }, listener));
            } else if ("metadata".equals(element)) {
                // The cast holds because MetadataEntryBuilder.build() returns a MetadataEntry. A
                // metadata element that lacks its name or value makes build() throw while
                // startElement is still running.
                collectionBuilder.addMetadata((MetadataEntry) new MetadataEntry.MetadataEntryBuilder()
                        .setName(atts.getValue("name"))
                        .setValue(atts.getValue("value"))
                        .build());
            }
        }

        public ImageCollection getCollection() {
            return collectionBuilder.build();
        }

        @Override
        public Object buildValue() {
            return getCollection();
        }
    }
}
