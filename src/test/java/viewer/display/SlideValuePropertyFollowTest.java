package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollectionProvider;
import com.quatetix.mscope.viewer.component.annotations.model.SwitchableAnnotationModelCollection;
import com.quatetix.mscope.viewer.component.attributes.AttributeStateParameter;

import org.junit.jupiter.api.Test;

/**
 * What a viewer-wide sidebar resolves before any page exists (a parameter model, an annotation collection, the
 * selected annotation) follows the value that the active page binds later, and falls back when the page goes.
 */
class SlideValuePropertyFollowTest {

    @Test
    void viewerValuesResolvedEarlyFollowTheActivePage() {
        SlideValueProperty<String, ParameterModel<AttributeStateParameter>, ValueProvider<ParameterModel<AttributeStateParameter>>> models =
            new SlideValueProperty<String, ParameterModel<AttributeStateParameter>, ValueProvider<ParameterModel<AttributeStateParameter>>>(
                "viewer", new ParameterProvider<AttributeStateParameter>(AttributeStateParameter.PARAMETERS));
        SlideValueProperty<String, AnnotationModelCollection, ValueProvider<AnnotationModelCollection>> collections =
            new SlideValueProperty<String, AnnotationModelCollection, ValueProvider<AnnotationModelCollection>>(
                "viewer", new AnnotationModelCollectionProvider());
        SlideValueProperty<String, ObservableValue<AnnotationModel>, ValueProvider<ObservableValue<AnnotationModel>>> selections =
            new SlideValueProperty<String, ObservableValue<AnnotationModel>, ValueProvider<ObservableValue<AnnotationModel>>>(
                "viewer", new NullableValueSource<ObservableValue<AnnotationModel>>(new ConstantValue<AnnotationModel>(null)));
        ParameterModel<AttributeStateParameter> viewerModel = models.get("viewer");
        SwitchableAnnotationModelCollection viewerCollection = (SwitchableAnnotationModelCollection) collections.get("viewer");
        ObservableValue<AnnotationModel> viewerSelection = selections.get("viewer");

        StateValue<AttributeStateParameter> pageModel = new StateValue<AttributeStateParameter>(AttributeStateParameter.PARAMETERS);
        pageModel.update(new ParameterTransaction<AttributeStateParameter>() {
            @Override
            public void apply(ParameterEditor<AttributeStateParameter> editor) {
                editor.set(AttributeStateParameter.overlayVisible, Boolean.TRUE);
            }
        });
        SwitchableAnnotationModelCollection pageCollection =
            new SwitchableAnnotationModelCollection(AnnotationModelCollectionProvider.emptyCollection);
        ValueHolder<AnnotationModel> pageSelection = new ValueHolder<AnnotationModel>(null);
        models.bind("page", pageModel);
        collections.bind("page", pageCollection);
        selections.bind("page", pageSelection);
        models.onSwapped("page", "viewer");
        collections.onSwapped("page", "viewer");
        selections.onSwapped("page", "viewer");

        assertEquals(Boolean.TRUE, viewerModel.get(AttributeStateParameter.overlayVisible));
        assertSame(pageCollection, viewerCollection.getActiveCollection());
        assertSame(pageSelection, ((ValueHolder<AnnotationModel>) viewerSelection).getSource());

        models.onReplaced("page", "viewer");
        collections.onReplaced("page", "viewer");
        assertEquals(Boolean.FALSE, viewerModel.get(AttributeStateParameter.overlayVisible));
        assertSame(AnnotationModelCollectionProvider.emptyCollection, viewerCollection.getActiveCollection());
    }
}
