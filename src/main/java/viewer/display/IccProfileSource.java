package viewer.display;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Base class for ICC profile sources that provides a common caching mechanism
 * and thread-safe lazy loading.
 */
public abstract class IccProfileSource {
    private static final Logger LOG = Logger.getLogger(IccProfileSource.class);
    /**
     * This cache is static and shared by every subclass, keyed only by getCacheKey(). Two sources
     * with the same key get whichever profile was loaded first.
     */
    private static final Map<String, ICC_Profile> PROFILE_CACHE =
            new ConcurrentHashMap<>();

    /**
     * Returns the raw bytes of the ICC profile.
     */
    protected abstract byte[] getProfileBytes();

    /**
     * Returns a human-readable name for this profile.
     */
    protected abstract String getDisplayName();

    /**
     * Returns a unique cache key for this profile.
     */
    protected abstract String getCacheKey();

    /**
     * Loads the ICC profile with caching.
     * Converts the raw byte data into an {@link java.awt.color.ICC_Profile} on first access
     * and stores it in the cache for subsequent requests.
     *
     * @return the loaded {@link java.awt.color.ICC_Profile}, or an sRGB profile if loading fails.
     */
    protected ICC_Profile loadProfile() {
        final String key = getCacheKey();
        // computeIfAbsent runs the loader at most once per key. Concurrent callers for the same
        // key wait for it rather than loading twice.
        return PROFILE_CACHE.computeIfAbsent(key, k -> {
            try {
                // This is logged before parsing, so it also appears when parsing then fails.
                LOG.debug("Loaded ICC profile: " + getDisplayName());
                return ICC_Profile.getInstance(getProfileBytes());
            } catch (Exception e) {
                LOG.error("Error loading ICC profile " + getDisplayName() + ": " + e.getMessage(), e);
                // The sRGB fallback is stored under this key, so a failed load is not retried for
                // the life of the cache.
                return ICC_Profile.getInstance(ColorSpace.CS_sRGB);
            }
        });
    }

    /**
     * Returns the ICC profile for this source.
     * Implements lazy loading and caching.
     * Loads the profile on first call and caches it for later use.
     */
    public final ICC_Profile getProfile() {
        // This is final, so every caller goes through the shared cache in loadProfile.
        return loadProfile();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        ICC_Profile profile = loadProfile();
        if (profile != null) {
            sb.append("ICC Profile: ").append(getDisplayName()).append("\n");
            sb.append("Profile class: ").append(profile.getProfileClass()).append("\n");
            sb.append("Color space type: ").append(profile.getColorSpaceType()).append("\n");
            sb.append("Number of components: ").append(profile.getNumComponents()).append("\n");
            sb.append("Major version: ").append(profile.getMajorVersion()).append("\n");
            sb.append("Minor version: ").append(profile.getMinorVersion()).append("\n");
            // The size is taken from getProfileBytes(), not from the cached profile.
            sb.append("Data size: ").append(getProfileBytes().length).append(" bytes").append("\n");
        } else {
            sb.append("ICC Profile: Unable to load profile").append("\n");
        }
        return sb.toString();
    }
}
