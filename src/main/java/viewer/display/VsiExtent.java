package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource;

public class VsiExtent extends ByteRange {

    private VsiSource vsi;

    public VsiExtent(long start, long end, VsiSource src) {
        super(start, end);
        vsi = src;
    }

    public VsiSource getVsi() {
        return vsi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VsiExtent that = (VsiExtent) o;
        return vsi != null ? vsi.equals(that.vsi) : that.vsi == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (vsi != null ? vsi.hashCode() : 0);
        return result;
    }

}
