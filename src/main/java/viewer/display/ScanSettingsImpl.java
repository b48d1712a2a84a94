/*
 * Immutable scan settings exposed through ScanSettings: objective, numerical aperture,
 * illumination source and an ordered list of channels. Values reach the nested builder as
 * SceneHandler2.ScanSettingsHandler meets the child elements of a scanSettings element, so the
 * setters may run in any order. The result is built from whatever has been set when build() is
 * called.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Channel;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ScanSettings;

import java.util.LinkedList;
import java.util.List;

class ScanSettingsImpl implements ScanSettings {
    private final String objective;
    private final double numericalAperture;
    private final IlluminationSource illuminationSource;
    private final List<Channel> channels;

    private ScanSettingsImpl(String objective, double numericalAperture, IlluminationSource illuminationSource, List<Channel> channels) {
        this.objective = objective;
        this.numericalAperture = numericalAperture;
        this.illuminationSource = illuminationSource;
        this.channels = channels;
    }

    @Override
    public String getObjective() {
        return objective;
    }

    @Override
    public IlluminationSource getIlluminationSource() {
        return illuminationSource;
    }

    @Override
    public Iterable<Channel> getChannels() {
        return channels;
    }

    static class ScanSettingsBuilder implements Builder<ScanSettings> {
        /**
         * Channels are appended in the order they are added, and the list passes to the built
         * object without a copy.
         */
        private final List<Channel> channels = new LinkedList<Channel>();
        private String objective;
        private Double numericalAperture;
        private ScanSettings.IlluminationSource illuminationSource;

        public ScanSettingsBuilder setObjective(String objective) {
            this.objective = objective;
            return this;
        }

        public ScanSettingsBuilder setNumericalAperture(Double numericalAperture) {
            this.numericalAperture = numericalAperture;
            return this;
        }

        public ScanSettingsBuilder setIlluminationSource(IlluminationSource illuminationSource) {
            this.illuminationSource = illuminationSource;
            return this;
        }

        public ScanSettingsBuilder addChannel(Channel channel) {
            this.channels.add(channel);
            return this;
        }

        /**
         * Objective, aperture and illumination source are required, but channels are not, so
         * settings with no channel elements build with an empty list.
         */
        public ScanSettings build() {
            if (objective == null)
                throw new IncompleteDataException("Missing objective value");
            if (numericalAperture == null)
                throw new IncompleteDataException("Missing aperture value");
            if (illuminationSource == null)
                throw new IncompleteDataException("Missing illumination source value");

            // numericalAperture is unboxed to double here, and it cannot be null at this point
            // because of the check above.
            return new ScanSettingsImpl(objective, numericalAperture, illuminationSource, channels);
        }
    }
}
