/*
 * Reads the viewer's startup parameters from a Translator once, in the constructor, and exposes
 * them through typed getters. Plain string parameters are kept in fields. The comma-separated
 * "options" parameter becomes a set of tokens, used both as flags tested by exact match and as
 * name=value pairs found by getOptionValue. Numeric options are parsed on each call and fall back
 * to fixed defaults, with an info log, when absent or malformed. The "reference" parameter is
 * resolved to an annotation layer up front, and failures there are only logged.
 */
package viewer.display;

import com.quatetix.mscope.common.media.NumberFormatting;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.viewer.component.attributes.AttributesSettings;
import com.quatetix.mscope.viewer.lifecycle.Translator;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to hold key-value pairs for all configurable items in the slide viewer.
 */
public class ViewerConfig {

    private static final Logger log = Logger.getLogger(ViewerConfig.class);

    private final String language;
    /**
     * Stays null when the reference parameter is absent or invalid, in which case getReference
     * returns AnnotationLayer.EMPTY.
     */
    private AnnotationLayer reference;

    /**
     * Holds the tokens of the options parameter, with duplicates collapsed and the empty token
     * removed. Flags need an exact token, so "mapVisible=1" does not turn on isMapVisible.
     */
    protected final Set<String> options = new HashSet<String>();

    private String customUsername;

    /**
     * Not final because getAnnotationIds fills it from the options when the dedicated parameter is
     * empty.
     */
    private String showAnnotations;
    private final String mediaHighlightApiUrl;

    private final String viewerStateId;

    public ViewerConfig(Translator config) {
        language = config.getParameter("lang");

        mediaApiUrl = config.getParameter("mediaApiUrl");
        mediaSetApiUrl = config.getParameter("mediaSetApiUrl");
        annotationApiUrl = config.getParameter("annotationApiUrl");
        attributesApiUrl = config.getParameter("attributesApiUrl");
        analysisUrl = config.getParameter("analysisUrl");
        collaborationUrl = config.getParameter("collaborationUrl");
        reportApiUrl = config.getParameter("reportApiUrl");
        reportDownloadUrl = config.getParameter("reportDownloadUrl");
        attributesToDisplay = config.getParameter("attributesToDisplay");
        customUsername = config.getParameter("customUsername");
        mediaHighlightApiUrl = config.getParameter("mediaHighlightApiUrl");
        watermarkPattern = config.getParameter("watermarkPattern");
        showAnnotations = config.getParameter("showAnnotations");
        userConfigUrl = config.getParameter("userConfigUrl");
        viewerStateApiUrl = config.getParameter("viewerStateApiUrl");
        viewerStateId = config.getParameter("viewerStateId");
        toolbarOrder = config.getParameter("toolbarOrder");
        auditApiUrl = config.getParameter("auditApiUrl");
        portalUrl = config.getParameter("portalUrl");

        // The reference is parsed only after every field is assigned, because getImageApiUrl reads
        // mediaApiUrl and logInvalidUrl reads viewerStateId.
        String refString = config.getParameter("reference");
        if (!TextUtils.isEmpty(refString)) {
            try {
                // The parameter "reference" is either an entire URL or only its query
                if (!refString.contains("://")) {
                    // A query-only reference such as "id=7" is appended to the image API URL after
                    // a "?" and parsed itself for its parameters.
                    reference = new FileSource(new URL(getImageApiUrl() + "?" + refString),
                            UrlParser.parse(refString));
                } else {
                    // A full URL is used as given, and only its query part is parsed; getQuery
                    // returns null when there is none.
                    URL url = new URL(refString);
                    reference = new FileSource(url, UrlParser.parse(url.getQuery()));
                }
            } catch (IllegalArgumentException e) {
                logInvalidUrl(refString);
            } catch (MalformedURLException e) {
                logInvalidUrl(refString);
            }
        }

        String optionsString = config.getParameter("options");
        if (!TextUtils.isEmpty(optionsString)) {
            // String.split drops trailing empties, so "a,,b," gives "a", "", "b", and the empty
            // token is then removed. Tokens are not trimmed, so " mapVisible" would not match its
            // flag.
            String[] tokens = optionsString.split(",");

            options.addAll(Arrays.asList(tokens));
            options.remove("");
        }
    }

