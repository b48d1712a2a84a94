/*
 * Adds region snapshot actions, one to a file and one to the clipboard, to an export action
 * collection. Both actions share one ROI context, selection handler and MagnifierSelector, differ
 * only in their SnapshotChooser, and are bound to the selection state. Each run builds a
 * RoiSnapshotProcedure from the chooser, producer factory, handler and context. The factory
 * methods are protected, so a subclass can replace the procedure or the outputs.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.ExportAction;
import com.quatetix.mscope.viewer.component.export.ExportOperation;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportActionBinding;

import javax.swing.JComponent;

public class SnapshotExportFactory implements ExportOperation
{
  private final ActionExecutor context;
  private final ActionModifier commandFactory;

  public SnapshotExportFactory(
    ActionExecutor context, 
    ActionModifier commandFactory)
  {
    this.context = context;
    this.commandFactory = commandFactory;
  }
  
  @Override
  public ActionResult export(
    final Page page,
    SelectionContext selectionState,
    final ExportOperation.ExportActionCollection actionsCollection, 
    ActionModifier commandFactory,
    final ExportProcedure procedure,
    JComponent component)
  {
    final SlideRoiSnapshotContext roiContext = 
      new SlideRoiSnapshotContext(
        page,
        procedure,
        context);
    // One adapter and one selector serve both actions, so any state they keep is shared between
    // them.
    final SelectionActionAdapter selectionHandler = new SelectionActionAdapter(selectionState);
    final MagnifierSelector producerFactory = new MagnifierSelector(component);
    
    // Each action receives the factory's own modifier first, followed by the one passed to export.
    final ActionBase<ExportAction> fileAction = 
      createAction(
        ExportAction.SNAPSHOT_TO_FILE,
        createFileOutput(page, component),
        selectionHandler,
        producerFactory,
        selectionState,
        roiContext,
        this.commandFactory,
        commandFactory);

    final ActionBase<ExportAction> clipboardAction = 
      createAction(
        ExportAction.SNAPSHOT_TO_CLIPBOARD,
        createClipboardOutput(),
        selectionHandler,
        producerFactory,
        selectionState,
        roiContext,
        this.commandFactory,
        commandFactory);

    actionsCollection.addAction(fileAction);
    actionsCollection.addAction(clipboardAction);
    
    // Deactivation removes both actions from the collection, clipboard first, and then destroys
    // the file action.
    ActionResult result = new ActionResult()
    {
      @Override
      public void deactivate()
      {
        actionsCollection.removeAction(clipboardAction);
        actionsCollection.removeAction(fileAction);
        
        fileAction.destroy();
      }
    };
    
    return result;
  }
  
  /**
   * Wraps the procedure launch in an ExportActionBinding tied to selectionState; the created
   * action does not use the selection id passed to the factory.
   */
  protected ActionBase<ExportAction> createAction(
    final ActionContext<ExportAction> context,
    final SnapshotChooser chooser,
    final SelectionHandler handler,
    final ImageProducerFactory producerFactory,
    final ObservableValue<Boolean> selectionState,
    final RoiSnapshotProcedure.RoiSnapshotContext roiContext,
    ActionModifier... modifiers)
  {
    ExportActionBinding<ExportAction> action = new ExportActionBinding<ExportAction>(
        context,
        new ActionFactoryProvider()
        {
          @Override
          public Action2 createAction(final String selectionId)
          {
            return new Action2() 
            {
              @Override
              public void run() throws Exception
              {
                // A new procedure is made on every run, so each snapshot starts with a fresh
                // procedure object.
                RoiSnapshotProcedure proc = createProcedure(
                  chooser, 
                  handler, 
                  producerFactory, 
                  roiContext);
                proc.execute();
              }
            };
          }
        }, 
        selectionState, 
        modifiers);
    
    return action;
  }
  
  protected RoiSnapshotProcedure createProcedure(
    SnapshotChooser chooser,
    SelectionHandler handler,
    ImageProducerFactory producerFactory,
    RoiSnapshotProcedure.RoiSnapshotContext roiContext)
  {
    return new RoiSnapshotProcedure(
      chooser,
      producerFactory,
      handler,
      roiContext);
  }
  
  /**
   * The file output reads the page's slide description and image data values when it opens its
   * chooser, not when it is created here.
   */
  protected SnapshotChooser createFileOutput(final Page page, JComponent component)
  {
    return new FileSnapshotOutput(
      page.getSlideDescription(),
      page.getDataValue(),
      component);
  }
  
  /**
   * The clipboard output needs no page or component, since it never prompts.
   */
  protected SnapshotChooser createClipboardOutput()
  {
    return new ClipboardSnapshotOutput();
  }
}
