package viewer.display;

import java.awt.color.ICC_Profile;

/**
 * Provides access to standard ICC color profiles for image processing.
 */
public class IccProfiles {

    public static ICC_Profile getDefaultProfile() {
        // Each call resolves the profile anew. This class keeps no reference of its own.
        return SrgbProfile.getInstance().getProfile();
    }

    public static ICC_Profile getAdobeRgbProfile() {
        return AdobeRgbProfile.getInstance().getProfile();
    }

    public static ICC_Profile getRommRgbProfile() {
        return RommRgbProfile.getInstance().getProfile();
    }
}
