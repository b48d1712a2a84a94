/*
 * Adds a print-screen action to an export action collection. Each run of the action builds a fresh
 * PrintProcedure over a context that takes its image producer and painter from the page. The
 * returned result removes and destroys the action when it is deactivated.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.viewer.component.export.ExportAction;
import com.quatetix.mscope.viewer.component.export.ExportOperation;
import com.quatetix.mscope.viewer.component.export.common.procedure.BasicProcedureContext;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;

import javax.swing.JComponent;

public class PrintScreenExportFactory implements ExportOperation
{
  private final ActionExecutor context;
  private final ActionModifier commandFactory;

  public PrintScreenExportFactory(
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
    // The action receives both the modifier given at construction and the one passed to export.
    final ActionBase<ExportAction> action = new ActionBase<ExportAction>(
      ExportAction.PRINT_SCREEN,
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
              // A new procedure is made per run, so no procedure object is reused between prints.
              PrintProcedure exporter = new PrintProcedure(
                new PrintScreenContext(procedure, PrintScreenExportFactory.this.context, page));
              
              exporter.execute();
            }
          };
        }
      }, 
      this.commandFactory, 
      commandFactory);
    actionsCollection.addAction(action);
    
    ActionResult result = new ActionResult()
    {
      @Override
      public void deactivate()
      {
        // The action is taken out of the collection before it is destroyed.
        actionsCollection.removeAction(action);
        action.destroy();
      }
    };
    
    return result;
  }
  
  /**
   * Adapts a page to PrintSource: page, procedure and executor go to the base context, and both
   * getters read from the inherited page field on each call.
   */
  private static class PrintScreenContext 
    extends BasicProcedureContext
    implements PrintProcedure.PrintSource
  {
    
    private PrintScreenContext(
      ExportProcedure procedure, 
      ActionExecutor executor, 
      Page page)
    {
      super(page, procedure, executor);
    }

    @Override
    public ImageProducer<PaintedImagePosition> getImageSource()
    {
      return page.getImageProducer();
    }

    @Override
    public ImagePainter getImageDisplay()
    {
      return page.getImagePainter();
    }
  }
}
