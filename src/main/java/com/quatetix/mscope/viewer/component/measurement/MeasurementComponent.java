/*
 * Adds measurement tools, a tape and a grid with a scale bar, to the viewer at three levels. One
 * view component is created per viewer context; it resolves the viewer-wide action lookup and
 * registers the tape, grid and scale toolbar actions and a Ctrl+E key. Each cell gets a page
 * component, and each page gets a layer component that builds its own action set and binds it into
 * the shared action map. The layer also adds the renderers, the tape mouse listener, the grid size
 * keys and a grid size form. Nearly everything created is passed to manage on the component that
 * creates it.
 */
package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ActionGroupProvider;
import viewer.display.ActionLookup;
import viewer.display.BoundProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import viewer.display.Page;
import viewer.display.ParameterBinding;
import viewer.display.ParameterModel;
import viewer.display.ScaleBarOverlay;
import viewer.display.ListenerState;
import viewer.display.SlideItem;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.NumberFormatting;
import com.quatetix.mscope.common.media.math.DistanceUnit;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.measurement.grid.GridLayer;
import com.quatetix.mscope.viewer.component.measurement.grid.GridSizeForm;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeOverlay;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeParameter;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeRendering;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeView;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Measurement component (Tape + Grid)
 */
public class MeasurementComponent extends ComponentBase
{
   /**
    * Spec shared by the view and layer components: the first three parameter types are
    * NoDataParameter, while the display state and the per-media display state each get a default
    * and a defaults provider.
    */
   static final ComponentSpec<NoDataParameter,
                               NoDataParameter,
                               NoDataParameter,
                               MeasurementStateParameter,
                               MediaMeasurementParameter> componentSpec =
         new ComponentSpecBuilder<NoDataParameter,
                                  NoDataParameter,
                                  NoDataParameter,
                                  MeasurementStateParameter,
                                  MediaMeasurementParameter>().displayState(MeasurementStateParameter.DEFAULT)
                                                              .displayStateDefaults(new MeasurementStateDefaults())
                                                              .mediaDisplayState(MediaMeasurementParameter.DEFAULT)
                                                              .mediaDisplayStateDefaults(new MediaMeasurementDefaults())
                                                              .build();

