package viewer.display;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Writes an export as separated text: a title line, then a line per row. Numbers are formatted for the
 * locale, lists are joined with the list separator, and a value holding the separator, a quote or a line
 * break is quoted.
 */
class ExportRenderer
{
    private final ExportDataSource source;
    private final NumberFormat numberFormat;
    private final String emptyValue;
    private final String separator;
    private final String listSeparator;

    ExportRenderer(ExportDataSource source, Locale locale, String emptyValue, String separator, String listSeparator)
    {
        this.source = source;
        this.numberFormat = NumberFormat.getNumberInstance(locale);
        this.numberFormat.setGroupingUsed(false);
        this.numberFormat.setMaximumFractionDigits(3);
        this.emptyValue = emptyValue;
        this.separator = separator;
        this.listSeparator = listSeparator;
    }

    String render(MessageResolver resolver)
    {
        StringBuilder text = new StringBuilder();
        String next = "";
        for (ExportField field : source.getFields())
        {
            text.append(next).append(quote(field.getTitle(resolver)));
            next = separator;
        }
        text.append('\n');
        for (Object row : source.getRows())
        {
            next = "";
            for (ExportField field : source.getFields())
            {
                text.append(next).append(quote(format(field.valueOf(row))));
                next = separator;
            }
            text.append('\n');
        }
        return text.toString();
    }

    private String format(Object value)
    {
        if (value == null)
        {
            return emptyValue;
        }
        if (value instanceof Float || value instanceof Double)
        {
            return numberFormat.format(((Number) value).doubleValue());
        }
        if (value instanceof Iterable)
        {
            StringBuilder list = new StringBuilder();
            for (Object item : (Iterable<?>) value)
            {
                if (list.length() > 0) list.append(listSeparator);
                list.append(format(item));
            }
            return list.toString();
        }
        if (value.getClass().isArray())
        {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++)
            {
                if (i > 0) list.append(listSeparator);
                list.append(format(Array.get(value, i)));
            }
            return list.toString();
        }
        return String.valueOf(value);
    }

    private String quote(String value)
    {
        if (value.contains(separator) || value.contains("\"") || value.contains("\n") || value.contains("\r"))
        {
            return '"' + value.replace("\"", "\"\"") + '"';
        }
        return value;
    }
}
