package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.tools.ImageJChecks;
import com.quatetix.mscope.viewer.component.tools.ToolsAction;

import javax.swing.JComponent;

/**
 * Registers the toolbar action that exports the current view to ImageJ.
 */
public class ExportProcedureFactory {

    private final ActionExecutor viewerContext;

    public ExportProcedureFactory(ActionExecutor viewerContext) {
        this.viewerContext = viewerContext;
    }

    /**
     * Creates a {@link AbstractExportProcedure} for JPEG files and
     * arranges to run it from the toolbar.
     * @param componentContext Context for the component that will register this action in its toolbar.
     * @param component Calling component
     * @param exportProcedure the export procedure handed to the created procedure's context
     * @param modifier the modifier
     * @return the registrations made here
     */
    public ActionResult createExport(final ViewerContext componentContext,
            final JComponent component, final ExportProcedure exportProcedure,
            ActionModifier modifier) {
        // Tracks both the action and its registration under "imagejall". This tracker is what the
        // caller gets back.
        final ButtonFactory buttons = new ButtonFactory();
        // Hands the procedure the executor, the component and the given procedure. The event bus
        // is fetched from the component context on each call, not captured here.
        final AbstractExportProcedure.ExportProcedureContext context = new AbstractExportProcedure.ExportProcedureContext() {
            @Override
            public ActionExecutor getExecutor() {
                return viewerContext;
            }

            @Override
            public EventBus getEventBus() {
                return componentContext.getActionEvents();
            }

            @Override
            public JComponent getComponent() {
                return component;
            }

            @Override
            public ExportProcedure getProcedure() {
                return exportProcedure;
            }
        };
        buttons.track(componentContext.registerAction("imagejall",
                buttons.track(new ActionBase(ToolsAction.allFilesAction,
                        new ActionFactoryProvider() {
                            @Override
                            public Action2 createAction(String name) {
                                return new Action2() {
                                    @Override
                                    public void run() throws Exception {
                                        if (ImageJChecks.confirm(component)) {
                                            new ImageJExportProcedure(context, componentContext.getApplicationState()).execute();
                                        }
                                    }
                                };
                            }

                        }, modifier))));
        return buttons;
    }

}
