/*
 * Creates the ImageJ tool action for a page. createTool assembles a region-of-interest snapshot
 * context, a selection adapter, a renderer and a JPEG snapshot producer. It registers the
 * resulting action and returns a handle whose deactivate removes and destroys it. Each run of the
 * action asks for confirmation, then builds and executes a new RoiSnapshotProcedure. The protected
 * creation methods let a subclass replace each part.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportActionBinding;
import com.quatetix.mscope.viewer.component.tools.ToolsAction;
import com.quatetix.mscope.viewer.component.tools.ToolsActionProvider;
import com.quatetix.mscope.viewer.component.tools.ImageJChecks;

import javax.swing.JComponent;

public class ToolsComponentFactory implements ToolsActionProvider
{
  private final ActionExecutor executor;
  private final ActionModifier toolActions;
  
  public ToolsComponentFactory(ActionExecutor executor, ActionModifier toolActions)
  {
    this.executor = executor;
    this.toolActions = toolActions;
  }
  
  @Override
  public ActionResult createTool(
    final Page page, 
    final SelectionContext selector, 
    final ActionRegistry registry, 
    ActionModifier modifier,
    final ExportProcedure procedure,
    final JComponent component)
  {
    final SlideRoiSnapshotContext roiContext = new SlideRoiSnapshotContext(
      page,
      procedure,
      executor);
    final SelectionHandler selectionAdapter = new SelectionActionAdapter(selector);
    final ImageProducerFactory imageRenderer = new MagSelectionExporter(component);
    
    // The selection context is passed in the enabled observable's position, and the fixed tool
    // modifiers come before the caller's modifier.
    final ActionBase<ToolsAction> toolComponent = createToolsComponent(
      ToolsAction.fileAction, 
      createSnapshotProducer(page, component), 
      component, 
      selectionAdapter, 
      imageRenderer, 
      selector,
      roiContext,
      toolActions,
      modifier);
    
    registry.addAction(toolComponent);
    // The caller must call deactivate to unregister and destroy the action.
    return new ActionResult()
    {
      @Override
      public void deactivate()
      {
        registry.removeAction(toolComponent);
        toolComponent.destroy();
      }
    };
  }
  
  protected ActionBase<ToolsAction> createToolsComponent(
      ActionContext<ToolsAction> context,
      final SnapshotChooser chooser,
      final JComponent component,
      final SelectionHandler selector,
      final ImageProducerFactory imageRenderer,
      final ObservableValue<Boolean> enabled,
      final RoiSnapshotProcedure.RoiSnapshotContext roiContext,
      final ActionModifier... modifiers)
  {
    return new ExportActionBinding<ToolsAction>(
      context,
      new ActionFactoryProvider()
      {
        @Override
        public Action2 createAction(String arg)
        {
          return new Action2()
          {
            @Override
            public void run()
            {
              // Nothing runs unless ImageJChecks.confirm returns true for the component.
              if (ImageJChecks.confirm(component))
              {
                // A new procedure is built for each run, so no procedure state carries over from
                // one export to the next.
                createProcedure(chooser, selector, imageRenderer, roiContext).execute(); 
              }
            }
          };
        }
      },
      enabled,
      modifiers
    );
  }
  
  protected RoiSnapshotProcedure createProcedure(
    final SnapshotChooser chooser,
    final SelectionHandler selector,
    final ImageProducerFactory imageRenderer,
    final RoiSnapshotProcedure.RoiSnapshotContext roiContext)
  {
    return new RoiSnapshotProcedure(
      chooser,
      imageRenderer, 
      selector, 
      roiContext);
  }
  
  protected SnapshotChooser createSnapshotProducer(
    final Page page,
    final JComponent component)
  {
    // Only the page's slide description and data value are handed on; the producer creates a temp
    // file separately for each export.
    return new JpegSnapshotProducer(
      page.getSlideDescription(), 
      page.getDataValue(),
      component);
  }
}