   static class MeasurementViewComponent extends ModelBackedComponent<NoDataParameter,
                                                                       NoDataParameter,
                                                                       NoDataParameter,
                                                                       MeasurementStateParameter,
                                                                       MediaMeasurementParameter>
   {
      /**
       * Maps a slide view model to its action set; each layer binds its own set into it for its
       * page.
       */
      private final BoundProvider<SlideViewModel, ActionSet<MeasurementAction>> actionMap;

      MeasurementViewComponent(ViewerContext context, ComponentFactory parent)
      {
         super(componentSpec, context, parent);
         this.actionMap = context.createProvider(new ActionGroupProvider<MeasurementAction>(MeasurementAction.ACTION_SET));
         /*
          * Toolbar items
          */
         final ActionLookup factory = this.actionMap.resolve(context);
         // Unchecked cast: the resolved display state must be a ParameterModel over
         // MeasurementStateParameter. The tape parameter gets the media display state through a
         // raw cast. START_TAPE is registered as the tape action, and the grid and scale toggles
         // are bound to GRID_VISIBLE and SCALE_VISIBLE in this display state. Ctrl+E triggers
         // GRID_APPEARANCE.
         final ParameterModel<MeasurementStateParameter> displayState =
               (ParameterModel<MeasurementStateParameter>) getDisplayStateObservable().resolve(context);
         /*
          * Tape
          */
         this.manage(context.attachComponent("tape",
               this.manage(new TapeParameter((ParameterModel) getMediaDisplayStateObservable().resolve(context),
                     context.getWindowContext()))));
         // tape start
         this.manage(context.registerAction("tape", factory.getAction(MeasurementAction.START_TAPE)));
         // grid - show
         this.manage(context.registerToggleAction("grid",
               factory.getAction(MeasurementAction.SHOW_GRID),
               this.manage(new ParameterBinding(MeasurementStateParameter.GRID_VISIBLE, displayState))));
         /*
          * Scale
          */
         this.manage(context.registerToggleAction("scale",
               factory.getAction(MeasurementAction.SHOW_SCALE),
               this.manage(new ParameterBinding(MeasurementStateParameter.SCALE_VISIBLE, displayState))));
         /*
          * Grid
          */
         this.manage(context.bindKeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK),
               factory.getAction(MeasurementAction.GRID_APPEARANCE)));
      }

      /**
       * Called per cell; each cell gets its own page component.
       */
      @Override
      protected ComponentHandler buildComponent(Cell cell)
      {
         return new MeasurementPageComponent(cell);
      }

      public class MeasurementPageComponent extends ImageDisplayComponent<NoDataParameter,
                                                                           NoDataParameter,
                                                                           NoDataParameter,
                                                                           MeasurementStateParameter,
                                                                           MediaMeasurementParameter>
      {
         MeasurementPageComponent(Cell cell)
         {
            // The enclosing view component is passed as the parent.
            super(cell, MeasurementViewComponent.this);
         }

         @Override
         protected ViewComponent buildRenderer(Page page)
         {
            // Each page gets its own layer with its own action set.
            return new MeasurementLayerComponent(page);
         }

         public class MeasurementLayerComponent extends ManagedComponent<NoDataParameter,
                                                                         NoDataParameter,
                                                                         NoDataParameter,
                                                                         MeasurementStateParameter,
                                                                         MediaMeasurementParameter>
         {
            /**
             * Action set of this page, used by the toolbar binding, the tape mouse listener, the
             * grid keys, the grid size form and both task builders.
             */
            private final MeasurementActionSet actionSet;

            MeasurementLayerComponent(Page page)
            {
               super(componentSpec, page, MeasurementPageComponent.this);
               // Built from this page's display and media models, render style and state, and held
               // through manage. The constructor then binds the set into the shared action map for
               // this page. It adds the tape view, grid, scale bar and tape overlay renderers in
               // that order, and routes image mouse events to TapeRendering with this action set.
               this.actionSet = this.manage(MeasurementActionSet.create(getDisplayModel(),
                     getMediaDisplayModel(),
                     page.getRenderStyle(),
                     page.getState()));
               /*
                * Toolbar
                */
               this.manage(MeasurementViewComponent.this.actionMap.bind(page, this.actionSet));
               /*
                * Tape
                */
               this.manage(page.addRenderer(this.manage(new TapeView(getMediaDisplayModel(), page.getDistanceFormat()))));
               /*
                * Tape rendering
                */
               this.manage(page.addImageMouseListener(new TapeRendering(this.actionSet)));
               /*
                * Grid
                */
               this.manage(page.addRenderer(this.manage(new GridLayer(getDisplayModel(),
                     getMediaDisplayModel(),
                     page.getDistanceFormat()))));
               /*
                * Scale
                */
               this.manage(page.addRenderer(this.manage(new ScaleBarOverlay(getDisplayModel(), page.getDistanceFormat()))));
               /*
                * Tape
                */
               this.manage(page.addRenderer(this.manage(new TapeOverlay(getMediaDisplayModel()))));
               /*
                * Grid Control
                */
               this.manage(page.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0),
                     this.actionSet.getAction(MeasurementAction.DECREASE_GRID_SIZE)));
               // Shift+G increases the grid size and plain G above decreases it, by the steps of 5
               // and -5 set in MeasurementActionSet.create.
               this.manage(page.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.SHIFT_DOWN_MASK),
                     this.actionSet.getAction(MeasurementAction.INCREASE_GRID_SIZE)));
               // The grid size form sits in the south-east corner, is always shown, and uses the
               // unit picked from the viewer's number formatting, for example MILLIMETER when the
               // formatting is MILLIMETERS.
               this.manage(page.addOverlay("grid",
                     new GridSizeForm(getDisplayModel(),
                     getMediaDisplayModel(),
                     this.actionSet,
                     page.getRenderStyle(),
                     toDistanceUnit(page.getWindowState().getViewer().getSelectionSource().getNumberFormatting())),
                     OverlayComponentPosition.SE,
                     InteractiveImageDisplayContext.VisibilityOption.SHOW_ALWAYS));
            }

            @Override
            protected ActionResult buildNamedTask(String commandOrPath, ActionModifier modifier)
            {
               // A named task hands its modifier to the action set, which forwards it to the
               // shared tape attachment.
               return this.actionSet.execute(modifier);
            }

            @Override
            protected ActionResult buildTask(ListenerState<SlideItem> executable)
            {
               // The task handler works on the media display model and is held by this layer
               // through manage before it is registered.
               return executable.register(this.manage(new MeasurementTaskHandler(getMediaDisplayModel())));
            }
         }
      }
   }

   @Override
   public String getName()
   {
      return "measurement";
   }

   @Override
   public ViewerComponent createComponent(ViewerContext context)
   {
      // A new view component is built on every call, with this component as its factory parent.
      return new MeasurementViewComponent(context, this);
   }

   /**
    * Maps the number formatting to the distance unit used by the grid size form.
    */
   private static DistanceUnit toDistanceUnit(NumberFormatting formatting)
   {
      // With no formatting the unit falls back to micrometres.
      if (formatting == null)
         return DistanceUnit.MICROMETER;
      // Only MILLIMETERS and MILLIMETERS_SCIENTIFIC map to MILLIMETER; every other constant gives
      // MICROMETER.
      switch (formatting)
      {

         case MILLIMETERS:
         case MILLIMETERS_SCIENTIFIC:
            return DistanceUnit.MILLIMETER;
         default:
            return DistanceUnit.MICROMETER;
      }
   }
}
