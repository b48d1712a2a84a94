/*
 * Converts one component's live state to versioned protobuf blobs and back, in two tiers:
 * application state with per-display state, and per-media state with per media-and-display state.
 * Saving walks each store with a visitor that encodes every entry through the component's codec,
 * drops empty results, tags the rest with the codec version and appends them to a message builder;
 * the outer blob carries version 1. Restoring parses the blob, looks up each entry's target source
 * in the store, checks the codec version, decodes into the source and then releases it. Displays
 * are named by their row and column in the cell grid from slideContext, so entries only land on
 * the same display if the grid layout matches at save and restore time.
 */
package com.quatetix.mscope.viewer.component;

import viewer.display.ImageDisplayContext;
import viewer.display.MediaCodec;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ValueSource2;
import viewer.display.ParameterModel;
import viewer.display.StateSource;
import viewer.display.StateStoreProvider;
import viewer.display.Pair;

import com.quatetix.mscope.common.EntryVisitor;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentApplicationDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentApplicationStateDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentDisplayStateDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentMediaDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentMediaDisplayStateDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentMediaStateDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.DisplayIdentifierMsg;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The five enum type parameters key the five kinds of state the component spec can declare; each
 * store below is typed by one of them.
 */
class ComponentStateSerializer<
        MediaDataKey extends Enum<MediaDataKey>,
        ApplicationStateKey extends Enum<ApplicationStateKey>,
        MediaStateKey extends Enum<MediaStateKey>,
        DisplayStateKey extends Enum<DisplayStateKey>,
        MediaDisplayStateKey extends Enum<MediaDisplayStateKey>>
        implements StatefulComponent {

    private static final byte[] EMPTY = new byte[0];

    private final String name;
    private final ComponentSpec<MediaDataKey, ApplicationStateKey, MediaStateKey,
            DisplayStateKey, MediaDisplayStateKey> component;
    private final StateStoreProvider<MediaIdentifier, MediaDataKey> mediaStateHandle;
    private final StateSource<ApplicationStateKey> applicationHandle;
    private final StateStoreProvider<MediaIdentifier, MediaStateKey> mediaStore;

    private final StateStoreProvider<SlideViewModel, DisplayStateKey> displayStore;
    private final StateStoreProvider<Pair<MediaIdentifier, SlideViewModel>, MediaDisplayStateKey> mediaDisplayStore;
    /**
     * Read afresh on every display lookup, so the grid's current layout decides both the
     * coordinates written and the display they resolve back to.
     */
    private final ValueSource2<CellGrid> slideContext;

    /**
     * Any handle or store may be null; the matching tier is then skipped on both save and restore
     * rather than failing.
     */
    ComponentStateSerializer(String name, ComponentSpec<MediaDataKey, ApplicationStateKey, MediaStateKey, DisplayStateKey, MediaDisplayStateKey> component,
                             StateSource<ApplicationStateKey> applicationHandle,
                             StateStoreProvider<MediaIdentifier, MediaDataKey> mediaStateHandle,
                             StateStoreProvider<MediaIdentifier, MediaStateKey> mediaStore,
                             StateStoreProvider<SlideViewModel, DisplayStateKey> displayStore,
                             StateStoreProvider<Pair<MediaIdentifier, SlideViewModel>, MediaDisplayStateKey> mediaDisplayStore, // media + display
                             ValueSource2<CellGrid> slideContext) {
        this.name = name;
        this.component = component;
        this.applicationHandle = applicationHandle;
        this.mediaStateHandle = mediaStateHandle;
        this.mediaStore = mediaStore;
        this.displayStore = displayStore;
        this.mediaDisplayStore = mediaDisplayStore;
        this.slideContext = slideContext;
    }

    /**
     * Returns ApplicationState.EMPTY when nothing was written, so restore can recognise it by
     * identity; otherwise the blob is wrapped with outer version 1, which is separate from the
     * per-entry codec versions.
     */
    @Override
    public ApplicationState saveApplicationState() {
        boolean filled = false;
        ComponentApplicationDataMsg.Builder data = ComponentApplicationDataMsg.newBuilder();
        if (component.hasApplicationState() && applicationHandle != null) {
            final byte[] current = component.applicationCodec().save(applicationHandle);
            // A null or zero-length result from the codec means there is nothing to save, so no
            // application entry is added and filled stays false.
            if (current != null && current.length != 0) {
                data.setApplicationState(ComponentApplicationStateDataMsg.newBuilder()
                        .setVersion(component.applicationCodec().version())
                        .setData(ByteString.copyFrom(current)));
                filled = true;
            }
        }
        if (component.hasDisplayState() && displayStore != null) {
            displayStore.forEach(createApplicationDisplayCollector(data));
            // Counting entries after the walk covers the case where every display codec returned
            // nothing, which must not mark the blob as filled.
            filled = filled || data.getDisplayStateCount() > 0;
        }
        if (filled) {
            return new SerializedState(1, data.build().toByteArray());
        } else {
            return ApplicationState.EMPTY;
        }
    }

    /**
     * Same pattern as application state: per-media entries first, then media-and-display entries,
     * and MediaState.EMPTY if neither tier produced an entry.
     */
    @Override
    public MediaState saveMediaState() {
        boolean filled = false;
        ComponentMediaDataMsg.Builder data = ComponentMediaDataMsg.newBuilder();
        if (component.hasMediaState() && mediaStore != null) {
            mediaStore.forEach(createMediaStateCollector(data));
            filled = filled || data.getMediaStateCount() > 0;
        }
        if (component.hasMediaDisplayState() && mediaDisplayStore != null) {
            mediaDisplayStore.forEach(createMediaDisplayCollector(data));
            filled = filled || data.getMediaDisplayStateCount() > 0;
        }
        if (filled) {
            return new SerializedState(1, data.build().toByteArray());
        } else {
            return MediaState.EMPTY;
        }
    }

    /**
     * Each visit adds at most one display entry, keyed by the display's grid position; a display
     * not found in the grid is written with row and column -1.
     */
    private EntryVisitor<SlideViewModel, ParameterModel<DisplayStateKey>> createApplicationDisplayCollector(final ComponentApplicationDataMsg.Builder data) {
        return new EntryVisitor<SlideViewModel, ParameterModel<DisplayStateKey>>() {
            @Override
            public void visit(SlideViewModel key, ParameterModel<DisplayStateKey> value) {
                final byte[] bytes = component.displayCodec().save(value);
                if (bytes != null && bytes.length != 0) {
                    data.addDisplayState(ComponentDisplayStateDataMsg.newBuilder()
                            .setDisplay(toIdentifier(key))
                            .setVersion(component.displayCodec().version())
                            .setData(ByteString.copyFrom(bytes)));
                }
            }
        };
    }

    /**
     * Media entries are keyed by the media identifier converted through MediaCodec, so restore can
     * rebuild the same key with MediaCodec.fromMessage.
     */
    private EntryVisitor<MediaIdentifier, ParameterModel<MediaStateKey>> createMediaStateCollector(final ComponentMediaDataMsg.Builder data) {
        return new EntryVisitor<MediaIdentifier, ParameterModel<MediaStateKey>>() {
            @Override
            public void visit(MediaIdentifier key, ParameterModel<MediaStateKey> value) {
                final byte[] bytes = component.mediaCodec().save(value);
                if (bytes != null && bytes.length != 0) {
                    data.addMediaState(ComponentMediaStateDataMsg.newBuilder()
                            .setMedia(MediaCodec.toMessage(key))
                            .setVersion(component.mediaCodec().version())
                            .setData(ByteString.copyFrom(bytes)));
                }
            }
        };
    }

    /**
     * The pair key's first element is the media and its second the display; both are written so
     * restore can rebuild the pair.
     */
    private EntryVisitor<Pair<MediaIdentifier, SlideViewModel>, ParameterModel<MediaDisplayStateKey>> createMediaDisplayCollector(final ComponentMediaDataMsg.Builder data) {
        return new EntryVisitor<Pair<MediaIdentifier, SlideViewModel>, ParameterModel<MediaDisplayStateKey>>() {
            @Override
            public void visit(Pair<MediaIdentifier, SlideViewModel> key, ParameterModel<MediaDisplayStateKey> value) {
                final byte[] bytes = component.mediaDisplayCodec().save(value);
                if (bytes != null && bytes.length != 0) {
                    data.addMediaDisplayState(ComponentMediaDisplayStateDataMsg.newBuilder().setMedia(MediaCodec.toMessage(key.first))
                            .setDisplay(toIdentifier(key.second))
                            .setVersion(component.mediaDisplayCodec().version())
                            .setData(ByteString.copyFrom(bytes)));
                }
            }
        };
    }

    /**
     * Null, EMPTY or zero-length data is a no-op; a wrong outer version, an unparsable blob or a
     * codec version mismatch raises IllegalArgumentException. Application state is restored before
     * any display, so a later failure leaves earlier entries already applied.
     */
    @Override
    public void restoreApplicationState(ApplicationState state) {
        if (state != null && state != ApplicationState.EMPTY && state.data() != null && state.data().length != 0) {
            try {
                if (state.version() != 1) {
                    throw new IllegalArgumentException("Wrong version number for application state serialization");
                }
                ComponentApplicationDataMsg data = ComponentApplicationDataMsg.parseFrom(state.data());
                if (applicationHandle != null && data.hasApplicationState()) {
                    final byte[] bytes = data.getApplicationState().getData().toByteArray();
                    if (bytes.length != 0) {
                        // Codec versions must match exactly; there is no conversion path for older
                        // data.
                        if (data.getApplicationState().getVersion() == component.applicationCodec().version()) {
                            component.applicationCodec().restore(bytes, applicationHandle);
                        } else {
                            throw new IllegalArgumentException("Wrong version number");
                        }
                    }
                }

                // Each entry's position is resolved against the current grid; a position outside
                // it resolves to ImageDisplayContext.EMPTY, which is still passed to the store
                // lookup.
                if (displayStore != null) {
                    for (ComponentDisplayStateDataMsg s : data.getDisplayStateList()) {
                        final byte[] bytes = s.getData().toByteArray();
                        if (bytes != null && bytes.length != 0) {
                            StateSource<DisplayStateKey> source = null;
                            // The finally block releases the source obtained from the store even
                            // when the version check throws.
                            try {
                                source = displayStore.get(fromIdentifier(s.getDisplay()));
                                // A null source means the store has no slot for that display, and
                                // the entry is skipped without error.
                                if (source != null) {
                                    if (s.getVersion() == component.displayCodec().version()) {
                                        component.displayCodec().restore(bytes, source);
                                    } else {
                                        throw new IllegalArgumentException("Wrong version number");
                                    }
                                }
                            } finally {
                                if (source != null) {
                                    displayStore.release(source);
                                }
                            }
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Mirrors application restore: empty input is a no-op, outer version must be 1, and media
     * entries are restored before media-and-display entries, each source released in a finally
     * block.
     */
    @Override
    public void restoreMediaState(MediaState state) {
        if (state != null && state != MediaState.EMPTY && state.data() != null && state.data().length != 0) {
            try {
                if (state.version() == 1) {
                    ComponentMediaDataMsg data = ComponentMediaDataMsg.parseFrom(state.data());
                    if (mediaStore != null) {
                        for (ComponentMediaStateDataMsg s : data.getMediaStateList()) {
                            final byte[] bytes = s.getData().toByteArray();
                            if (bytes != null && bytes.length != 0) {
                                StateSource<MediaStateKey> source = null;
                                try {
                                    source = mediaStore.get(MediaCodec.fromMessage(s.getMedia()));
                                    if (source != null) {
                                        if (s.getVersion() == component.mediaCodec().version()) {
                                            component.mediaCodec().restore(bytes, source);
                                        } else {
                                            throw new IllegalArgumentException("Wrong version number");
                                        }
                                    }
                                } finally {
                                    if (source != null) {
                                        mediaStore.release(source);
                                    }
                                }
                            }
                        }
                    }

                    if (mediaDisplayStore != null) {
                        for (ComponentMediaDisplayStateDataMsg s : data.getMediaDisplayStateList()) {
                            final byte[] bytes = s.getData().toByteArray();
                            if (bytes != null && bytes.length != 0) {
                                StateSource<MediaDisplayStateKey> source = null;
                                try {
                                    // The lookup key is rebuilt from both halves of the message,
                                    // media first and display second, matching the order used when
                                    // saving.
                                    source = mediaDisplayStore.get(new Pair<MediaIdentifier, SlideViewModel>(MediaCodec.fromMessage(s.getMedia()),
                                            fromIdentifier(s.getDisplay())));
                                    if (source != null) {
                                        if (s.getVersion() == component.mediaDisplayCodec().version()) {
                                            component.mediaDisplayCodec().restore(bytes, source);
                                        } else {
                                            throw new IllegalArgumentException("Wrong version number");
                                        }
                                    }
                                } finally {
                                    if (source != null) {
                                        mediaDisplayStore.release(source);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Raised inside the try, so it propagates directly as
                    // IllegalArgumentException; only parse failures are wrapped by the catch
                    // below.
                    throw new IllegalArgumentException("Wrong version");
                }
            } catch (InvalidProtocolBufferException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Searches column by column, comparing each cell's image context by identity, and the labelled
     * break stops at the first match. Example: on a grid of 2 columns and 3 rows with the key in
     * row 2, column 1, column 0 rows 0 to 2 are checked, then column 1 up to row 2, giving row 2,
     * column 1.
     */
    private DisplayIdentifierMsg toIdentifier(SlideViewModel key) {
        final CellGrid grid = slideContext.get();
        int column = -1;
        int row = -1;
        outer:
        for (int col = 0; col < grid.getColumnCount(); ++col) {
            for (int r = 0; r < grid.getRowCount(); ++r) {
                if (grid.getCell(r, col).getImageContext() == key) {
                    column = col;
                    row = r;
                    break outer;
                }
            }
        }

        return DisplayIdentifierMsg.newBuilder()
                .setRow(row)
                .setColumn(column)
                .build();
    }

    /**
     * Negative coordinates, as written for a display not found in the grid, and coordinates beyond
     * the current grid both give ImageDisplayContext.EMPTY. Example: row 3 on a 3-row grid fails 3
     * > 3 and returns EMPTY.
     */
    private SlideViewModel fromIdentifier(DisplayIdentifierMsg identifier) {
        if (identifier.getColumn() >= 0 && identifier.getRow() >= 0) {
            CellGrid grid = slideContext.get();
            if (grid.getColumnCount() > identifier.getColumn() && grid.getRowCount() > identifier.getRow()) {
                return grid.getCell(identifier.getRow(), identifier.getColumn()).getImageContext();
            }
            return ImageDisplayContext.EMPTY;
        } else {
            return ImageDisplayContext.EMPTY;
        }
    }

}
