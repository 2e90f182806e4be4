/*
 * The four getters become public, while the setters inherited from AbstractQuad stay protected, so
 * outside code fixes the values at construction. Quad extends this class and makes those setters
 * public.
 */
package app.codec.tuple.impl;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractQuad;

@SuppressWarnings("WeakerAccess")
public
class ImmutableQuad<A, B, C, D> extends AbstractQuad<A, B, C, D>
        implements ResultCallback<ImmutableQuad<A, B, C, D>>
{
    public ImmutableQuad(A first, B second, C third, D fourth)
    {
        super(first, second, third, fourth);
    }

    @Override
    public A getFirst()
    {
        return super.getFirst();
    }

    @Override
    public D getFourth()
    {
        return super.getFourth();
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
