/*
 * Clears the annotation selection on one page: the action passes null to the collection's select
 * for the configured page, the same call AnnotationSelectApplier makes for a null model.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class ClearSelectionFactory implements ActionFactoryProvider
{
    private final AnnotationModelCollection annotations;
    private final Page page;

    ClearSelectionFactory(AnnotationModelCollection annotations,
                          Page page)
    {
        this.annotations = annotations;
        this.page = page;
    }


    @Override
    public Action2 createAction(final String viewContext)
    {
        return new Action2()
        {

            @Override
            public void run()
            {
                annotations.select(null, page);
            }
        };
        
    }
}
