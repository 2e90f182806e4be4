/*
 * Makes the pair's getters public while its setters stay protected, so code outside the tuple
 * packages can read the values but not set them; Pair makes the setters public.
 */
package app.codec.tuple.impl;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;

@SuppressWarnings("WeakerAccess")
public
class ImmutablePair<A, B> extends AbstractPair<A, B>
        implements ResultCallback<ImmutablePair<A, B>>
{
    public ImmutablePair(A value1, B value2)
    {
        super(value1, value2);
    }

    @Override
    public A getFirst()
    {
        return super.getFirst();
    }

    @Override
    public B getSecond()
    {
        return super.getSecond();
    }
}
