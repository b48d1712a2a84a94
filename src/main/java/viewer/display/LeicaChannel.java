/*
 * Immutable channel record (index, name, colour, optional enabled flag and order) that can only be
 * made through ChannelBuilder, which checks the required values.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Channel;

class LeicaChannel implements Channel {

    private final int index;

    private final String name;

    private final int rgb;

    private final Boolean enabled;

    private final Integer order;

    /**
     * Private, so build() is the only way to obtain an instance; enabled and order may be null.
     */
    private LeicaChannel(int index, String name, int rgb, Boolean enabled, Integer order) {
        this.index = index;
        this.name = name;
        this.rgb = rgb;
        this.enabled = enabled;
        this.order = order;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRgb() {
        return rgb;
    }

    /**
     * Collects channel values one at a time through chainable setters that each return this, so
     * calls can be strung together before build().
     */
    static class ChannelBuilder implements Builder<Channel> {

        private Integer index;

        private String name;

        private Integer rgb;

        private Boolean enabled;

        private Integer order;


        public ChannelBuilder() {
        }

        public ChannelBuilder setIndex(Integer index) {
            this.index = index;
            return this;
        }

        public ChannelBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ChannelBuilder setRgb(Integer rgb) {
            this.rgb = rgb;
            return this;
        }

        public ChannelBuilder setEnabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ChannelBuilder setOrder(Integer order) {
            this.order = order;
            return this;
        }

        /**
         * Index, name and rgb are required, and the first missing one, checked in that order,
         * raises IncompleteDataException; enabled and order pass through even when null.
         */
        public Channel build() {
            if (index == null) throw new IncompleteDataException("Missing index value");
            if (name == null) throw new IncompleteDataException("Missing name value");
            if (rgb == null) throw new IncompleteDataException("Missing rgb value");
            return new LeicaChannel(index, name, rgb, enabled, order);
        }
    }

}