    /**
     * Logs an invalid reference URL at info level when a viewer state ID
     * other than "0" is given, otherwise as an error.
     */
    private void logInvalidUrl(String refString) {
        boolean onDemandEventLoggingEnabled =
                (!TextUtils.isEmpty(viewerStateId) && !viewerStateId.equals("0"));

        String logMessage = "Invalid URL: " + getImageApiUrl() + "?" + refString;
        if (onDemandEventLoggingEnabled) {
            log.info(logMessage);
        } else {
            log.error(logMessage);
        }
    }

    public String getLanguage() {
        return language;
    }

    public String getCustomUsername() {
        // The value is trimmed on each read, and a missing parameter stays null.
        return customUsername != null ? customUsername.trim() : null;
    }

    public boolean isMapVisible() {
        return options.contains("mapVisible");
    }

    public boolean isNavigationVisible() {
        return options.contains("navigationVisible");
    }

    public boolean isLeftSidebarVisible() {
        return options.contains("leftSidebarVisible");
    }

    public AnnotationLayer getReference() {
        return reference != null ? reference : AnnotationLayer.EMPTY;
    }

    private String mediaApiUrl;

    public String getImageApiUrl() {
        // The fixed "/jdgshttp" path is appended to the media API base on every call.
        return mediaApiUrl + "/jdgshttp";
    }

    private final String mediaSetApiUrl;

    public String getMediaSetApiUrl() {
        return this.mediaSetApiUrl;
    }

    private final String annotationApiUrl;

    public String getAnnotationApiUrl() {
        return this.annotationApiUrl;
    }

    private final String attributesApiUrl;

    public String getAttributesApiUrl() {
        return this.attributesApiUrl;
    }

    private final String analysisUrl;

    private final String collaborationUrl;

    private final String reportApiUrl;

    private final String reportDownloadUrl;

    public String getCollaborationUrl() {
        return this.collaborationUrl;
    }

    private final String toolbarOrder;

    public String getToolbarOrder() {
        return this.toolbarOrder;
    }

