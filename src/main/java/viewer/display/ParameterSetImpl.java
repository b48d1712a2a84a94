package viewer.display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A fixed set of parameter keys, in the order given (a key given twice counts once).
 *
 * @param <P> the parameter family
 */
public class ParameterSetImpl<P> implements ParameterSet<P>, ParameterKeySet<P>, ParameterGroup<P>
{
    private final List<ParameterKey<?, P>> keys;

    @SafeVarargs
    public ParameterSetImpl(ParameterKey<?, P>... keys)
    {
        this.keys = Collections.unmodifiableList(new ArrayList<ParameterKey<?, P>>(
            new LinkedHashSet<ParameterKey<?, P>>(Arrays.asList(keys))));
    }

    @Override
    public Iterator<ParameterKey<?, P>> iterator()
    {
        return keys.iterator();
    }

    @Override
    public String toString()
    {
        return keys.toString();
    }
}
