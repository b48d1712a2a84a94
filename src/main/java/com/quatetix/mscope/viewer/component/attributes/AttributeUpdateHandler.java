/*
 * Turns an edited attribute into an action that saves it optimistically. createAction reads the
 * current stored value and the displayed slide's presentation layer. When there is nothing to save
 * it returns Action2.NONE. Otherwise it returns an action that writes the new value into the
 * attribute store and then hands the API update to the executor. If the update throws either
 * attribute exception type, the store is set back to the earlier value and the error goes to the
 * error handler. For service errors, buildErrorMessage supplies localized text with one line per
 * error.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.Action2;
import viewer.display.ActionExecutor;
import viewer.display.ActionFactory;
import viewer.display.AnnotationLayer;
import viewer.display.ErrorHandler;
import viewer.display.Messages;
import viewer.display.ParameterEditor;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributeServiceError;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributeServiceException;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApi;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApiException;

import java.util.ArrayList;
import java.util.List;

class AttributeUpdateHandler implements ActionFactory<NamedValue> {
    private final ParameterStore<AttributeParameter> attributeState;
    private final ValueSource2<DisplayedSlideDescription> slideSource;
    private final AttributesApi attributesApi;
    private final ErrorHandler errorHandler;
    private final ActionExecutor executor;

    AttributeUpdateHandler(final ParameterStore<AttributeParameter> attributeState,
        final ValueSource2<DisplayedSlideDescription> slideSource,
        final AttributesApi attributesApi,
        final ErrorHandler errorHandler,
        final ActionExecutor context) {
        this.attributeState = attributeState;
        this.slideSource = slideSource;
        this.attributesApi = attributesApi;
        this.errorHandler = errorHandler;
        this.executor = context;
    }

    @Override
    public Action2 createAction(final NamedValue attribute, final String source) {
        // Get the previous Value of the attribute in case we have an error of some type
        final String previousValue =
            attributeState.getValue(AttributeParameter.ATTRIBUTES, attribute.getName());

        // The layer is also taken at creation time, and the queued update sends it unchanged.
        final AnnotationLayer layer = slideSource.getValue().getPresentation();

        // If the API didn't know about this slide, or the value hasn't changed, don't
        // try to save anything.
        if (layer == AnnotationLayer.NONE
            || TextUtils.areEqual(previousValue, attribute.getValue())) {
            return Action2.NONE;
        }

        // Otherwise, update the local attribute parameter first, then send the update
        // request to the attributes service.
        return new Action2() {
            @Override
            public void run() throws Exception {
                // The local write happens inside run, before the request is queued, so the new
                // value is visible while the service call is pending.
                setAttributeValue(attribute.getName(), attribute.getValue(), attributeState);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The service exception is handled separately because it carries
                        // structured errors that buildErrorMessage turns into localized text.
                        try {
                            attributesApi.updateAttribute(attribute, layer);
                        } catch (final AttributeServiceException attributeEx) {
                            // If there's a failure, reset state to the previous attribute value, then
                            // invoke the registered error handler.
                            setAttributeValue(attribute.getName(), previousValue,
                                        attributeState);
                            errorHandler.logError(buildErrorMessage(attribute, attributeEx),
                                    "attributes", attributeEx);
                        } catch (final AttributesApiException anyApiEx) {
                            // Any other API failure gets the same rollback but is reported with
                            // the exception's own message instead of localized text.
                            setAttributeValue(attribute.getName(), previousValue,
                                        attributeState);
                            errorHandler.logError(anyApiEx.getMessage(), "attributes",
                                    anyApiEx);
                        }
                    }
                });
            }
        };
    }

    private static String buildErrorMessage(final NamedValue attribute,
        final AttributeServiceException ex) {
        // Each service error becomes one localized message. An error list with no entries produces
        // an empty string.
        final StringBuilder message = new StringBuilder();

        for (final AttributeServiceError error : ex.getErrors()) {
            // A separator is added only before the second and later messages, so the text has no
            // leading or trailing line break.
            if (message.length() > 0) {
                message.append("\n");
            }

            // The key ends with the error type's text in lower case, so every error type that can
            // occur needs its own message entry.
            final String key =
                "viewer.action.attributeaction.update_attribute.error."
                    + error.getErrorType().toString().toLowerCase();

            // The failure message parameters are the attribute name and value,
            // followed by the error's additional info fields, if any.
            if (error.hasAdditionalFields()) {
                // The first two parameters are always the name and the value. The extra fields
                // follow in the order getAdditionalInfoFields gives them, so placeholders after
                // the first two map to those extras. The capacity of 4 is only a starting size,
                // and the list grows past it.
                final List<Object> messageParams = new ArrayList<Object>(4);

                messageParams.add(attribute.getName());
                messageParams.add(attribute.getValue());

                for (final String field : error.getAdditionalInfoFields()) {
                    messageParams.add(error.getAdditionalInfo(field));
                }

                message.append(Messages.get(key, messageParams.toArray()));
            } else {
                message.append(Messages.get(key,
                            new Object[] { attribute.getName(), attribute.getValue() }));
            }
        }

        return message.toString();
    }

    /**
     * Wraps a single put in a transaction. It is used both for the optimistic write in run and for
     * the rollback inside the executor task.
     */
    private void setAttributeValue(final String name, final String value,
            final ParameterStore<AttributeParameter> model) {
        model.update(new ParameterTransaction<AttributeParameter>() {
            @Override
            public void apply(final ParameterEditor<AttributeParameter> editor) {
                editor.put(AttributeParameter.ATTRIBUTES, name, value);
            }
        });
    }
}
