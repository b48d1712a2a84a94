package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ChangeListener3;
import viewer.display.MediaCodec;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.SlideItem;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Shares the media of the stack that a display shows with the other participants of a collaboration: it sends
 * the media shown (a GlobalMediaIdentifierMsg) and shows the media that the others send.
 */
class StackSource implements SlideItem, Destroyable {

    private static final Logger LOG = Logger.getLogger(StackSource.class);

    /** The key under which the stack state is exchanged. */
    static final String KEY = "stack";

    private final ParameterModel<MediaStackParameter> parameters;
    private final List<ChangeListener3<? super SlideItem>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<? super SlideItem>>();

    private final ParameterListener<MediaStackParameter> headListener = new ParameterListener<MediaStackParameter>() {
        @Override
        public void parameterChanged(ParameterModel<MediaStackParameter> model, ParameterChange<MediaStackParameter> change) {
            if (change.contains(MediaStackParameter.HEAD_PARAMETER)) {
                for (ChangeListener3<? super SlideItem> listener : listeners) {
                    listener.onChange(StackSource.this);
                }
            }
        }
    };

    StackSource(ParameterModel<MediaStackParameter> parameters) {
        this.parameters = parameters;
        parameters.addListener(headListener);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public byte[] getData() {
        return MediaCodec.toMessage(parameters.get(MediaStackParameter.HEAD_PARAMETER)).toByteArray();
    }

    @Override
    public void apply(byte[] data, String source) {
        final MediaIdentifier head;
        try {
            head = MediaCodec.fromMessage(GlobalMediaIdentifierMsg.parseFrom(data));
        } catch (InvalidProtocolBufferException e) {
            LOG.warn("Ignoring a malformed stack state from " + source, e);
            return;
        }
        parameters.update(new ParameterTransaction<MediaStackParameter>() {
            @Override
            public void apply(ParameterEditor<MediaStackParameter> editor) {
                editor.set(MediaStackParameter.HEAD_PARAMETER, head);
            }
        });
    }

    @Override
    public void addChangeListener(ChangeListener3<? super SlideItem> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener3<? super SlideItem> listener) {
        listeners.remove(listener);
    }

    @Override
    public void destroy() {
        parameters.removeListener(headListener);
        listeners.clear();
    }
}
