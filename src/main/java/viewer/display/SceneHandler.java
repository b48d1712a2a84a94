/*
 * SAX element handlers for the SCN layout whose root is a scn element, each covering one element
 * type and owning the builder for its value. When a child start tag arrives, a handler either
 * builds the child's value at once from its attributes, as for device, view, metadata and
 * dimension, or pushes a child handler with listener.attach. That child handler gets a callback
 * that stores its finished value in the parent's builder. The tree runs from scn to collection to
 * image, and from image to pixels and scan settings, with scan settings holding channels. Because
 * each builder checks required values in build, a missing required attribute or child fails the
 * parse where that builder is built.
 */
package viewer.display;

import com.quatetix.mscope.common.Callback;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Channel;
import viewer.display.CollectionInfo;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Image;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ImageCollection;
import viewer.display.PixelInfo;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ScanSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class SceneHandler extends ElementHandler {

    /**
     * Holds the scene uuid from the constructor and the collection supplied later by the
     * collection handler's callback.
     */
    private final CollectionInfo.CollectionInfoBuilder sceneBuilder = new CollectionInfo.CollectionInfoBuilder();

    /**
     * The uuid comes from the scn element's own attributes; Attributes.getValue returns null when
     * it is absent.
     */
    SceneHandler(Attributes attributes, Callback<CollectionInfo> callback, ParseListener listener) {
        super("scn", callback, listener);
        sceneBuilder.setUuid(attributes.getValue("uuid"));
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only collection children are handled here; any other start tag that reaches this handler
        // while it is on top is ignored.
        if ("collection".equals(qName)) {
            listener.attach(new CollectionHandler(attributes, new Callback<ImageCollection>() {

				@Override
                public void onValue(ImageCollection collection) {
                    sceneBuilder.setCollection(collection);
                }
            }, listener));
        }
    }

    protected CollectionInfo build() {
        return sceneBuilder.build();
    }

    @Override
    protected Object buildValue() {
        return build();
    }

    static class ChannelHandler extends ElementHandler {

        private final LeicaChannel.ChannelBuilder builder = new LeicaChannel.ChannelBuilder();

        /**
         * The index attribute is read when the channel element opens, before any argb child.
         */
        ChannelHandler(Attributes attributes, Callback<Channel> callback, ParseListener listener) {
            super("channel", callback, listener);
            builder.setIndex(AttributeParser.readInteger("index", attributes));
        }

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
            // The argb text is read by a string handler pushed on top; empty text is skipped
            // before decoding.
            if ("argb".equals(qName)) {
                listener.attach(new StringElementHandler("argb", new Callback<String>() {
                    @Override
                    public void onValue(String argb) {
                        // value is a ARGB color
                        if (!TextUtils.isEmpty(argb)) {
                            try {
                                // Integer.decode accepts decimal, 0x or # hex, and octal with a
                                // leading zero; the mask drops the alpha byte, so 0x7F00FF00
                                // becomes 0x00FF00, or 65280. Text that decode rejects, including
                                // values above Integer.MAX_VALUE, throws NumberFormatException and
                                // leaves setRgb uncalled.
                                Integer rgb = Integer.decode(argb) & 0xFFFFFF;
                                builder.setRgb(rgb);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }, listener));
            }
        }

        protected Channel build() {
            return builder.build();
        }

        @Override
        protected Object buildValue() {
            return build();
        }
    }

    static class CollectionHandler extends ElementHandler {

        private final ImageCollection2.CollectionBuilder builder = new ImageCollection2.CollectionBuilder();

        /**
         * Scalar values come from the collection element's attributes; barcode and ocr may be
         * absent, while name, uuid, sizeX and sizeY are checked only when build runs.
         */
        private CollectionHandler(Attributes attributes, Callback<ImageCollection> callback, ParseListener listener) {
            super("collection", callback, listener);
            builder.setName(attributes.getValue("name"))
                    .setUuid(attributes.getValue("uuid"))
                    .setSizeX(AttributeParser.readInteger("sizeX", attributes))
                    .setSizeY(AttributeParser.readInteger("sizeY", attributes))
                    .setBarcode(attributes.getValue("barcode"))
                    .setOcr(attributes.getValue("ocr"));
        }

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
            // Each image child gets its own handler, whose callback appends the finished image to
            // this collection's list.
            if ("image".equals(qName)) {
                listener.attach(new ImageHandler(attributes, new Callback<Image>() {
                    @Override
                    public void onValue(Image image) {
                        builder.addImage(image);
                    }
                }, listener));
            } else if ("metadata".equals(qName)) {
                // Each metadata element becomes one entry at once, built from its name and value
                // attributes, with no child handler.
                builder.addMetadata((MetadataEntry) new MetadataEntry.MetadataEntryBuilder()
                        .setName(attributes.getValue("name"))
                        .setValue(attributes.getValue("value"))
                        .build());
            }
        }

        public ImageCollection build() {
            return builder.build();
        }

        @Override
        public Object buildValue() {
            return build();
        }
    }

    static class ImageHandler extends ElementHandler {

        private final Image2.ImageBuilder builder = new Image2.ImageBuilder();

        /**
         * Only name and uuid are attributes; the other five image values arrive as child elements
         * below.
         */
        private ImageHandler(Attributes attributes, Callback<Image> callback, ParseListener listener) {
            super("image", callback, listener);
            builder.setName(attributes.getValue("name"))
                    .setUuid(attributes.getValue("uuid"));
        }

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
            // The creation date is taken as element text through a text handler and stored
            // unparsed.
            if ("creationDate".equals(qName)) {
                listener.attach(new TextElementHandler("creationDate", new Callback<String>() {
					@Override
                    public void onValue(String content) {
                        builder.setCreationDate(content);
                    }
                }, listener));
            } else if ("device".equals(qName)) {
                // Built while the device tag opens, so a device without a model attribute fails
                // here rather than when the image ends.
                builder.setDevice(new Device.DeviceBuilder()
                        .setModel(attributes.getValue("model"))
                        .setVersion(attributes.getValue("version"))
                        .build());
            } else if ("pixels".equals(qName)) {
                // Pixels use a child handler because their dimensions are nested elements.
                listener.attach(new PixelsHandler(attributes, new Callback<PixelInfo>() {
					@Override
                    public void onValue(PixelInfo pixels) {
                        builder.setPixels(pixels);
                    }
                }, listener));
            } else if ("view".equals(qName)) {
                // The view is built entirely from the view element's attributes at its start tag.
                builder.setView(new ImageView.ImageViewBuilder()
                        .setSizeX(AttributeParser.readInteger("sizeX", attributes))
                        .setSizeY(AttributeParser.readInteger("sizeY", attributes))
                        .setOffsetX(AttributeParser.readInteger("offsetX", attributes))
                        .setOffsetY(AttributeParser.readInteger("offsetY", attributes))
                        .setSpacingZ(AttributeParser.readInteger("spacingZ", attributes))
                        .build());
            } else if ("scanSettings".equals(qName)) {

                // Scan settings take no attributes; their values come only from child elements.
                listener.attach(new ScanSettingsHandler(new Callback<ScanSettings>() {

                    @Override
                    public void onValue(ScanSettings scanSettings) {
                        builder.setScanSettings(scanSettings);
                    }
                }, listener));

            }
        }

        protected Image build() {
            return builder.build();
        }

        @Override
        protected Object buildValue() {
            return build();
        }
    }

    static class PixelsHandler extends ElementHandler {

        private final PixelInfo.PixelInfoBuilder builder = new PixelInfo.PixelInfoBuilder();

        /**
         * The pixel description's own size comes from attributes; its dimensions are added as
         * dimension children appear.
         */
        private PixelsHandler(Attributes attributes, Callback<PixelInfo> callback, ParseListener listener) {
            super("pixels", callback, listener);
            builder.setSizeX(AttributeParser.readInteger("sizeX", attributes))
                    .setSizeY(AttributeParser.readInteger("sizeY", attributes));
        }

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("dimension".equals(qName)) {
                // Attribute r feeds the rank and c the channel. A missing z or c later reads as 0,
                // but a missing sizeX, sizeY, r or ifd makes this build fail during the start tag.
                builder.addDimension(new Dimension2.DimensionBuilder()
                        .setSizeX(AttributeParser.readInteger("sizeX", attributes))
                        .setSizeY(AttributeParser.readInteger("sizeY", attributes))
                        .setRank(AttributeParser.readInteger("r", attributes))
                        .setIfd(AttributeParser.readInteger("ifd", attributes))
                        .setZ(AttributeParser.readInteger("z", attributes))
                        .setChannel(AttributeParser.readInteger("c", attributes))
                        .build());
            }
        }

        protected PixelInfo build() {
            return (PixelInfo) builder.build();
        }

        @Override
        protected Object buildValue() {
            return build();
        }
    }

    static class ScanSettingsHandler extends ElementHandler {

        private final ScanSettingsImpl.ScanSettingsBuilder builder = new ScanSettingsImpl.ScanSettingsBuilder();

        ScanSettingsHandler(Callback<ScanSettings> callback, ParseListener listener) {
            super("scanSettings", callback, listener);
        }

        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {

            if ("objective".equals(qName)) {
                listener.attach(new StringElementHandler("objective", new Callback<String>() {
					@Override
                    public void onValue(String content) {
                        builder.setObjective(content);
                    }
                }, listener));
            } else if ("numericalAperture".equals(qName)) {
                // The numerical aperture text is handed to a Double handler, and its value is
                // stored unchanged.
                listener.attach(new DoubleElementHandler("numericalAperture", new Callback<Double>() {
					@Override
                    public void onValue(Double numericalAperture) {
                        builder.setNumericalAperture(numericalAperture);
                    }
                }, listener));
            } else if ("illuminationSource".equals(qName)) {
                listener.attach(new StringElementHandler("illuminationSource", new Callback<String>() {
					@Override
                    public void onValue(String content) {
                        // Only the exact, case-sensitive text fluorescence selects FLUORESCENCE;
                        // anything else, such as Fluorescence or null, maps to BRIGHTFIELD.
                        builder.setIlluminationSource("fluorescence".equals(content)
                                ? ScanSettings.IlluminationSource.FLUORESCENCE
                                : ScanSettings.IlluminationSource.BRIGHTFIELD);
                    }
                }, listener));
            } else if ("channel".equals(qName)) {

                // Each channel child is passed to addChannel once its handler delivers it.
                listener.attach(new ChannelHandler(attributes, new Callback<Channel>() {

                    @Override
                    public void onValue(Channel channel) {
                        builder.addChannel(channel);
                    }
                }, listener));
            }
        }

        protected ScanSettings build() {
            return builder.build();
        }

        @Override
        protected Object buildValue() {
            return build();
        }
    }
}
