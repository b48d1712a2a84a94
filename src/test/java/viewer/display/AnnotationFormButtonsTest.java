package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.Rectangle;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;
import com.quatetix.mscope.viewer.component.navigation.NavigationFeaturesTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The annotation form's buttons, made from the actions that the viewer's property hands out for its active page:
 * each shows its action's text, the magnification button the zoom stored with the selected annotation.
 */
class AnnotationFormButtonsTest {

    @Test
    void theFormsButtonsShowTheirActionsTextAndTheStoredMagnification() throws Exception {
        final ObservableValueImpl<AnnotationModel> selection = new ObservableValueImpl<AnnotationModel>(null);
        ValueHolder<DisplayedSlideDescription> slide = new ValueHolder<DisplayedSlideDescription>(
            NavigationFeaturesTest.describing(NavigationFeaturesTest.pyramid(1, 0.5, 0.25)));
        final Action2 updateRmi = new MagAwareAnnotationAction(AnnotationAction.UPDATE_RMI,
            new ObservableValueImpl<PaintedImagePosition>(null), slide, selection);
        final Action2 save = new ActionBase<AnnotationAction>(AnnotationAction.SAVE, name -> Action2.NONE);
        final Action2 fromFrame = new ActionBase<AnnotationAction>(AnnotationAction.SET_FROM_FRAME, name -> Action2.NONE);
        final ActionGroup<String> title = new GenericActionGroup<String, AnnotationAction>(AnnotationAction.EDIT_TITLE,
            (value, name) -> Action2.NONE);
        ActionSet<AnnotationAction> page = new ActionSet<AnnotationAction>(Destroyable.NONE) {
            @Override
            public Action2 getAction(ActionContext<AnnotationAction> context) {
                return context == AnnotationAction.UPDATE_RMI ? updateRmi : context == AnnotationAction.SAVE ? save
                    : context == AnnotationAction.SET_FROM_FRAME ? fromFrame : AnnotationAction.DEFAULT.getAction(context);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> ActionGroup<T> getAction(GenericActionContext<T, AnnotationAction> context) {
                return context == AnnotationAction.EDIT_TITLE ? (ActionGroup<T>) title : AnnotationAction.DEFAULT.getAction(context);
            }
        };
        SlideValueProperty<String, ActionSet<AnnotationAction>, ValueProvider<ActionSet<AnnotationAction>>> property =
            new SlideValueProperty<String, ActionSet<AnnotationAction>, ValueProvider<ActionSet<AnnotationAction>>>(
                "viewer", new ActionGroupProvider<AnnotationAction>(AnnotationAction.DEFAULT));
        AnnotationFormView form = new AnnotationFormView(selection,
            new ObservableValueImpl<MediaSetItem>(MediaSetItem.EMPTY), property.get("viewer"));
        property.onTransition("page", "viewer");
        property.bind("page", page);
        property.onSwapped("page", "viewer");
        EventQueue.invokeAndWait(() -> { });
        assertEquals("Save", text(form, "save"));
        assertEquals("Store magnification", text(form, "updatermi"));

        // a 40X slide: the annotation saved at a quarter of it, then stored at half of it
        Annotation annotation = new Annotation();
        annotation.setRelMagIdx(0.25);
        annotation.setShape(new Rectangle());
        annotation.setArea(1);
        annotation.setPerimeter(4);
        AnnotationModel model = new AnnotationModel(AnnotationLayer.NONE, null);
        model.setAnnotation(annotation);
        model.setSelected(true);
        selection.set(model);
        EventQueue.invokeAndWait(() -> { });
        assertEquals("Store magnification (10X)", text(form, "updatermi"));
        assertNotNull(withText(form, "From this frame"));
        model.setRelMagIdx(0.5);
        EventQueue.invokeAndWait(() -> { });
        assertEquals("Store magnification (20X)", text(form, "updatermi"));
    }

    private static String text(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            String found = name.equals(child.getName()) ? ((AbstractButton) child).getText()
                : child instanceof Container ? text((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Component withText(Container parent, String text) {
        for (Component child : parent.getComponents()) {
            Component found = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) ? child
                : child instanceof Container ? withText((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
