/*
 * Keeps the views of several images in step: each registered navigation model is paired with its
 * image, and while sync is active a change on the navigation of the currently active image is
 * replayed onto every other registered navigation. Replay works from ItemState snapshots of each
 * item's scale, center and rotation. The source's offset, zoom ratio and rotation change since its
 * own snapshot are applied to each other item's snapshot, not to that item's current state.
 * Snapshots are retaken when sync turns on, when the active image changes and after alignAll,
 * which copies the active view onto the rest once. Observers are notified when an item registers,
 * when the sync flag flips and on every modifier change.
 */
package com.quatetix.mscope.viewer.component.navigation.synced;

import viewer.display.ActionModifier;
import viewer.display.AffineMapping;
import viewer.display.Cell;
import viewer.display.ChangeListener3;
import viewer.display.ImageLayer;
import viewer.display.ImageLayout;
import viewer.display.SlideLevelUtils;
import viewer.display.ListenerSource;
import viewer.display.ObservableValue;
import viewer.display.ObserverList;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.SlideZoomLevel;
import viewer.display.StateSource;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;
import viewer.display.ViewPoint;
import viewer.display.ViewPointBase;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.Displacement;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;
import com.quatetix.mscope.viewer.component.navigation.NavigationTransforms;

import java.util.HashMap;
import java.util.Map;

class SyncController implements ListenerSource<ChangeListener3<SyncController>>, Destroyable
{
    private final ObserverList<SyncController> listeners = new ObserverList<>();

    private final ValueSource2<Boolean> syncEnabled;

    private final ObservableValue<Cell> imageSource;
    private final ActionModifier modifier;

    /**
     * Snapshot per registered navigation. The value stays null for items registered while sync was
     * off, until the next refreshStates.
     */
    private final Map<StateSource<NavigationParameter>, ItemState> itemStates = new HashMap<>();
    /**
     * Two-way pairing between navigation and image, filled by register and emptied again by its
     * deactivate.
     */
    private final Map<ParameterModel<NavigationParameter>, Cell> itemImages = new HashMap<>();
    private final Map<Cell, StateSource<NavigationParameter>> imageToItem = new HashMap<>();

    /**
     * While this is true every itemStates value is non-null, because register snapshots when
     * active and setSyncActive(true) refreshes all entries.
     */
    private boolean syncActive;

