package viewer.display;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A column of an export: the property path read from each exported row and the title of the column.
 */
class ExportField
{
    private static final String TITLE_KEY_PREFIX = "view.annotation.export.column.";

    private final String path;
    private final String defaultTitle;

    ExportField(String path, String defaultTitle)
    {
        this.path = path;
        this.defaultTitle = defaultTitle;
    }

    /** The title of the column, from the messages when they define one. */
    String getTitle(MessageResolver resolver)
    {
        return resolver.resolve(TITLE_KEY_PREFIX + path, defaultTitle);
    }

    /**
     * Reads the value of the column from a row; null when a property on the path is null.
     *
     * @throws IllegalArgumentException when the row has no such property
     */
    Object valueOf(Object row)
    {
        try
        {
            return PropertyUtils.getNestedProperty(row, path);
        }
        catch (org.apache.commons.beanutils.NestedNullException e)
        {
            return null;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Cannot read '" + path + "' of " + row, e);
        }
    }
}
