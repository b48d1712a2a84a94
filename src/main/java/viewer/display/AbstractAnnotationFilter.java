package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.EtsLayer;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * A base class for filtering actions based on the selected annotation.
 */
abstract class AbstractAnnotationFilter extends ActionStateBase {

    private final EtsLayer source;
    /**
     * Starts false, and only refresh changes it, so the action stays disabled until the layer
     * reports its first change. The field is volatile, so a reader on another thread sees the
     * latest value.
     */
    private volatile boolean accepted = false;

    AbstractAnnotationFilter(EtsLayer source) {
        this.source = source;
        source.addListener(new ChangeListener4<EtsLayer, AnnotationModel>() {
            @Override
            public void changed(EtsLayer layer, AnnotationModel change) {
                refresh();
            }
        });
    }

    @Override
    protected boolean isEnabled(ActionContext context, String mixedModeName) {
        return accepted;
    }

    protected void refresh() {
        AnnotationModel selected = source.getModel();
        // Having no selection counts as accepted, so the action is enabled when nothing is
        // selected.
        boolean accept = (selected == null) || accepts(selected);
        // Listeners are told only when the state actually flips, not on every layer change.
        if (accepted != accept) {
            accepted = accept;
            fireStateChanged();
        }
    }

    /**
     * Test if the currently selected annotation passes the filter.
     * @param current the current selected annotation
     * @return {@code true} if the annotation is accepted by this filter, {@code false} otherwise
     */
    abstract protected boolean accepts(AnnotationModel current);
}
