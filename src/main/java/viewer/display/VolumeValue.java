package viewer.display;

/**
 * The content of a VSI field that is a nested volume.
 */
class VolumeValue implements TagNode {

    private final TaggedVolume value;

    VolumeValue(TaggedVolume value) {
        this.value = value;
    }

    public TaggedVolume getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VolumeValue && value.equals(((VolumeValue) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
