package viewer.display;

/**
 * Writes a metadata item as the JSON text of its bean, with its class name, as
 * {@link com.quatetix.mscope.common.media.JsonBeanMapper#parseObject} reads it back.
 */
public class ItemSerializer {

    /**
     * @return the JSON text of the item
     */
    public String serialize(MetaDataItem item) {
        return new JsonWriter().write(item);
    }
}
