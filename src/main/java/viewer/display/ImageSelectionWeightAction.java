/*
 * Turns an (image index, weight) pair into a transaction that sets that image's opacity, and
 * activates the image when the weight is above zero.
 */
package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

class ImageSelectionWeightAction
        extends ParameterValueAction<Pair<Integer, Double>, ImageSelectionParameter>
{
    public ImageSelectionWeightAction(ParameterStore<ImageSelectionParameter> parameters)
    {
        super(parameters);
    }

    @Override
    protected ParameterTransaction<ImageSelectionParameter> createTransaction(final Pair<Integer, Double> input)
    {
        return new ParameterTransaction<ImageSelectionParameter>()
        {
            @Override
            public void apply(ParameterEditor<ImageSelectionParameter> editor)
            {
                // The weight is unboxed, so the pair's second value must not be null; out-of-range
                // values are pinned, e.g. 1.7 becomes 1.0 and -0.2 becomes 0.0.
                double weight = input.second;
                weight = NumberUtil.clamp(weight, 0.0, 1.0);
                editor.put(ImageSelectionParameter.OPACITY, input.first, weight);
                // A weight of zero never deactivates an image; a positive weight only adds the
                // image when it is absent.
                if (weight > 0 && !editor.contains(ImageSelectionParameter.ACTIVE, input.first))
                {
                    editor.add(ImageSelectionParameter.ACTIVE, input.first);
                }
            }
        };
    }

}
