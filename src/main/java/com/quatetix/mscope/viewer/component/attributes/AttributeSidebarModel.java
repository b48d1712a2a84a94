package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ObjectParameterSpec;
import viewer.display.ObservableBase;
import viewer.display.Pair;
import viewer.display.ParameterChange;
import viewer.display.ParameterEntry;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of the media shown in the viewer, for the attribute tables of the sidebar: the rows of each kind,
 * and the mScope attributes that the user may edit (those the service flags as editable, when the user has the
 * update permission).
 */
class AttributeSidebarModel extends ObservableBase<ModelEventHandler> implements AttributeViewModel {

    private final ParameterModel<AttributeParameter> attributes;

    private final ParameterListener<AttributeParameter> attributesListener = new ParameterListener<AttributeParameter>() {
        @Override
        public void parameterChanged(ParameterModel<AttributeParameter> model, ParameterChange<AttributeParameter> change) {
            notifyHandlers(NewModelChangeEventType.CHANGED);
        }
    };

    /**
     * @param attributes the attributes of the media shown
     */
    AttributeSidebarModel(ParameterModel<AttributeParameter> attributes) {
        super(ModelEventHandler.NOTIFIER);
        this.attributes = attributes;
        attributes.addListener(attributesListener);
    }

    @Override
    public Iterable<Pair<String, String>> getAttributes(ObjectParameterSpec.Entry<String, String, AttributeParameter> kind) {
        List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
        for (ParameterEntry<String, String> entry : attributes.getEntries(kind)) {
            rows.add(new Pair<String, String>(entry.key, entry.value));
        }
        return rows;
    }

    @Override
    public boolean isEditable(String name, ObjectParameterSpec.Entry<String, String, AttributeParameter> kind) {
        return kind == AttributeParameter.ATTRIBUTES
            && attributes.contains(AttributeParameter.FLAGGED_ATTRIBUTES, name)
            && attributes.contains(AttributeParameter.PERMISSIONS, AttributesConstants.Permission.UPDATE);
    }

    @Override
    public void destroy() {
        attributes.removeListener(attributesListener);
        super.destroy();
    }
}
