/*
 * Holds one Analysis as a value object. The constructor stores every argument in a final field,
 * and the getters return those fields unchanged. equals and hashCode both cover all eleven fields.
 * getResultsAsString renders analysisResults as HTML lines for display, indenting name/value
 * entries that follow a section header.
 */
package com.quatetix.mscope.media.comm.client.service.analysis.data;

import com.quatetix.mscope.analysis.api.AnalysisState;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.NamedValue;

public class AnalysisImpl implements Analysis {

    private final int analysisId;
    private final String algorithmProviderId;
    private final String algorithmId;
    private final String title;
    private final String description;
    private final Iterable<AnalysisResultImage> resultImages;
    private final AnalysisState state;
    private final int zLevelIndex;
    private final Bounds relativeArea;
    private final Iterable<NamedValue> parameterValues;
    private final Iterable<NamedValue> analysisResults;

    /**
     * Arguments are stored by reference, with no null check or copy. The four String arguments are
     * adjacent, and so are parameterValues and analysisResults, which share the type
     * Iterable<NamedValue>. Swapping either kind of neighbour still compiles and silently mixes up
     * the fields.
     */
    public AnalysisImpl(final int analysisId, final String algorithmProviderId, final String algorithmId,
                        final String title, final String description, final AnalysisState state,
                        final Bounds relativeArea, final int zLevelIndex,
                        final Iterable<NamedValue> parameterValues,
                        final Iterable<AnalysisResultImage> resultImages, final Iterable<NamedValue> analysisResults) {
        this.analysisId = analysisId;
        this.algorithmId = algorithmId;
        this.algorithmProviderId = algorithmProviderId;
        this.title = title;
        this.description = description;
        this.state = state;
        this.relativeArea = relativeArea;
        this.zLevelIndex = zLevelIndex;
        this.parameterValues = parameterValues;
        this.resultImages = resultImages;
        this.analysisResults = analysisResults;
    }

    @Override
    public int getAnalysisId() {
        return analysisId;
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
    public Bounds getRelativeArea() {
        return relativeArea;
    }

    @Override
    public String getAlgorithmId() {
        return algorithmId;
    }

    @Override
    public String getAlgorithmProviderId() {
        return algorithmProviderId;
    }

    @Override
    public AnalysisState getState() {
        return state;
    }

    @Override
    public Iterable<AnalysisResultImage> getResultImages() {
        return resultImages;
    }

    @Override
    public int getZLevelIndex() {
        return zLevelIndex;
    }

    @Override
    public Iterable<NamedValue> getParameterValues() {
        return parameterValues;
    }

    @Override
    public Iterable<NamedValue> getAnalysisResults() {
        return analysisResults;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of any subclass never equals an
        // AnalysisImpl, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        AnalysisImpl analysis = (AnalysisImpl) o;

        if (analysisId != analysis.analysisId) return false;
        if (zLevelIndex != analysis.zLevelIndex) return false;
        if (algorithmId != null ? !algorithmId.equals(analysis.algorithmId) : analysis.algorithmId != null) return false;
        if (algorithmProviderId != null ? !algorithmProviderId.equals(analysis.algorithmProviderId)
                : analysis.algorithmProviderId != null) return false;
        if (title != null ? !title.equals(analysis.title) : analysis.title != null) return false;
        if (description != null ? !description.equals(analysis.description) : analysis.description != null) return false;
        // Each iterable is compared with its own equals. Two analyses with the same entries are
        // equal only if the iterable type compares by content, as java.util lists do; one that
        // does not override equals compares by identity.
        if (parameterValues != null ? !parameterValues.equals(analysis.parameterValues) : analysis.parameterValues != null) return false;
        if (relativeArea != null ? !relativeArea.equals(analysis.relativeArea) : analysis.relativeArea != null) return false;
        if (resultImages != null ? !resultImages.equals(analysis.resultImages) : analysis.resultImages != null) return false;
        if (analysisResults != null ? !analysisResults.equals(analysis.analysisResults) : analysis.analysisResults != null)
            return false;
        if (state != analysis.state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal objects get equal hashes.
        // Each step multiplies by 31 and adds the next field's hash, or 0 for null. The field
        // order differs from equals, which does not affect consistency.
        int result = analysisId;
        result = 31 * result + (relativeArea != null ? relativeArea.hashCode() : 0);
        result = 31 * result + (algorithmProviderId != null ? algorithmProviderId.hashCode() : 0);
        result = 31 * result + (algorithmId != null ? algorithmId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (resultImages != null ? resultImages.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + zLevelIndex;
        result = 31 * result + (parameterValues != null ? parameterValues.hashCode() : 0);
        result = 31 * result + (analysisResults != null ? analysisResults.hashCode() : 0);
        return result;
    }

    /**
     * An entry with neither name nor value adds a line break. A name containing ':' with no value
     * is a section header on its own line. A name with a value becomes "name: value" plus a break,
     * prefixed by two non-breaking spaces once a header has appeared. For example, header
     * "Stats:", then "Mean" with value "4", then an entry with neither gives
     * "Stats:<br/>&nbsp;&nbsp;Mean: 4<br/><br/>".
     */
    @Override
    public String getResultsAsString() {
        final StringBuilder sb = new StringBuilder();

        boolean sectionHeaderPresent = false;
        // analysisResults must not be null here, or the loop throws NullPointerException.
        for (final NamedValue namedValue : analysisResults) {
            boolean nameExists = !TextUtils.isEmpty(namedValue.getName());
            boolean valueExists = !TextUtils.isEmpty(namedValue.getValue());

            if (!nameExists && !valueExists) {
                sb.append("<br/>");
                continue;
            }

            if (nameExists && namedValue.getName().contains(":") && !valueExists) {
                sb.append(namedValue.getName()).append("<br/>");
                // The flag is never reset, so every name/value line after the first header is
                // indented, even after blank lines or in a later section.
                sectionHeaderPresent = true;
                continue;
            }

            // A name with a ':' that also has a value falls through to here and is printed as an
            // ordinary name/value line.
            if (nameExists && valueExists) {
                if (sectionHeaderPresent) {
                    sb.append("&nbsp;&nbsp;");
                }
                sb.append(namedValue.getName()).append(": ").append(namedValue.getValue()).append("<br/>");
            } else if (nameExists) {
                sb.append(namedValue.getName());
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Iterables are joined with ", " through CollectionUtils.join, giving a single-line dump
        // of every field.
        return "AnalysisImpl {" +
                "analysisId: " + analysisId +
                ", algorithmProviderId: " + algorithmProviderId +
                ", algorithmId: " + algorithmId +
                ", title: " + title +
                ", description: " + description +
                ", state: " + state +
                ", relativeArea: " + relativeArea +
                ", zLevelIndex: " + zLevelIndex +
                ", parameters: " + CollectionUtils.join(parameterValues, ", ") +
                ", resultImage: '" + CollectionUtils.join(resultImages, ", ") + '\'' +
                ", results: " + CollectionUtils.join(analysisResults, ", ") +
                '}';
    }
}
