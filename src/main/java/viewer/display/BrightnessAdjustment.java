/*
 * Turns a pair into a brightness edit of the image selection: the first value keys the image, and
 * the created transaction stores the brightness for that key and adds the key to the active set if
 * it is absent.
 */
package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

class BrightnessAdjustment extends ParameterValueAction<Pair<Integer, Integer>, ImageSelectionParameter>
{
  BrightnessAdjustment(
    StateSource<ImageSelectionParameter> selection)
  {
    super(selection);
  }

  @Override
  protected ParameterTransaction<ImageSelectionParameter> createTransaction(final Pair<Integer, Integer> pair)
  {
    return new ParameterTransaction<ImageSelectionParameter>()
    {
      @Override
      public void apply(ParameterEditor<ImageSelectionParameter> selectionEditor)
      {
        // Out-of-range input is pinned rather than rejected, so 300 becomes 255 and -400 becomes
        // -255.
        int value = NumberUtil.clamp(pair.second, -255, 255);
        selectionEditor.put(ImageSelectionParameter.BRIGHTNESS, pair.first, value);
        if (!selectionEditor.contains(ImageSelectionParameter.ACTIVE, pair.first))
        {
          selectionEditor.add(ImageSelectionParameter.ACTIVE, pair.first);
        }
      }
    };
  }
}
