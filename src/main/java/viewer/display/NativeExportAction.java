/*
 * Registers the native export action, which starts an ROI selection followed by a
 * native-resolution download of the selected region. Its enablement comes from a
 * NativeExportEnabler that tracks the page's slide description and painted image position. The
 * ActionResult returned from export removes and destroys the binding and destroys the enabler,
 * detaching its listeners.
 */
package viewer.display;

import javax.swing.JComponent;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.ExportAction;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportActionBinding;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.RoiProcedureContextImpl;

/**
 * Native export action for ROI.
 */
public class NativeExportAction implements com.quatetix.mscope.viewer.component.export.ExportOperation {

    /**
     * The executor is handed to each NativeExportHost; the ActionModifier field is passed to the
     * binding alongside the per-call modifier.
     */
    private final ActionExecutor context;
    private final ActionModifier actionHost;

    public NativeExportAction(ActionExecutor context, ActionModifier actionHost) {
        this.context = context;
        this.actionHost = actionHost;
    }

    @Override
    public ActionResult export(final Page page, final SelectionContext selection, final ExportActionCollection actionsHost,
                              ActionModifier selectionActions,
                              final ExportProcedure procedure, final JComponent actionHost) {
        // Created per export call, so each registration listens to its own page until deactivate
        // destroys it.
        final NativeExportEnabler enabler = new NativeExportEnabler(page.getSlideDescriptions(), page.getImagePositionProvider());

        // The factory creates a fresh procedure on every run, so each invocation starts its own
        // ROI selection.
        final ExportActionBinding<ExportAction> binding = new ExportActionBinding<ExportAction>(ExportAction.NATIVE, new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String name) {
                return new Action2() {
                    @Override
                    public void run() {
                        // start ROI selection with native export procedure
                        new NativeExportProcedure(new SelectionActionAdapter(selection), new NativeExportHost(
                                procedure, context, page)).execute();
                    }
                };
            }
        }, selection, this.actionHost,
                enabler,
                selectionActions
        );

        actionsHost.addAction(binding);
        return new ActionResult() {
            @Override
            public void deactivate() {
                actionsHost.removeAction(binding);
                binding.destroy();
                enabler.destroy();
            }
        };
    }

    /**
     * Gives NativeExportProcedure the page's slide description source; the procedure reads its
     * value once when built.
     */
    private static class NativeExportHost extends RoiProcedureContextImpl implements NativeExportProcedure.NativeExportContext {
        private NativeExportHost(ExportProcedure procedure, ActionExecutor executor, Page page) {
            super(page, procedure, executor);
        }

        @Override
        public ValueSource2<DisplayedSlideDescription> getSlideSource() {
            return page.getSlideDescription();
        }
    }
}
