/*
 * Makes AbstractTriple's three getters public and leaves its setters protected, so values are set
 * through the constructor unless a subclass such as Triple exposes them.
 */
package app.codec.tuple.impl;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractTriple;

@SuppressWarnings("WeakerAccess")
public
class ImmutableTriple<A, B, C> extends AbstractTriple<A, B, C>
        implements ResultCallback<ImmutableTriple<A, B, C>>
{
    public ImmutableTriple(A value1, B value2, C value3)
    {
        super(value1, value2, value3);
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

    @Override
    public C getThird()
    {
        return super.getThird();
    }
}
