/*
 * Creates actions that move one image a single step towards the front of the selection order,
 * editing a copy of the ORDER list inside a selection transaction; the range argument is ignored.
 */
package viewer.display;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

import java.util.List;

class MoveSelectionBackward implements ActionFactory<Integer>
{
  private final StateSource<ImageSelectionParameter> selection;

  public MoveSelectionBackward(StateSource<ImageSelectionParameter> selection)
  {
    this.selection = selection;
  }

  @Override
  public Action2 createAction(final Integer imageIndex, final String imageRange)
  {
    return new Action2()
    {
      @Override
      public void run() throws Exception
      {
        selection.update(new ParameterTransaction<ImageSelectionParameter>()
        {
          @Override
          public void apply(ParameterEditor<ImageSelectionParameter> selectionEditor)
          {
            List<Integer> newSelection = CollectionUtils.copyList(
              selectionEditor.get(ImageSelectionParameter.ORDER));
            
            // An image absent from the order leaves the selection unchanged.
            int fromIndex = newSelection.indexOf(imageIndex);
            if (fromIndex >= 0)
            {
              int minIndex = 0;
              int toIndex = Math.max(fromIndex - 1, minIndex);
              // remove receives the Integer object, so it removes by value, not by position: order
              // [3,5,7] with image 7 becomes [3,7,5], while image 3 stays first.
              newSelection.remove(imageIndex);
              newSelection.add(toIndex, imageIndex);
              selectionEditor.set(ImageSelectionParameter.ORDER, newSelection);
            }
          }
        });
      }
    };
  }
}
