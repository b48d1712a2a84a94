/*
 * Builds a VsiImage from a tagged-volume index of a VSI file. read first takes the full-image
 * geometry from the volumes that source.getTiles(0, 2012L) returns, then walks each volume from
 * source.getTiles(1, 2013L) and resolves its stack number to a stack in the base volume's image
 * collection (tag 2000). A stack that covers the full image, or has exactly one level, competes
 * for the overview slot, the higher magnification winning; the rest become detail layers, and
 * detail layers whose first child has the overview's magnification are dropped at the end. Each
 * stack is built as a sub-image or a flat stack depending on which tag its IFD volume holds.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiDetailLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiImageReader;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack;

import java.awt.Rectangle;
import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class VsiReader
{
    private static final Logger logger = Logger
        .getLogger(VsiReader.class);

    private File file;
    /**
     * Queried by getTiles for every volume the reader needs; the file is used for naming and for
     * opening flat stacks.
     */
    private TaggedVolumeIndex source;

    public VsiReader(File file, TaggedVolumeIndex source)
    {
        this.file = file;
        this.source = source;
    }

    /**
     * describeTag and describeVolume call each other to build a path from the outermost volume
     * inward; e.g. a field with count 1, second tag 7 and type 4 inside volume 2 that has no
     * parent gives "<2>[1/7 #4]". Recursion stops at a field without a parent or a volume without
     * a parent tag.
     */
    private String describeTag(VsiField tag)
    {
        String description = "[" + tag.getCount() + "/"
            + tag.getSecondTag() + " #" + tag.getType()
            + "]";
        if(tag.getParent() != null)
        {
            description =
                describeVolume(tag.getParent())
                    + description;
        }
        return description;
    }

    private String describeVolume(TaggedVolume tag)
    {
        String description = "<" + tag.getIndex() + ">";
        if(tag.getParentTag() != null)
        {
            description =
                describeTag(tag.getParentTag())
                    + description;
        }
        return description;
    }

    private FrameGeometry readGeometry(
        TaggedVolume stackTag) throws MScopeException
    {
        // Position (2018) and scale (2019) pairs come from the metadata volume 2005, while the
        // frame size comes from rectangle 2053 under 2002 then 2018.
        TaggedVolume metadata = stackTag.getVolumeTag(2005);
        TaggedVolume frame = stackTag.getVolumeTag(2002)
            .getVolumeTag(2018);
        double coords[] = metadata.getDoublePairTag(2018);
        double scale[] = metadata.getDoublePairTag(2019);
        Rectangle size = frame.getRectangleTag(2053);
        return new FrameGeometry(coords, scale, size);
    }

    private int readStackIndex(TaggedVolume stackTag)
    {
        // The stack index is the second tag of the field that holds this volume, so the volume
        // must have a parent tag.
        return stackTag.getParentTag().getSecondTag();
    }

    private double readMagnification(
        TaggedVolume tag) throws MScopeException
    {
        try
        {
            TaggedVolume metaDataTag = tag.getVolumeTag(2005);
            TaggedVolume propertiesTag = null;
            // Tag 2043 is preferred; 10048 is only consulted when 2043 is absent.
            if(metaDataTag.hasTag(2043))
            {
                propertiesTag = metaDataTag
                    .getVolumeTag(2043);
            }
            else if(metaDataTag.hasTag(10048))
            {
                propertiesTag = metaDataTag
                    .getVolumeTag(10048);
            }

            if(propertiesTag != null)
            {
                List<VsiField> props = propertiesTag
                    .collectTags(120114);
                if(props != null)
                {
                    for(VsiField tagNode:props)
                    {
                        TagNode objectiveProps = tagNode.getContent();
                        if(objectiveProps instanceof VolumeValue)
                        {
                            TaggedVolume objTag = ((VolumeValue)objectiveProps).getValue();
                            if(objTag.hasTag(120060))
                            {
                                return objTag.getDoubleTag(120060);
                            }
                        }
                    }
                }
            }
            else
            {
                // Execution then also reaches the warning below, so this case logs twice before
                // returning 0.
                logger.error(
                    "Couldn't find the ACQ_PROPERTIES tag for in current volume,"
                    + " magnification will be 0d.");
            }
        }
        catch(MScopeException e)
        {
            // Any MScopeException while reading the tags gives magnification 0 instead of stopping
            // the read.
            logger.error("Failed to retrieve magnification for volume "
                + describeVolume(tag)
                + ", set it to 0d.", e);
            return 0d;
        }
        logger
            .warn("Could not find magnification for volume "
                + describeVolume(tag)
                + ", set it to 0d.");
        return 0d;
    }

    private VsiStack createStack(File file, TaggedVolume tag)
        throws MScopeException
    {
        TaggedVolume ifdTag = tag.getVolumeTag(2002);
        // Tag 2019 is checked before 2016, so a volume with both is built as a sub-image stack;
        // with neither, null is returned and the caller logs that the sub-image could not be read.
        if(ifdTag.hasTag(2019))
        {
            return createSubImageStack(file, tag);
        }
        else if(ifdTag.hasTag(2016))
        {
            return createFlatStack(file, tag);
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Could not find TIFF IFD tag for stack "
                    + readStackIndex(tag));
            }
            return null;
        }
    }

    private VsiStack createSubImageStack(File file,
        TaggedVolume tag) throws MScopeException
    {
        int layer = readStackIndex(tag);
        double magnification = readMagnification(tag);
        return SubImage.create(
            readGeometry(tag), layer, magnification, file);
    }

    private VsiStack createFlatStack(File file, TaggedVolume tag)
        throws MScopeException
    {
        int layer = readStackIndex(tag);
        double magnification = readMagnification(tag);
        try
        {
            VsiField field = tag.getVolumeTag(2002).getTag(2016);
            // The opened file is handed to the FlatVsiImage along with the extent source.
            LockableRandomAccessFile vsi = new LockableRandomAccessFile(file, "r");
            // The field's content must be a VsiExtent; any other type throws ClassCastException,
            // which the catch below turns into a null stack.
            VsiSource source = ((VsiExtent)field.getContent())
                .getVsi();
            TaggedVolume metadata = tag.getVolumeTag(2005);
            double coords[] = metadata.getDoublePairTag(2018);
            double scale[] = metadata.getDoublePairTag(2019);
            // The source's width and height are cast to int, and the geometry rectangle starts at
            // the origin with that size.
            int width = (int)source.getWidth();
            int height = (int)source.getHeight();
            FrameGeometry region =
                new FrameGeometry(coords, scale,
                    new Rectangle(0, 0, width, height));
            return new FlatVsiImage(
                region, layer, magnification, vsi, source);
        }
        catch(Exception e)
        {
            // an unreadable stack is treated as absent
        }
        return null;
    }

    private TaggedVolume getBaseVolume() throws MScopeException
    {
        // The index must yield exactly one volume for this query, and it must have no parent tag;
        // otherwise the read fails.
        TaggedVolume tag[] = source.getTiles(0, -1L);
        if(tag.length != 1)
        {
            throw new MScopeException(
                "Input does not contain exactly one base volume");
        }
        if(tag[0].getParentTag() != null)
        {
            throw new MScopeException(
                "Base volume is not at top level");
        }
        return tag[0];
    }

    private TaggedVolume getImageCollection() throws MScopeException
    {
        return getBaseVolume().getVolumeTag(2000);
    }

    private FrameGeometry readMaxCoordinates() throws MScopeException
    {
        FrameGeometry result = null;
        // Only volumes whose parent field has second tag 0 are used; if several match, the last
        // one wins, and with none the result stays null and read fails.
        for(TaggedVolume tag:source.getTiles(0, 2012L))
        {
            if(tag.getParentTag().getSecondTag() == 0)
            {
                try
                {
                    TaggedVolume metaDataTag = tag.getVolumeTag(2013);
                    double coords[] = metaDataTag.getDoublePairTag(20006);
                    double scales[] = metaDataTag.getDoublePairTag(20007);
                    Rectangle bounds = metaDataTag.getRectangleTag(20008);
                    result = new FrameGeometry(coords, scales, bounds);
                } catch (MScopeException e)
                {
                    throw new MScopeException(
                        "Error while reading maximum image coordinates", e);
                }
            }
        }
        return result;
    }

    private VsiStack readStack(int index) throws MScopeException
    {
        TaggedVolume imageCollection = getImageCollection();
        // Exactly one matching field is required; none or several make the read fail.
        VsiField fields[] = imageCollection.findTags(0, 2001, index);
        if(fields.length == 0)
        {
            throw new MScopeException(
                "Image collection does not contain stack " + index);
        }
        else if(fields.length > 1)
        {
            throw new MScopeException(
                "Image collection contains multiple stacks " + index);
        }
        else
        {
            VsiStack result = null;
            VsiField field = fields[0];
            // The single field must also carry a second tag equal to index; otherwise the result
            // is null and the reason is logged at debug level.
            if(field.hasSecondTag() && field.getSecondTag() == index)
            {
                if(!(field.getContent() instanceof VolumeValue))
                {
                    throw new MScopeException(
                        "Image field does not contain a volume");
                }
                TaggedVolume stackVolume =
                    ((VolumeValue)field.getContent())
                        .getValue();
                result = createStack(file, stackVolume);
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    if(!field.hasSecondTag())
                    {
                        logger.debug("Sub-image " + index
                            + " has no secondary tag");
                    }
                    else if(field.getSecondTag() != index)
                    {
                        logger.debug("Sub-image " + index
                            + " has secondary tag of " + field.getSecondTag());
                    }
                }
            }
            return result;
        }
    }

    private void addVolume(
        TaggedVolume tag, VsiImage image, FrameGeometry imageRect)
        throws MScopeException
    {
        // Used only in log messages; it stays -1 unless the chain of parents three levels up
        // exists.
        int tagId = -1;
        if(tag.getParentTag() != null
            && tag.getParentTag().getParent() != null
            && tag.getParentTag().getParent().getParentTag() != null)
        {
            tagId = tag.getParentTag().getParent().getParentTag().getSecondTag();
        }
        // A volume needs a stack number (10005) and a true 10008 flag; otherwise it is skipped
        // with only a debug message.
        if(!tag.hasTag(10005))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Skipping VSI volume mapping "
                    + tagId + ", it has no stack number (tag 10005)");
            }
            return;
        }
        if(!tag.hasTag(10008) || !tag.getBooleanTag(10008))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Skipping VSI volume mapping "
                    + tagId + ", it has no tag 10008");
            }
            return;
        }
        // The long tag value is narrowed to int to look up the stack.
        int stack = (int)tag.getLongTag(10005);
        VsiStack vsi = readStack(stack);
        if(vsi == null)
        {
            logger.info("Could not read sub-image " + stack);
        }
        else if(isCoveredBy(vsi, imageRect)
            || vsi.getLevelCount() == 1)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("VSI subimage " + vsi
                    + " does cover the full area " + imageRect
                    + ", considering it as overview image");
                logger.debug("Overview " + vsi.getLevelCount());
            }
            // Replacement needs a strictly higher magnification, so among equal ones the first
            // seen stays; a losing candidate, or an overview it replaces, is kept nowhere.
            if((image.getMainStack() == null)
                || vsi.getMagnification() > image.getMainStack().getMagnification())
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("VSI subimage " + vsi
                        + " used as overview image");
                }
                image.setOverview(vsi);
            }
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("VSI subimage " + vsi
                    + " does not cover the full area " + imageRect);
                logger.debug("High res " + vsi.getLevelCount());
            }
            // Stacks that do not qualify as overview are wrapped in a CompositeImage and added as
            // detail layers.
            image.addHighResLayer(new CompositeImage(vsi));
        }
    }

    private void addVolumes(
        VsiImage image, FrameGeometry imageRect) throws MScopeException
    {
        for(TaggedVolume tag:source.getTiles(1, 2013L))
        {
            addVolume(tag, image, imageRect);
        }
    }

    private long readAcquisitionTime()
    {
        // Stays 0 when there is no matching volume or tag 14 cannot be read.
        long time = 0;
        // The result may be null, which is checked; only the first volume is used.
        TaggedVolume tag[] = source.getTiles(1, 2L);
        if(tag != null && tag.length >= 1)
        {
            try
            {
                time = tag[0].getLongTag(14);
            } catch (MScopeException e)
            {
                // keep 0 when the tag cannot be read
            }
        }
        return time;
    }

    public VsiImageReader read() throws MScopeException
    {
        logger.debug("Reading image " + file);
        // The full-image geometry must come first, because every stack is classified against it.
        FrameGeometry imageRect = readMaxCoordinates();
        if(imageRect == null)
        {
            throw new MScopeException(
                "Could not find maximum image coordinates");
        }

        VsiImage image = new VsiImage(
            imageRect, file.getName(), readAcquisitionTime());
        addVolumes(image, imageRect);
        // A file where no stack qualified as overview is rejected.
        if(image.getMainStack() == null)
        {
            throw new MScopeException(
                "Could not identify overview-image in VSI file");
        }
        // Iterates over an array copy so that removeHighResLayer can change the list without
        // disturbing the loop.
        int size = image.getStacks().size();
        for(VsiDetailLayer layer:image.getStacks().toArray(
            new VsiDetailLayer[size]))
        {
            // Exact double comparison: an overview at 20.0 and a detail layer whose first child is
            // at 20.0 drop that layer, and two magnifications that both fell back to 0 also match.
            if(layer.getFirstChild().getMagnification() ==
                image.getMainStack().getMagnification())
            {
                image.removeHighResLayer(layer);
            }
        }
        return image;
    }

    /**
     * Being protected and non-final, it can be overridden in a subclass to change which stacks
     * become overview candidates.
     */
    protected boolean isCoveredBy(VsiStack stack, FrameGeometry imageRect)
    {
        return stack.getMetadata().isCoveredBy(imageRect);
    }
}
