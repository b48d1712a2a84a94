/*
 * Turns a factory that needs an AnnotationModel into the name-based provider that ActionBase
 * takes. Each named action looks up the model from the observable source only when it runs, so one
 * action group follows whichever annotation is current. The constructor wraps the factory and
 * source in the private provider, and each run builds a fresh inner action and runs it at once.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

/**
 * Action class that can create an action on a cached {@code AnnotationModel}.
 */
class AnnotationActionGroup extends ActionBase<AnnotationAction> {
  AnnotationActionGroup(final ActionContext<AnnotationAction> context,
                        final ActionFactory<AnnotationModel> actionFactory,
                        final ObservableValue<AnnotationModel> modelSource,
                        final ActionModifier... modifiers) {
    // The source itself is handed on rather than its current value, so the model lookup is put off
    // until the action runs.
    super(context, new ModelActionFactory(actionFactory, modelSource), modifiers);
  }

  private static class ModelActionFactory implements ActionFactoryProvider {
    private final ActionFactory<AnnotationModel> modelActionFactory;
    private final ValueSource2<AnnotationModel> modelSource;

    private ModelActionFactory(final ActionFactory<AnnotationModel> modelActionFactory,
                               final ValueSource2<AnnotationModel> modelSource) {
      this.modelActionFactory = modelActionFactory;
      this.modelSource = modelSource;
    }

    @Override
    public Action2 createAction(final String actionName) {
      return new Action2() {
        @Override
        public void run() throws Exception {
          // Reading the model here, not in createAction, means an action made earlier still acts
          // on the model that is current when it fires.
          modelActionFactory.createAction(modelSource.getValue(), actionName).run();
        }
      };
    }
  }
}
