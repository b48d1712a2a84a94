package viewer.display;

/**
 * An item kept in a metadata jar (see {@code ems.service.metadata}): its id names its entry in the jar.
 */
public interface MetaDataItem {

    int getId();
}
