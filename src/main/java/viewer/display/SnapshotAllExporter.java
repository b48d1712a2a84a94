/*
 * Registers two whole-view snapshot actions under the ids "snapshotall" and "snapshotallcb", one
 * saving to a file and one copying to the clipboard. Both share one procedure context built from
 * the constructor's executor and the arguments of register, and each run creates a new procedure
 * over the application state. Every action and registration is tracked by the ButtonFactory that
 * register returns.
 */
package viewer.display;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.viewer.component.export.ExportAction;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;

import javax.swing.JComponent;

public class SnapshotAllExporter
{
  private final ActionExecutor context;
  
  public SnapshotAllExporter(ActionExecutor context)
  {
    this.context = context;
  }
  
  public ActionResult register(
    final ViewerContext componentContext,
    final JComponent component,
    final ExportProcedure procedure,
    final ActionModifier commandFactory)
  {
    ButtonFactory result = new ButtonFactory();
    // The context's getters read from the viewer context on each call, so the event bus is fetched
    // only when a procedure asks for it.
    final AbstractExportProcedure.ExportProcedureContext procedureContext = 
      new AbstractExportProcedure.ExportProcedureContext()
    {
      @Override
      public ActionExecutor getExecutor()
      {
        return context;
      }

      @Override
      public EventBus getEventBus()
      {
        return componentContext.getActionEvents();
      }

      @Override
      public JComponent getComponent()
      {
        return component;
      }

      @Override
      public ExportProcedure getProcedure()
      {
        return procedure;
      }
    };

    // The action itself is tracked as well as its registration, so the returned registry holds
    // both.
    result.track(componentContext.registerAction("snapshotall",
      result.track(new ActionBase<ExportAction>(ExportAction.SNAPSHOT_ALL_TO_FILE, new ActionFactoryProvider()
      {
        @Override
        public Action2 createAction(String selectionId)
        {
          return new Action2()
          {
            @Override
            public void run() throws Exception
            {
              // The application state is read when the action runs, not when it is registered.
              FileSnapshotProcedure proc = new FileSnapshotProcedure(
                procedureContext,
                componentContext.getApplicationState());
              proc.execute();
            }
          };
        }
      }, commandFactory))));
    
    result.track(componentContext.registerAction("snapshotallcb", 
      result.track(new ActionBase<ExportAction>(ExportAction.SNAPSHOT_ALL_TO_CLIPBOARD, new ActionFactoryProvider()
      {
        @Override
        public Action2 createAction(String selectionId)
        {
          return new Action2()
          {
            @Override
            public void run() throws Exception
            {
              // Mirrors the file action, differing only in the procedure type, the action id and
              // the export action constant.
              ClipboardSnapshotProcedure proc = new ClipboardSnapshotProcedure(
                  procedureContext,
                  componentContext.getApplicationState());
              proc.execute();
            }
          };
        }
      }, commandFactory))));
    return result;
  }
}
