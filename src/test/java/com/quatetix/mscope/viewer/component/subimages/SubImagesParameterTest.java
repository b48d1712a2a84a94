package com.quatetix.mscope.viewer.component.subimages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.media.SubImageType;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import viewer.display.AnnotationLayer;
import viewer.display.ImageResult;
import viewer.display.ObservableValueImpl;
import viewer.display.ParameterState;
import viewer.display.StateValue;
import viewer.display.SubImageRequest;
import viewer.display.SubImageResultHandler;
import viewer.display.SubImageView;

class SubImagesParameterTest {

    @Test
    void aLoadedLabelMakesTheSubImageViewAvailableBeforeATypeIsChosen() {
        // the page's state follows the slide's cached state, which the loader's result handler fills
        StateValue<SubImagesParameter> slideState = new StateValue<SubImagesParameter>(SubImagesParameter.DESCRIPTOR);
        ParameterState<SubImagesParameter> pageState = new ParameterState<SubImagesParameter>(SubImagesParameter.DESCRIPTOR);
        pageState.setState(slideState);
        SubImageView view = new SubImageView(pageState, new ObservableValueImpl<Boolean>(Boolean.TRUE));
        assertFalse(view.isAvailable());

        final BufferedImage label = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        // the view's listener looks up its type, none yet, when the image arrives (it threw on the sorted map)
        new SubImageResultHandler(slideState).onResult(new ImageResult<SubImageRequest>() {
            @Override
            public BufferedImage getImage() {
                return label;
            }

            @Override
            public SubImageRequest getKey() {
                return new SubImageRequest(SubImageType.LABEL, AnnotationLayer.EMPTY);
            }
        });

        assertTrue(view.isAvailable());
        view.setSubImageType(SubImageType.LABEL);
        assertSame(label, view.getImage());
    }
}