    public URL getMediaHighlightUrl() {
        try {
            // Returns null whenever the parameter does not form a valid URL.
            return new URL(mediaHighlightApiUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private final String attributesToDisplay;

    public Iterable<String> getAttributesToDisplay() {
        // Entries are not trimmed, so "a, b" yields "a" and " b".
        if (TextUtils.isEmpty(attributesToDisplay)) {
            return Collections.emptyList();
        } else {
            return Arrays.asList(attributesToDisplay.split(","));
        }
    }

    private final String watermarkPattern;

    public String getWatermarkPattern() {
        return watermarkPattern;
    }

    public boolean isExportsEnabled() {
        return options.contains("enableExports");
    }

    public boolean isSubImagesEnabled() {
        return options.contains("enableSubImages");
    }

    private boolean isAttributesToolHidden() {
        return options.contains("attributesToolHidden");
    }

    public boolean isMediaAttributesShown() {
        // True when either of the two detail options is set.
        return isMediaImageAttributesShown() || isMediaMscopeAttributesShown();
    }

    public boolean isManufacturerLogoVisible() {
        return options.contains("manufacturerLogoInViewerVisible");
    }

    public String getDefaultSlideLevel() {
        // Returns the empty string when the option is missing or has no value.
        return getOptionValue("defaultSlideLevel", "");
    }

    public String getDefaultDocumentLevel() {
        return getOptionValue("defaultDocumentLevel", "");
    }

    public boolean isContinuousZoomEnabled() {
        return options.contains("continuousZoomEnabled");
    }

    public boolean isNativeJ2kEnabled() {
        // Inverted compared with the other flags: enabled unless the disabling token is present.
        return !options.contains("nativeJ2kLibrariesDisabled");
    }

    public boolean isMouseLocationOnAlt() {
        return options.contains("mouseLocationOnAlt");
    }

    public boolean isInsertAnnotationsAtTop() {
        return options.contains("insertAnnotationsAtTop");
    }

    public Double getMinimumTraceMagnification() {
        // Falls back to 10.0 both when the option is absent and when its value does not parse.
        String parameterString = getOptionValue("minimumTraceMagnification", null);
        if (parameterString != null) {
            try {
                return Double.valueOf(parameterString);
            } catch (Exception e) {
                log.info("Error parsing Double: minimumTraceMagnification from options, " +
                        "null returned.");
            }
        }
        return 10.0;
    }

    public Boolean isTraceVisibleAtStartUp() {
        return options.contains("traceVisibleAtStartUp");
    }

    public boolean isMediaGenerationEnabled() {
        return options.contains("enableMediaGeneration");
    }

    public boolean isModifiedImageIndicated() {
        return options.contains("indicateModifiedImage");
    }

    public boolean isMediaGalleryEnabled() {
        return options.contains("enableMediaGallery");
    }

    public boolean isMediaGalleryAvailable() {
        return isMediaGalleryEnabled();
    }

    public Boolean isAnnotationMetaDataShown() {
        return options.contains("showAnnotationMetaData");
    }

    public Boolean isLeaveAnnotationsVisible() {
        return options.contains("leaveAnnotationsVisible");
    }

    public Boolean isAnnotationTitleHidden() {
        return options.contains("hideAnnotationTitleByDefault");
    }

    private Boolean isMediaFilenameShown() {
        return options.contains("showMediaFilename");
    }

    private Boolean isMediaMscopeAttributesShown() {
        return options.contains("showMediaMscopeAttributes");
    }

    private Boolean isMediaImageAttributesShown() {
        return options.contains("showMediaImageAttributes");
    }

    public Float getThumbnailTraceAlpha() {
        String parameterString = getOptionValue("thumbnailTraceAreaAlpha", null);
        if (parameterString != null) {
            try {
                Float floatVal = Float.valueOf(parameterString);
                // Values above 1 are capped, so "1.5" gives 1.0; values at or below 1 pass
                // through, and a missing or bad value gives 0.5.
                return floatVal > 1 ? 1 : floatVal;
            } catch (Exception e) {
                log.info("Error parsing Float: minimumTraceMagnification from options, " +
                        "null returned.");
            }
        }
        return 0.5f;
    }

    public String getSubImageSizeIdentifier() {
        return getOptionValue("subImageSizeIdentifier", "");
    }

    public double getMinimumOpticalZoom() {
        String parameterString = getOptionValue("minimumOpticalZoom", null);
        if (parameterString != null) {
            try {
                return Double.valueOf(parameterString);
            } catch (NumberFormatException e) {
                log.info("Error parsing digital zoom value " + parameterString);
            }
        }
        // Falls back to 0.0 when the option is absent or not a number.
        return 0.0;
    }

    public NumberFormatting getNumberFormatting() {
        return NumberFormatting.parse(getOptionValue("numberFormatting", ""));
    }

    public int getDownloadThreadCount() {
        String parameterString = getOptionValue("numberDownloadThreads", null);
        if (parameterString != null) {
            try {
                return Integer.valueOf(parameterString);
            } catch (NumberFormatException e) {
                log.info("Error parsing number-of-download-threads value " + parameterString);
            }
        }
        // Falls back to two threads when the option is absent or not an integer.
        return 2;
    }

    public String getInitialSidebarSegment() {
        return getOptionValue("initialSidebarSegment", null);
    }

    public String getCsvSeparator() {
        // The value is URL-decoded, so "csvSeparator=%3B" gives ";". A comma or "=" must be
        // encoded like this, because a raw comma would split the options and a raw "=" would stop
        // getOptionValue from matching. A missing option gives the empty string.
        return decodeUrlValue(getOptionValue("csvSeparator", null));
    }

    public String getCsvListSeparator() {
        return decodeUrlValue(getOptionValue("csvListSeparator", null));
    }

    private static String decodeUrlValue(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run.
            return !TextUtils.isEmpty(value) ? URLDecoder.decode(value, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public Integer[] getAnnotationIds() {
        // The dedicated parameter takes precedence; the option is consulted only when it is empty,
        // and its value is stored back into the field.
        if (TextUtils.isEmpty(showAnnotations)) {
            showAnnotations = getOptionValue("showAnnotations", null);
        }
        if (!TextUtils.isEmpty(showAnnotations)) {
            if ("all".equals(showAnnotations)) {
                // The value "all" is returned as the single ID -1.
                return new Integer[] { -1 };
            }
            try {
                // For example, "3;5;8" gives [3, 5, 8], while one bad token, as in "3;x", discards
                // the whole list and returns an empty array.
                String[] tokens = showAnnotations.split(";");
                Integer[] array = new Integer[tokens.length];
                for (int i = 0; i < tokens.length; i++) {
                    array[i] = Integer.valueOf(tokens[i]);
                }
                return array;
            } catch (NumberFormatException e) {
                log.info("Error parsing annotation IDs " + showAnnotations);
            }
        }
        return new Integer[] {};
    }

    private final String userConfigUrl;

    public String getUserConfigUrl() {
        return userConfigUrl;
    }

    private final String viewerStateApiUrl;

    public String getViewerStateApiUrl() {
        return viewerStateApiUrl;
    }

    private final String auditApiUrl;

    public Integer getViewerStateId() {
        // Returns null when the ID is missing or not an integer; "0" parses to 0.
        if (!TextUtils.isEmpty(viewerStateId)) {
            try {
                return Integer.valueOf(viewerStateId);
            } catch (NumberFormatException e) {
                log.info("Error parsing viewer state ID " + viewerStateId);
            }
        }
        return null;
    }

    public String getAuditApiUrl() {
        return auditApiUrl;
    }

    private final String portalUrl;

    public String getPortalUrl() {
        return portalUrl;
    }

    /**
     * Finds the option with the given name, and returns its value.
     *
     * Returns the default value if no such option exists.
     */
    private String getOptionValue(String name, String defaultValue) {
        // Iterates a HashSet, so when one name appears with two values, the one returned depends
        // on hash order.
        for (String option : options) {
            String[] tokens = option.split("=");
            // A token needs exactly one "=". "defaultSlideLevel=" splits into a single token, and
            // "a=b=c" into three, so neither matches and the default is returned.
            if (name.equals(tokens[0]) && tokens.length == 2) {
                return tokens[1];
            }
        }
        return defaultValue;
    }

    public void logSettings() {
        log.info("Language: " + language);
        // Shows NO REFERENCE when no reference was parsed or it has no URL.
        log.info("Reference: " + ((reference != null && reference.getUrl() != null) ?
                reference.getUrl().toString() : "NO REFERENCE"));
        log.info("MediaApiUrl: " + mediaApiUrl);
        log.info("MediaSetUrl: " + mediaSetApiUrl);
        log.info("AnnotationApiUrl: " + annotationApiUrl);
        log.info("AttributesApiUrl: " + attributesApiUrl);
        log.info("CollaborationApiUrl: " + collaborationUrl);
        log.info("MediaHighlightUrl: " + mediaHighlightApiUrl);
        log.info("AnalysisAPIURL: " + analysisUrl);
        log.info("ReportApiUrl: " + reportApiUrl);
        log.info("UserConfigUrl: " + userConfigUrl);
        log.info("Options: " + options);
    }

    /**
     * The deprecated hide flag overrides both detail options, turning them off with a warning. The
     * filename flag applies either way.
     */
    public AttributesSettings getAttributesSettings() {
        AttributesSettings settings = new AttributesSettings();
        settings.setShowFilename(isMediaFilenameShown());
        if (isAttributesToolHidden()) {
            log.warn("The viewer option 'attributesToolHidden' is deprecated. " +
                    "Use 'showMediaMscopeAttributes' and 'showMediaImageAttributes' instead.");
            settings.setShowMscopeAttributes(false);
            settings.setShowImageAttributes(false);
        } else {
            settings.setShowMscopeAttributes(isMediaMscopeAttributesShown());
            settings.setShowImageAttributes(isMediaImageAttributesShown());
        }
        return settings;
    }

}
