/*
 * Defines the read-only view of one analysis run on an image area: which provider and algorithm
 * ran, its title, description, state, area and z level, the parameters it was given, and its
 * results, both as named values and as result images. NO_ANALYSIS is a placeholder. Its getters
 * return an id of -1, empty strings, empty iterables, Bounds.EMPTY, AnalysisState.NO_STATE or the
 * default z level, so a caller can hold an Analysis without a null check.
 */
package com.quatetix.mscope.media.comm.client.service.analysis.data;

import com.quatetix.mscope.analysis.api.AnalysisState;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.util.NamedValue;

import java.util.Collections;

public interface Analysis {

    /**
     * Z level index reported by NO_ANALYSIS.
     */
    int DEFAULT_Z_LEVEL_INDEX = 0;

    Analysis NO_ANALYSIS = new Analysis() {
        @Override
        public int getAnalysisId() {
            // Reading -1 from getAnalysisId identifies the placeholder without comparing against
            // NO_ANALYSIS itself.
            return -1;
        }

        @Override
        public String getAlgorithmProviderId() {
            return "";
        }

        @Override
        public String getAlgorithmId() {
            return "";
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public Bounds getRelativeArea() {
            return Bounds.EMPTY;
        }

        @Override
        public AnalysisState getState() {
            return AnalysisState.NO_STATE;
        }

        @Override
        public int getZLevelIndex() {
            return DEFAULT_Z_LEVEL_INDEX;
        }

        @Override
        public Iterable<NamedValue> getParameterValues() {
            return Collections.emptyList();
        }

        @Override
        public Iterable<NamedValue> getAnalysisResults() {
            return Collections.emptyList();
        }

        public String getInputImagePath() { return ""; }

        @Override
        public Iterable<AnalysisResultImage> getResultImages() {
            return Collections.emptyList();
        }

        @Override
        public String getResultsAsString() {
            return "";
        }
    };

    int getAnalysisId();

    String getAlgorithmProviderId();

    String getAlgorithmId();

    String getTitle();

    String getDescription();

    AnalysisState getState();

    Bounds getRelativeArea();

    int getZLevelIndex();

    Iterable<AnalysisResultImage> getResultImages();

    Iterable<NamedValue> getParameterValues();

    Iterable<NamedValue> getAnalysisResults();

    /**
     * Implementations render getAnalysisResults as one display string; the placeholder has no
     * results and returns an empty string.
     */
    String getResultsAsString();

}