    private ParameterListener<NavigationParameter> itemChangeListener = new ParameterListener<NavigationParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> source, ParameterChange<NavigationParameter> change)
        {
            // Only the navigation whose image is the active one is replayed, so changes on any
            // other item, including the ones this controller writes to them, are not propagated
            // further.
            if(syncActive && itemImages.get(source) == imageSource.getValue())
            {
                applyItemChange(source);
            }
        }
    };

    private ValueListener<Cell> imageChangeListener = new ValueListener<Cell>()
    {
        @Override
        public void valueChanged(ObservableValue<Cell> source, Cell newValue)
        {
            // A new active image becomes the new source, so all baselines are retaken from the
            // current views.
            if(syncActive)
            {
                refreshStates();
            }
        }
    };

    // a sync action triggered by the user turns continuous sync off
    private ChangeListener3<ActionModifier> syncActionListener = new ChangeListener3<ActionModifier>()
    {
        @Override
        public void onChange(ActionModifier source)
        {
            if(source.allows(SynchronizationAction.SYNC_ACTION, "user"))
            {
                setSyncActive(false);
            }
            // Fired on every modifier change, whether or not sync was just turned off.
            listeners.fireChanged(SyncController.this);
        }
    };

    SyncController(ValueSource2<Boolean> syncEnabled, ObservableValue<Cell> imageSource, ActionModifier modifier)
    {
        this.syncEnabled = syncEnabled;
        this.imageSource = imageSource;
        this.modifier = modifier;

        imageSource.addListener(imageChangeListener);
        modifier.addListener(syncActionListener);
    }

    @Override
    public void destroy()
    {
        listeners.destroy();

        imageSource.removeListener(imageChangeListener);
        imageChangeListener = null;

        modifier.removeListener(syncActionListener);
        syncActionListener = null;

        // Unhooks the per-item listener from every navigation still registered; items already
        // deactivated have removed it themselves.
        for(ParameterModel<NavigationParameter> itemNavigation : itemStates.keySet())
        {
            itemNavigation.removeListener(itemChangeListener);
        }

        itemImages.clear();
        itemStates.clear();
    }


    public ActionResult register(
        StateSource<NavigationParameter> navigation,
        Cell image
    )
    {
        // Snapshot only if sync is running; otherwise the value is null until setSyncActive(true)
        // refreshes all entries.
        itemStates.put(
            navigation,
            syncActive
                ? new ItemState(
                    navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER),
                    navigation.get(NavigationParameter.CENTER_PARAMETER),
                    navigation.get(NavigationParameter.ROTATION_PARAMETER)
                )
                : null
        );
        itemImages.put(navigation, image);
        imageToItem.put(image, navigation);

        navigation.addListener(itemChangeListener);

        listeners.fireChanged(this);

        // Deactivating removes the item listener and this pair's entries from all three maps.
        return new ActionResult()
        {
            @Override
            public void deactivate()
            {
                navigation.removeListener(itemChangeListener);

                imageToItem.remove(image);

                itemImages.remove(navigation);
                itemStates.remove(navigation);
            }
        };
    }

    public boolean hasMultipleItems()
    {
        // Counts registered navigations; deactivated ones are gone from itemStates and so do not
        // count.
        return itemStates.size() > 1;
    }

    public boolean isSyncActive()
    {
        return syncActive;
    }

    public void alignAll()
    {
        // The active image's navigation is the template; if the active image is not registered,
        // nothing happens.
        StateSource<NavigationParameter> navigation = imageToItem.get(imageSource.getValue());

        if(navigation != null)
        {
            ImageLayer layer = navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
            double targetScale = layer.getScale();

            RelativeLocation targetLocation = navigation.get(NavigationParameter.CENTER_PARAMETER);
            MediaSource targetRotation = navigation.get(NavigationParameter.ROTATION_PARAMETER);

            for(Map.Entry<Cell, StateSource<NavigationParameter>> imgNav : imageToItem.entrySet())
            {
                StateSource<NavigationParameter> itemNavigation = imgNav.getValue();

                if(itemNavigation != navigation)
                {
                    ImageLayer currentScale = itemNavigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

                    ImageLayer newScale;

                    // With syncEnabled true the scale goes through zoomViewport at the template
                    // scale; otherwise it snaps to the level of the item's own layout nearest that
                    // scale, rounding towards the closest level.
                    if(syncEnabled.getValue())
                    {
                        newScale = SlideLevelUtils.zoomViewport(targetScale, currentScale);
                    }
                    else
                    {
                        ImageLayout imageLevel = currentScale.getLevel();
                        SlideZoomLevel nearestLayout = SlideLevelUtils.levelNearest(targetScale, SlideUtils.RoundingMode.ROUND_TOWARDS_CLOSEST, imageLevel);

                        newScale = currentScale.selectZoom(nearestLayout);
                    }

                    // Center and rotation are copied unchanged; only the scale is adapted per
                    // item.
                    itemNavigation.update(new ItemUpdate(targetLocation, newScale, targetRotation));
                }
            }

            // Retakes baselines so that later replays measure change from the aligned state.
            refreshStates();
        }
    }

    public void setSyncActive(boolean syncActive)
    {
        if(this.syncActive != syncActive)
        {
            this.syncActive = syncActive;

            // Turning on retakes baselines, so only changes made from now on are replayed; turning
            // off leaves the snapshots as they are until the next activation.
            if(this.syncActive)
            {
                refreshStates();
            }

            listeners.fireChanged(this);
        }
    }

    private void refreshStates()
    {
        // Replacing the value of an existing key is not a structural change to a HashMap, so
        // calling put inside this keySet loop does not throw ConcurrentModificationException.
        for(StateSource<NavigationParameter> itemNavigation : itemStates.keySet())
        {
            itemStates.put(
                itemNavigation,
                new ItemState(
                    itemNavigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER),
                    itemNavigation.get(NavigationParameter.CENTER_PARAMETER),
                    itemNavigation.get(NavigationParameter.ROTATION_PARAMETER)
                )
            );
        }
    }

    /**
     * Replays the source's change onto each other item. The source snapshot is non-null here
     * because this runs only while sync is active.
     */
    private void applyItemChange(ParameterModel<NavigationParameter> navigation)
    {
        ItemState sourceState = itemStates.get(navigation);
        MediaSource mirrorRotation = navigation.get(NavigationParameter.ROTATION_PARAMETER);

        ImageLayer newScale = navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

        RelativeLocation sourceBase = sourceState.getLocation();
        RelativeLocation newLocation = navigation.get(NavigationParameter.CENTER_PARAMETER);

        // The center offset since the snapshot is scaled by the source layer size into view units:
        // an offset of 0.1 by -0.05 on a 2000 by 1000 layer gives 200 by -50.
        Displacement edgeDisplacement = new Displacement(sourceBase, newLocation);

        ViewPoint normalViewTranslation = new ViewPoint(
            edgeDisplacement.getX() * newScale.getSize().getWidth(),
            edgeDisplacement.getY() * newScale.getSize().getHeight()
        );

        // The translation is rotated by the source's current rotation; with rotation 0 it stays
        // 200 by -50.
        AffineMapping mirrorSpace = AffineMapping.rotation(mirrorRotation.radians);
        ViewPoint anchorTranslation = mirrorSpace.transform(
            normalViewTranslation
        );

        // Ratio of the new scale to the snapshot scale, e.g. 2.0 / 1.0 = 2 after zooming in
        // twofold. Snapshots are not retaken here, so each replay measures from the same baseline.
        double zoomRatio = newScale.getScale() / sourceState.getScale().getScale();

        for(Map.Entry<StateSource<NavigationParameter>, ItemState> stateEntry : itemStates.entrySet())
        {
            // Skips the source itself, comparing by identity.
            if(stateEntry.getKey() != navigation)
            {
                StateSource<NavigationParameter> itemNavigation = stateEntry.getKey();
                ItemState itemState = stateEntry.getValue();

                RelativeLocation zoomLocation = computeLocation(anchorTranslation, newScale, itemNavigation, itemState);

                ImageLayer zoomScale = computeScale(zoomRatio, itemNavigation, itemState);

                MediaSource zoomRotation = computeMedia(navigation, sourceState, itemState);

                itemNavigation.update(
                    new ItemUpdate(
                        zoomLocation,
                        zoomScale,
                        zoomRotation
                    )
                );
            }
        }
    }

    /**
     * Moves the item's snapshot center by the source translation. The translation is resized by
     * NavigationTransforms.zoomRatio between the source layer and the item's current layer, then
     * rounded to whole units; with a ratio of 0.5, 200 by -50 becomes 100 by -25.
     */
    private RelativeLocation computeLocation(
        ViewPointBase anchorTranslation,
        ImageLayer newScale,
        StateSource<NavigationParameter> itemNavigation,
        ItemState itemState
    )
    {
        ImageLayer imageScale = itemNavigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        double zoomRatio = NavigationTransforms.zoomRatio(newScale, imageScale);

        ImageSize zoomTranslation = new ImageSize(
                (int) Math.round(anchorTranslation.getX() * zoomRatio),
                (int) Math.round(anchorTranslation.getY() * zoomRatio)
            );

        MediaSource mediaSource = itemNavigation.get(NavigationParameter.ROTATION_PARAMETER);
        RelativeLocation targetLocation;

        // An unrotated item turns the translation into a fraction of its own layer size, offsets
        // the snapshot center by it and normalizes the result. Rotated items go through
        // NavigationTransforms.translateLocation instead.
        if(mediaSource == MediaSource.NONE)
        {
            Displacement normalTranslation = new Displacement(zoomTranslation, imageScale.getSize());

            targetLocation = itemState.getLocation().offsetBy(normalTranslation).normalized();
        }
        else
        {
            if(zoomTranslation.getWidth() == 0 && zoomTranslation.getHeight() == 0)
            {
                // no need to translate since the translation rounds to zero
                targetLocation = itemState.getLocation();
            }
            else
            {
                targetLocation = NavigationTransforms.translateLocation(itemState.getLocation(), zoomTranslation, itemNavigation);
            }
        }

        return targetLocation;
    }

    private ImageLayer computeScale(double zoomRatio, StateSource<NavigationParameter> itemNavigation, ItemState itemState)
    {
        // Applies the source's zoom ratio to the item's snapshot scale: a snapshot of 0.5 and a
        // ratio of 2 give a target of 1.0.
        double targetScale = itemState.getScale().getScale() * zoomRatio;

        ImageLayer itemScale = itemNavigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        ImageLayout imageLevels = itemScale.getLevel();

        ImageLayer scale;
        // With syncEnabled true the target is matched to a level without rounding, and falls back
        // to zoomViewport at the exact target when levelNearest returns null. Otherwise it snaps
        // to the closest level of the item's current layout.
        if(syncEnabled.getValue())
        {
            SlideZoomLevel nearestLayout = SlideLevelUtils.levelNearest(targetScale, SlideUtils.RoundingMode.ROUND_NOTHING, imageLevels);

            if(nearestLayout != null)
            {
                scale = itemScale.selectZoom(nearestLayout);
            }
            else
            {
                scale = SlideLevelUtils.zoomViewport(targetScale, itemScale);
            }
        }
        else
        {
            SlideZoomLevel nearestLayout = SlideLevelUtils.levelNearest(targetScale, SlideUtils.RoundingMode.ROUND_TOWARDS_CLOSEST, imageLevels);

            scale = itemScale.selectZoom(nearestLayout);
        }

        return scale;
    }

    /**
     * An unchanged source rotation keeps the item's snapshot rotation; otherwise the source's
     * change is added to it. A source going from 0 to π/2 and an item snapshot of π/4 give 3π/4,
     * passed to MediaSource.fromRadians.
     */
    private MediaSource computeMedia(ParameterModel<NavigationParameter> mirrorNavigation, ItemState mirrorState, ItemState itemState)
    {
        MediaSource mirrorRotation = mirrorNavigation.get(NavigationParameter.ROTATION_PARAMETER);

        MediaSource zoomRotation;

        if(ObjectUtils.equalsSafe(mirrorRotation, mirrorState.getMedia()))
        {
            zoomRotation = itemState.getMedia();
        }
        else
        {
            double rotationDelta = mirrorRotation.radians - mirrorState.getMedia().radians;

            double targetAngle = itemState.getMedia().radians + rotationDelta;

            zoomRotation = MediaSource.fromRadians(targetAngle);
        }

        return zoomRotation;
    }


    @Override
    public void addListener(ChangeListener3<SyncController> listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<SyncController> listener)
    {
        listeners.remove(listener);
    }

    /**
     * Immutable per-item baseline of scale, center and rotation; its constructor takes scale
     * first, unlike ItemUpdate.
     */
    private static class ItemState
    {
        private final ImageLayer scale;
        private final RelativeLocation location;
        private final MediaSource media;

        private ItemState(
            ImageLayer scale,
            RelativeLocation location,
            MediaSource media
        )
        {
            this.scale = scale;
            this.location = location;
            this.media = media;
        }

        public ImageLayer getScale()
        {
            return scale;
        }

        public RelativeLocation getLocation()
        {
            return location;
        }

        public MediaSource getMedia()
        {
            return media;
        }
    }

    /**
     * Transaction that writes the center, scale and rotation of one navigation together in a
     * single update.
     */
    private class ItemUpdate implements ParameterTransaction<NavigationParameter>
    {
        private final RelativeLocation location;
        private final ImageLayer scale;
        private final MediaSource media;

        /**
         * Argument order is location, scale, media, unlike ItemState's scale, location, media.
         */
        private ItemUpdate(
            RelativeLocation location,
            ImageLayer scale,
            MediaSource media
        )
        {
            this.location = location;
            this.scale = scale;
            this.media = media;
        }

        @Override
        public void apply(ParameterEditor<NavigationParameter> editor)
        {
            editor.set(NavigationParameter.CENTER_PARAMETER, location);
            editor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, scale);
            editor.set(NavigationParameter.ROTATION_PARAMETER, media);
        }
    }
}
