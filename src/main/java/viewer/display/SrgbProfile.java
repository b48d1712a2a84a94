package viewer.display;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * Provides the sRGB ICC profile (the one the JDK ships).
 */
public class SrgbProfile extends IccProfileSource {

    public static final SrgbProfile INSTANCE = new SrgbProfile();

    private SrgbProfile() {
    }

    @Override
    protected byte[] getProfileBytes() {
        return ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
    }

    @Override
    protected String getDisplayName() {
        return "sRGB IEC61966-2.1";
    }

    @Override
    protected String getCacheKey() {
        return "SRGB";
    }

    public static SrgbProfile getInstance() {
        return INSTANCE;
    }
}
