/*
 * Turns a factory for single-annotation actions into one action that runs it for every annotation
 * in a collection that passes a filter. The constructors hand the base class a
 * ForEachModelFactory; its action, when run, walks the collection in iteration order and creates
 * and runs one action per accepted model with the same string argument.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class AnnotationBulkAction extends ActionBase<AnnotationAction> {

    AnnotationBulkAction(ActionContext<AnnotationAction> context,
        ActionFactory<AnnotationModel> sourceFactory,
        AnnotationModelCollection annotations,
        ActionModifier... modifiers) {
        // Without an explicit filter every annotation is processed, through ACCEPT_ALL.
        this(context, sourceFactory, annotations, ACCEPT_ALL, modifiers);
    }

    AnnotationBulkAction(ActionContext<AnnotationAction> context,
        ActionFactory<AnnotationModel> sourceFactory,
        AnnotationModelCollection annotations,
        ModelPredicate<AnnotationModel> filter,
        ActionModifier... modifiers) {
        super(context, new ForEachModelFactory(sourceFactory, annotations, filter), modifiers);
    }

    /**
     * Stateless, so one instance is shared by all bulk actions.
     */
    private static final ModelPredicate<AnnotationModel> ACCEPT_ALL =
        new ModelPredicate<AnnotationModel>() {
            @Override
            public boolean accepts(AnnotationModel model) {
                return true;
            }
        };

    private static class ForEachModelFactory implements ActionFactoryProvider {

        private final ActionFactory<AnnotationModel> factory;
        private final AnnotationModelCollection annotations;
        private final ModelPredicate<AnnotationModel> filter;

        private ForEachModelFactory(
            ActionFactory<AnnotationModel> factory,
            AnnotationModelCollection annotations,
            ModelPredicate<AnnotationModel> filter) {
            this.factory = factory;
            this.annotations = annotations;
            this.filter = filter;
        }

        @Override
        public Action2 createAction(final String s) {
            return new Action2() {
                @Override
                public void run() throws Exception {
                    for (AnnotationModel model : annotations) {
                        if (filter.accepts(model)) {
                            // Each per-model action runs to completion before the next; an
                            // exception stops the loop, leaves later models unprocessed, and
                            // propagates out of run.
                            factory.createAction(model, s).run();
                        }
                    }
                }
            };
        }
    }
}
