/*
 * Lets a value-typed action group act on the current annotation model. A factory that takes a pair
 * of model and value is wrapped so that it looks like a factory of the value alone. At run time
 * the model is read from the observable source and paired with the value before the inner action
 * is built and run.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action class that can create an action on a cached {@code AnnotationModel}.
 */
class GenericAnnotationActionGroup<T> extends GenericActionGroup<T, AnnotationAction> {
  GenericAnnotationActionGroup(final GenericActionContext<T, AnnotationAction> context,
                        final ActionFactory<Pair<AnnotationModel, T>> actionFactory,
                        final ObservableValue<AnnotationModel> modelSource,
                        final ActionModifier... modifiers) {
    // The source, not its value, is passed on, so the model is chosen per run rather than at
    // construction.
    super(context, new GenericActionFactory(actionFactory, modelSource), modifiers);
  }

  /**
   * This class adapts Pair-based factories to the single value type T that GenericActionGroup
   * works with.
   */
  private static class GenericActionFactory<T> implements ActionFactory<T> {
    private final ActionFactory<Pair<AnnotationModel, T>> valueActionFactory;
    private final ValueSource2<AnnotationModel> modelSource;

    private GenericActionFactory(final ActionFactory<Pair<AnnotationModel, T>> valueActionFactory,
                                 final ValueSource2<AnnotationModel> modelSource) {
      this.valueActionFactory = valueActionFactory;
      this.modelSource = modelSource;
    }

    @Override
    public Action2 createAction(final T value, final String actionName) {
      return new Action2() {
        @Override
        public void run() throws Exception {
          // A new Pair is built on each run, from the model current at that moment and the value
          // given at creation.
          valueActionFactory.createAction(new Pair<>(modelSource.getValue(), value), actionName).run();
        }
      };
    }
  }
}
