/*
 * Builds actions that move one image index into or out of the active image selection. Each action
 * runs a single parameter transaction on the shared selection store, so the membership test and
 * the change happen in the same edit.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.imageselection.ImageSelectionParameter;

class ImageSelectionToggle implements ActionFactory<Integer>
{
    private final ParameterStore<ImageSelectionParameter> selection;

    public ImageSelectionToggle(ParameterStore<ImageSelectionParameter> selection)
    {
        this.selection = selection;
    }

    @Override
    public Action2 createAction(final Integer imageIndex, String contextName)
    {
        return new Action2()
        {
            @Override
            public void run() throws Exception
            {
                selection.update(new ParameterTransaction<ImageSelectionParameter>()
                {
                    @Override
                    public void apply(ParameterEditor<ImageSelectionParameter> editor)
                    {
                        // Removing an image leaves its stored opacity as it is, so turning it back
                        // on keeps that weight unless the weight is zero.
                        if (editor.contains(ImageSelectionParameter.ACTIVE, imageIndex))
                        {
                            editor.remove(ImageSelectionParameter.ACTIVE, imageIndex);
                        }
                        else
                        {
                            editor.add(ImageSelectionParameter.ACTIVE, imageIndex);

                            Double currentWeight = editor.getValue(ImageSelectionParameter.OPACITY, imageIndex);
                            // A missing or zero opacity would leave the newly active image
                            // invisible, so it is raised to full; e.g. 0.0 becomes 1.0, while 0.4
                            // is kept.
                            if (currentWeight == null || currentWeight == 0)
                            {
                                editor.put(ImageSelectionParameter.OPACITY, imageIndex, 1.0);
                            }
                        }
                    }
                });
            }
        };
    }
}
