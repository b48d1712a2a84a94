/*
 * Holds the values of one AnalysisRequest in final fields set by the constructor; each getter
 * returns its field unchanged.
 */
package com.quatetix.mscope.media.comm.client.service.analysis.data;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.util.NamedValue;

/**
 * Only Object's identity-based equals and hashCode apply here, so two requests built from the same
 * values are not equal, unlike two AnalysisImpl objects.
 */
public class AnalysisRequestImpl implements AnalysisRequest {

    private final String algorithmProviderId;
    private final String algorithmId;
    private final String title;
    private final String description;
    private final Bounds area;
    private final int zLevelIndex;
    private final Iterable<NamedValue> parameters;

    /**
     * Arguments are stored by reference without null checks or copies, so a later change to the
     * passed parameters iterable shows through getParameters. The four leading arguments are all
     * Strings, so a swap among them still compiles.
     */
    public AnalysisRequestImpl(final String algorithmProviderId, final String algorithmId,
                               final String title, final String description,
                               final Bounds area, final int zLevelIndex, final Iterable<NamedValue> parameters) {
        this.algorithmProviderId = algorithmProviderId;
        this.algorithmId = algorithmId;
        this.title = title;
        this.description = description;
        this.area = area;
        this.zLevelIndex = zLevelIndex;
        this.parameters = parameters;
    }

    @Override
    public String getAlgorithmProviderId() {
        return algorithmProviderId;
    }

    @Override
    public String getAlgorithmId() {
        return algorithmId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Bounds getArea() {
        return area;
    }

    @Override
    public int getZLevelIndex() {
        return zLevelIndex;
    }

    @Override
    public Iterable<NamedValue> getParameters() {
        return parameters;
    }

}
