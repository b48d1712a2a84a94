/*
 * Immutable holder of a device's model and version, created only through the nested builder. The
 * SCN image handler fills that builder from a device element's attributes and stores the result on
 * an image.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.DeviceInfo;

class Device implements DeviceInfo {

    private final String model;
    private final String version;

    private Device(String model, String version) {
        this.model = model;
        this.version = version;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Builder for Device type.
     */
    static class DeviceBuilder implements Builder<DeviceInfo> {
        private String model;
        private String version;

        public DeviceBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        public DeviceBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        @Override
        public DeviceInfo build() {
            // Model is required, but version may stay null, so getVersion can return null.
            if (null == model) {
                throw new IncompleteDataException("Missing model value");
            }
            return new Device(model, version);
        }
    }
}
