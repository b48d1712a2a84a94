/*
 * Component factory named "status"; its panel feeds the viewer's status bar and paints overlays on
 * each page. The panel builds position, magnification and message text models from the context and
 * binds them under string keys. It also binds interactions as "imageAcquisition" and attaches an
 * error message display to the root window. onRelease destroys the three text models. Each page
 * gets the extraction overlay, plus a derived-image warning driven by an ExportEnabledState when
 * modified images are indicated.
 */
package viewer.display;

import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.component.ComponentAction;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.BasicComponentAction;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.awt.Container;

public class StatusComponent extends ComponentBase
{
  @Override
  public ViewerComponent createComponent(ViewerContext context)
  {
    return new StatusPanel(context, this);
  }

  @Override
  public String getName()
  {
    return "status";
  }

  public static class StatusPanel extends ModelBackedComponent
  {
    private final PositionStatus positionStatus;
    private final MessageStatus messageStatus;
    private final MagnificationStatus magnificationStatus;
    private final boolean detailed;

    StatusPanel(ViewerContext context, ComponentFactory source)
    {
      super(context, source);

      // Read once at construction, so a later change of this setting does not affect an existing
      // panel.
      detailed = context.getSelectionSource().isModifiedImageIndicated();
      positionStatus = new PositionStatus(context.getStatusMessages(), context.getImages());
      messageStatus = new MessageStatus(context.getMessageEvents());
      magnificationStatus = new MagnificationStatus(context.getImages());

      // Each binding result is passed to register, while the models themselves are destroyed
      // explicitly in onRelease.
      register(context.applyStringValue("mouse", positionStatus));
      register(context.applyStringValue("magnification", magnificationStatus));
      register(context.applyStringValue("messages", messageStatus));
      register(context.bindValue("imageAcquisition", context.getInteractions()));
      
      Container frame = ViewerWindow.getInstance().getRootContainer();
      register(new ErrorMessageDisplay(context.getMessageEvents(), frame));
    }

    @Override
    public void onRelease()
    {
      // Destroying the models removes their listeners from the context's holders and the message
      // bus.
      messageStatus.destroy();
      magnificationStatus.destroy();
      positionStatus.destroy();
    }

    @Override
    protected ComponentHandler buildComponent(Cell cell)
    {
      return new SlideLayer(cell);
    }

    private class SlideLayer extends ImageDisplayComponent
    {
      private SlideLayer(Cell cell)
      {
        super(cell, StatusPanel.this);
      }

      @Override
      protected ViewComponent buildRenderer(Page page)
      {
        return new SlideOverlayLayer(page);
      }

      private class SlideOverlayLayer extends ManagedComponent
      {
        private final ImageOverlay overlay;

        private SlideOverlayLayer(Page page)
        {
          super(page, SlideLayer.this);

          // Kept in a field because the same overlay is added to the page here and to each
          // presenter context in buildPresenter.
          overlay = register(new ExtractionOverlay(page.getSlideDescription()));
          
          // Built and registered on every page, even when detailed is false and no painter reads
          // it.
          ExportEnabledState exportEnabled = 
              register(new ExportEnabledState(page.getRenderStyle(), page.getSlideDescription()));
          if (detailed)
          {
            // The warning painter is added to the page before the extraction overlay.
            register(page.addOverlay(register(
                new DerivedImageWarningPainter(exportEnabled, page.getDisplayState()))));
          }

          register(page.addOverlay(overlay));
        }

        @Override
        protected ComponentAction buildPresenter(NamedDisplayContext context)
        {
          // Each presenter context receives the same overlay instance that the page holds.
          return new BasicComponentAction(context.addOverlay(overlay))
          {
          };
        }
      }
    }
  }
}
