/*
 * Builds the thumbnail map tool: a small window per page that shows a scaled-down slide image with
 * segment and position overlays and a toolbar. ThumbnailMapComponent is the factory, and each
 * viewer context gets a ThumbnailMapView. That view registers a context-level toggle action and a
 * key binding, then builds a slide view per cell and an image view per page. ThumbnailMapImageView
 * wires the image sources, overlays, actions and tool window together. Shared static state is the
 * component spec and a lazily loaded logo image. The view's parameterFilter and toolActions
 * bindings are resolved once for the context and later bound to each page's own display model and
 * action set.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.ActionGroupProvider;
import viewer.display.ActionSet;
import viewer.display.Cell;
import viewer.display.ColorDisplayItem;
import viewer.display.ViewerContext;
import viewer.display.Converter;
import viewer.display.ImageLayer;
import viewer.display.MediaMath;
import viewer.display.Messages;
import viewer.display.ModelBinding;
import viewer.display.ObservableValue;
import viewer.display.Page;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterModelDefinition;
import viewer.display.ParameterSource;
import viewer.display.ParameterUpdate;
import viewer.display.ParameterValue;
import viewer.display.ImageProducer;
import viewer.display.ImageProducerListener;
import viewer.display.ImageSupplier;
import viewer.display.PaintedImagePosition;
import viewer.display.ScaledImageView;
import viewer.display.StateSource;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.commonviewer.common.view.windows.ToolWindow;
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
import com.quatetix.mscope.viewer.component.ViewConstants;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class ThumbnailMapComponent extends ComponentBase {
   /**
    * Used only by ThumbnailDownloadFailureHandler.
    */
   private static final Logger logger = Logger.getLogger("ThumbnailMap");

   /**
    * Built once in the static block and shared by ThumbnailMapView and every
    * ThumbnailMapImageView; only the display-state slot carries real parameters, the rest are
    * NoDataParameter.
    */
   static final ComponentSpec<NoDataParameter, NoDataParameter, NoDataParameter, ThumbnailMapParameter, NoDataParameter> parameters;
   /**
    * Cache filled on the first getLogoImage call; later calls reuse the same instance.
    */
   private static BufferedImage logoImage;

   /**
    * Creates a fresh view on each call; createComponent delegates here.
    */
   public ThumbnailMapView newView(ViewerContext ctx) {
      return new ThumbnailMapView(ctx, this);
   }

   @Override
   public String getName() {
      return "thumbnailmap";
   }

   /**
    * Writes the visibility flag through an update edit on the parameter model rather than a direct
    * set, so the change goes through the model's own update path.
    */
   private static void applyVisibility(final boolean enabled, ParameterModel<ThumbnailMapParameter> display) {
      display.update(new ParameterUpdate<ThumbnailMapParameter>() {
         @Override
         public void apply(ParameterEditor<ThumbnailMapParameter> nodes) {
            nodes.set(ThumbnailMapParameter.visibility, Boolean.valueOf(enabled));
         }
      });
   }

   /**
    * Loads the logo icon once and copies it into a BufferedImage of the icon's width and height,
    * and that one image is handed to every ThumbnailImageDisplayView.
    */
   private static BufferedImage getLogoImage() {
      if (logoImage == null) {
         ImageIcon logoIcon = new ImageIcon(ImageLoader.load("images/forelogo_opaque.png"));
         logoImage = new BufferedImage(logoIcon.getIconWidth(), logoIcon.getIconHeight(), 1);
         Graphics logoGraphics = logoImage.getGraphics();
         // Paints the icon at the origin so the buffer holds its pixels; the null observer means
         // no image-loading callbacks are requested.
         logoGraphics.drawImage(logoIcon.getImage(), 0, 0, null);
      }

      return logoImage;
   }

   static {
      // Spec whose default display state comes from ThumbnailMapParameter.defaults, with
      // ThumbnailMapParameterHandler attached.
      parameters = (new ComponentSpecBuilder<NoDataParameter, NoDataParameter, NoDataParameter, ThumbnailMapParameter, NoDataParameter>()).displayState(ThumbnailMapParameter.defaults).withHandler(new ThumbnailMapParameterHandler()).build();
   }

   @Override
   public ViewerComponent createComponent(ViewerContext ctx) {
      return this.newView(ctx);
   }

   /**
    * Per-context view: owns the context-level bindings for the map's tool actions and display
    * parameters, and builds one ThumbnailMapSlideView per cell.
    */
   public static class ThumbnailMapView extends ModelBackedComponent<NoDataParameter, NoDataParameter, NoDataParameter, ThumbnailMapParameter, NoDataParameter> {
      /**
       * Binding from the slide view model to the map's action set; it is resolved for the context
       * here and bound to each page's actions in ThumbnailMapImageView.
       */
      private final ModelBinding<SlideViewModel, ActionSet<ThumbnailMapToolAction>> toolActions;
      /**
       * Binding for the map's parameter model; its resolved context value backs the toggle's
       * visibility state, and each page binds its own display model to it.
       */
      private final ModelBinding<SlideViewModel, ParameterModel<ThumbnailMapParameter>> parameterFilter;

      ThumbnailMapView(ViewerContext ctx, ComponentFactory factory) {
         super(ThumbnailMapComponent.parameters, ctx, factory);
         this.toolActions = ctx.createProvider(new ActionGroupProvider<ThumbnailMapToolAction>(ThumbnailMapToolAction.actions));
         this.parameterFilter = ctx.createProvider(new ParameterModelDefinition(ThumbnailMapParameter.defaults));
         // Context-level parameter model whose visibility value the registered toggle reads and
         // changes.
         ParameterModel<ThumbnailMapParameter> filteredView = this.parameterFilter.resolve(ctx);
         // Registers the toggle under "thumbnailmap", pairing the context-level toggle action with
         // the visibility parameter of filteredView.
         ctx.registerToggleAction("thumbnailmap", this.toolActions.resolve(ctx).getAction(ThumbnailMapToolAction.toggleAction), new ParameterValue(ThumbnailMapParameter.visibility, filteredView));
         // F11 toggles the map
         this.manage(ctx.bindKeyAction(KeyStroke.getKeyStroke(122, 0), this.toolActions.resolve(ctx).getAction(ThumbnailMapToolAction.toggleAction)));
      }

      /**
       * Protected factory hook: buildComponent goes through it, so a subclass can return a
       * subclassed slide view.
       */
      protected ThumbnailMapSlideView createSlideView(Cell cell) {
         return new ThumbnailMapSlideView(cell);
      }

      @Override
      protected ComponentHandler buildComponent(Cell cell) {
         return this.createSlideView(cell);
      }

      /**
       * Per-cell view that builds one ThumbnailMapImageView per page via buildRenderer.
       */
      public class ThumbnailMapSlideView extends ImageDisplayComponent<NoDataParameter, NoDataParameter, NoDataParameter, ThumbnailMapParameter, NoDataParameter> {
         ThumbnailMapSlideView(Cell cell) {
            super(cell, ThumbnailMapView.this);
         }

         /**
          * Protected hook used by buildRenderer, so a subclass can supply its own image view.
          */
         protected ThumbnailMapImageView createImageView(Page page) {
            return new ThumbnailMapImageView(page);
         }

         @Override
         protected ViewComponent buildRenderer(Page page) {
            return this.createImageView(page);
         }

         /**
          * Per-page view: every object it creates or registers is passed to manage, so each is
          * owned by this view.
          */
         public class ThumbnailMapImageView extends ManagedComponent<NoDataParameter, NoDataParameter, NoDataParameter, ThumbnailMapParameter, NoDataParameter> {
            ThumbnailMapImageView(Page page) {
               super(ThumbnailMapComponent.parameters, page, ThumbnailMapSlideView.this);
               ViewerContext ctx = page.getWindowState().getViewer();
               StateSource<ThumbnailMapParameter> display = this.getDisplayModel();
               // Derives the thumbnail URL from the page's slide description.
               ThumbnailUrlConverter url = this.manage(new ThumbnailUrlConverter(page.getSlideDescription()));
               // Derives the media source from the page's render style; the size tracker uses it
               // for rotation.
               ThumbnailImageConverter image = this.manage(new ThumbnailImageConverter(page.getRenderStyle()));
               // The display view gets the logo, URL and media sources, the display-state value, a
               // color item and a download-failure handler for this slide, plus the provider state
               // and the fixed ViewConstants map size.
               ScaledImageView imageDisplayView = this.manage(new ThumbnailImageDisplayView(ThumbnailMapComponent.getLogoImage(), url, image, new ParameterValue<>(ThumbnailMapParameter.displayState, display), new ColorDisplayItem(page.getSlideDescription()), new ThumbnailDownloadFailureHandler(page.getSlideDescription().toString()), ctx.getProviderState(), ViewConstants.MAP_WIDTH, ViewConstants.MAP_HEIGHT));
               // The actions read the display model and a size tracker that follows both the
               // view's image producer and the media-source converter.
               ActionSet<ThumbnailMapToolAction> actions = this.manage(ThumbnailMapToolAction.createActions(display, this.manage(new ThumbnailSizeTracker(imageDisplayView.getImageProducer(), image))));
               ToolBar toolbar = this.manage(new ToolBar("viewer.icon.button.map", new Dimension(12, 12), LookAndFeel.BASIC));
               // Non-opaque so the image under the bottom-left toolbar overlay stays visible.
               toolbar.setOpaque(false);
               imageDisplayView.addOverlay(toolbar, OverlayComponentPosition.SW, InteractiveImageDisplayContext.VisibilityOption.SHOW_ALWAYS);
               // The Destroyable cast picks the manage overload; the result is cast back to the
               // adapter that all the later overlays attach to.
               ImageDisplayContextAdapter adapter = (ImageDisplayContextAdapter) this.manage((Destroyable) new ImageDisplayContextAdapter("thumbnailmap", imageDisplayView, page, toolbar));
               // The segment layer serves both as an overlay and as the tooltip provider, and each
               // registration handle is managed.
               ThumbnailSegmentLayer segmentLayer = this.manage(new ThumbnailSegmentLayer(page.getSlideDescription()));
               this.manage(adapter.addOverlay(segmentLayer));
               this.manage(adapter.addTooltipProvider((ImageDisplayListener) segmentLayer));
               this.manage(adapter.addOverlay((ThumbnailPositionLayer) this.manage(new ThumbnailPositionLayer(page.getRenderStyle()))));
               // A position overlay component pinned to the top-right corner and always shown.
               this.manage(adapter.addOverlay("thumbnailmap", this.manage(new PositionOverlayComponent(page.getRenderStyle())), OverlayComponentPosition.NE, InteractiveImageDisplayContext.VisibilityOption.SHOW_ALWAYS));
               // Seeds visibility from the viewer configuration before the model is bound to the
               // context filter on the next line.
               ThumbnailMapComponent.applyVisibility(ctx.getSelectionSource().isMapVisible(), display);
               this.manage(ThumbnailMapView.this.parameterFilter.bind(page, display));
               this.manage(ThumbnailMapView.this.toolActions.bind(page, actions));
               // Shows the map in a tool window titled from the messages bundle, wiring in the
               // toggle, hide and resize actions; the returned handle is managed too.
               this.manage(page.getWindowState().showWindow("thumbnailmap", imageDisplayView.getRootComponent(), this.manage(new ToolWindow(Messages.get("viewer.views.tools.map.title", new Object[0]), ThumbnailMapParameter.visibility, display, actions.getAction(ThumbnailMapToolAction.toggleAction))), actions.getAction(ThumbnailMapToolAction.hideAction), actions.getAction(ThumbnailMapToolAction.resizeAction)));
               // Publishes the adapter as the page's named context once all overlays and actions
               // are attached.
               page.setNamedContext(adapter);
            }
         }
      }
   }

   /**
    * Maps the render style's painted image position to its mode, the media source the size tracker
    * uses for rotation.
    */
   private static class ThumbnailImageConverter extends Converter<MediaSource, PaintedImagePosition> {
      private ThumbnailImageConverter(ObservableValue<PaintedImagePosition> watchedOperation) {
         super(watchedOperation);
      }

      @Override
      protected MediaSource convert(PaintedImagePosition slide) {
         return slide.getMode();
      }
   }

   /**
    * Derives the thumbnail URL from the render mode's source URL by adding a size parameter with
    * the value applet.
    */
   private static class ThumbnailUrlConverter extends Converter<URL, DisplayedSlideDescription> {
      private ThumbnailUrlConverter(ObservableValue<DisplayedSlideDescription> watchedOperation) {
         super(watchedOperation);
      }

      @Override
      protected URL convert(DisplayedSlideDescription slide) {
         return UrlParams.appendParameter(slide.getRenderMode().getSourceUrl(), "size", "applet");
      }
   }

   /**
    * Logs an info line naming the slide by its description string; the exception is neither logged
    * nor rethrown, so a failed download is otherwise silent.
    */
   private static class ThumbnailDownloadFailureHandler implements FailureHandler {
      private final String thumbnailName;

      private ThumbnailDownloadFailureHandler(String thumbnailName) {
         this.thumbnailName = thumbnailName;
      }

      @Override
      public void handleFailure(ProcessExecutable execution, Exception cause) {
         ThumbnailMapComponent.logger.info("Could not download thumbnail for " + this.thumbnailName);
      }
   }

   /**
    * Tracks the displayed thumbnail's size after rotation and exposes it as a ValueSource2 value.
    * Its size is ImageSize.EMPTY until the first image callback arrives.
    */
   private static class ThumbnailSizeTracker implements ValueSource2, Destroyable {
      private final ImageProducer<PaintedImagePosition> sizeSource;
      private final ObservableValue<MediaSource> imageSource;
      private ImageSize size;
      private ImageProducerListener<PaintedImagePosition> sourceListener;
      private ValueListener<MediaSource> imageListener;

      private ThumbnailSizeTracker(ImageProducer<PaintedImagePosition> sizeSource, ObservableValue<MediaSource> imageSource) {
         this.size = ImageSize.EMPTY;
         this.sourceListener = new ImageProducerListener<PaintedImagePosition>() {
            @Override
            public void imageChanged(ImageProducer<PaintedImagePosition> producer, PaintedImagePosition value) {
               ThumbnailSizeTracker.this.updateSize();
            }
         };
         this.imageListener = new ValueListener<MediaSource>() {
            @Override
            public void valueChanged(ObservableValue<MediaSource> value, MediaSource oldValue) {
               ThumbnailSizeTracker.this.updateSize();
            }
         };
         // Both fields are set before the listeners are added and before updateSize runs, since
         // updateSize reads both of them.
         this.sizeSource = sizeSource;
         this.imageSource = imageSource;
         sizeSource.addListener(this.sourceListener);
         imageSource.addListener(this.imageListener);
         // Initial request, so a size is computed without waiting for the first change event.
         this.updateSize();
      }

      @Override
      public void destroy() {
         // Detaches from both sources and drops the listener references, so later changes from
         // either source no longer reach updateSize.
         this.sizeSource.removeListener(this.sourceListener);
         this.sourceListener = null;
         this.imageSource.removeListener(this.imageListener);
         this.imageListener = null;
      }

      public ImageSize getSize() {
         return this.size;
      }

      /**
       * Asks the producer for its current image; the size changes only when the callback fires, so
       * getSize can return the old value until then.
       */
      private void updateSize() {
         this.sizeSource.requestImage(new ImageSupplier.ImageListener() {
            @Override
            public void onImage(BufferedImage image) {
               // The delivered image's width and height, e.g. 400 and 300, go to
               // MediaMath.rotatedSize together with the current media source.
               ThumbnailSizeTracker.this.size = MediaMath.rotatedSize(new ImageSize(image.getWidth(), image.getHeight()), (MediaSource)ThumbnailSizeTracker.this.imageSource.getValue());
            }
         });
      }

      /**
       * Exposes the tracked size as the ValueSource2 value.
       */
      @Override
      public Object getValue() {
         return this.getSize();
      }
   }
}
