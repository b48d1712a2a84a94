package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.IOException;

/**
 * VSI image made up of up to three stacks.
 */
class CompositeImage implements com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiDetailLayer {

    /**
     * Only the first stack is needed; the single-stack constructor leaves the second and third
     * null.
     */
    private com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack firstChild;
    private com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack secondChild;
    private com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack thirdChild;
    private boolean loaded = false;

    protected CompositeImage(final com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack stack)
    {
        this(stack, null, null);
    }

    protected CompositeImage(com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack first, com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack second,
                             com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack third)
    {
        firstChild = first;
        secondChild = second;
        thirdChild = third;
    }

    /**
     * Perform any initializations required to load this stack
     *
     * @throws com.quatetix.mscope.common.media.MScopeException Error occurred in loading
     */
    @Override
    public void enable()
            throws MScopeException, IOException {

        // open all frames first
        if(getThirdChild() != null && !getThirdChild().isEnabled()){
            // Children are enabled from third to first, and any child that is already enabled is
            // skipped.
            getThirdChild().enable();
        }
        if(getSecondChild() != null && !getSecondChild().isEnabled()){
            getSecondChild().enable();
        }
        if(getFirstChild() != null && !getFirstChild().isEnabled()){
            getFirstChild().enable();
        }
        // This is set only after every child has been enabled. If one throws, the flag stays
        // false, and the children enabled before it stay enabled.
        loaded = true;
    }

    /**
     * Explicitly free up memory used for this object.
     */
    @Override
    public void disable() {

        // The flag is cleared first. Every non-null child is then disabled, whether or not it was
        // enabled.
        loaded = false;
        if(getThirdChild() != null){
            getThirdChild().disable();
        }

        if(getSecondChild() != null){
            getSecondChild().disable();
        }

        if(getFirstChild() != null){
            getFirstChild().disable();
        }
    }

    /**
     * Whether this image is loaded/ready or not.
     *
     * @return <code>true</code> when this image object is ready, <code>false</code> otherwise
     */
    @Override
    public boolean isEnabled() {
        // This reflects this object's own flag only, not the state of its children.
        return loaded;
    }

    public com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack getThirdChild() {
        return thirdChild;
    }

    public com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack getSecondChild() {
        return secondChild;
    }

    @Override
    public com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack getFirstChild() {
        return firstChild;
    }

    /**
     * Get the image's last modified time, as reported by the first stack.
     *
     * @return <code>long</code> the last modified time of the first stack
     * @throws com.quatetix.mscope.common.media.MScopeException Error occurred in retrieval
     */
    @Override
    public long getDataLength() throws MScopeException {
        // Only the first stack's length is reported, so the first stack must be non-null here.
        return firstChild.getDataLength();
    }

}
