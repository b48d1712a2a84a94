/*
 * Turns a pair into a real-value edit of the selection: the created transaction stores the second
 * value, unclamped, as the CONTRAST entry for the key in the first value, and adds that key to the
 * active set if it is absent.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

class RealValueAdjustment extends ParameterValueAction<Pair<Integer, Double>, ImageSelectionParameter>
{
  RealValueAdjustment(
    StateSource<ImageSelectionParameter> selection)
  {
    super(selection);
  }

  @Override
  protected ParameterTransaction<ImageSelectionParameter> createTransaction(final Pair<Integer, Double> pair)
  {
    return new ParameterTransaction<ImageSelectionParameter>()
    {
      @Override
      public void apply(ParameterEditor<ImageSelectionParameter> selectionEditor)
      {
        selectionEditor.put(ImageSelectionParameter.CONTRAST, pair.first, pair.second);
        if (!selectionEditor.contains(ImageSelectionParameter.ACTIVE, pair.first))
        {
          selectionEditor.add(ImageSelectionParameter.ACTIVE, pair.first);
        }
      }
    };
  }
}
