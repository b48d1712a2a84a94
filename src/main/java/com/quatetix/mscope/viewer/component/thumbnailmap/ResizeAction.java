package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.Action2;
import viewer.display.ActionFactory;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ScaledImageView;
import viewer.display.StateSource;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.media.ImageSize;

/**
 * Resizes the thumbnail map: sets its zoom so that the thumbnail, fitted into the default map size times the
 * zoom, fills the size the user asks for.
 */
class ResizeAction implements ActionFactory<ImageSize> {

    /** The smallest zoom of the map. */
    static final double MIN_ZOOM = 0.25;
    /** The largest zoom of the map. */
    static final double MAX_ZOOM = 4.0;

    private final StateSource<ThumbnailMapParameter> parameters;
    private final ValueSource2<ImageSize> thumbnailSize;

    /**
     * @param parameters the parameters of the map
     * @param thumbnailSize the size of the thumbnail image (empty while unknown)
     */
    ResizeAction(StateSource<ThumbnailMapParameter> parameters, ValueSource2<ImageSize> thumbnailSize) {
        this.parameters = parameters;
        this.thumbnailSize = thumbnailSize;
    }

    @Override
    public Action2 createAction(final ImageSize requested, String source) {
        return new Action2() {
            @Override
            public void run() {
                final double zoom = zoomFor(requested, thumbnailSize.getValue());
                parameters.update(new ParameterTransaction<ThumbnailMapParameter>() {
                    @Override
                    public void apply(ParameterEditor<ThumbnailMapParameter> editor) {
                        editor.set(ThumbnailMapParameter.displayState, Double.valueOf(zoom));
                    }
                });
            }
        };
    }

    /**
     * @param requested the size asked for
     * @param thumbnail the size of the thumbnail image, empty when unknown
     * @return the zoom that makes the map fill the requested size, within {@link #MIN_ZOOM} and {@link #MAX_ZOOM}
     */
    static double zoomFor(ImageSize requested, ImageSize thumbnail) {
        ImageSize base = ScaledImageView.DEFAULT_SIZE;
        double baseWidth = base.getWidth();
        double baseHeight = base.getHeight();
        if (thumbnail != null && thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0) {
            double fit = Math.min(baseWidth / thumbnail.getWidth(), baseHeight / thumbnail.getHeight());
            baseWidth = thumbnail.getWidth() * fit;
            baseHeight = thumbnail.getHeight() * fit;
        }
        double zoom = Math.min(requested.getWidth() / baseWidth, requested.getHeight() / baseHeight);
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
