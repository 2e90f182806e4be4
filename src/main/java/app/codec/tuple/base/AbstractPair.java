/*
 * Maps the two typed slots onto TupleBase positions 0 and 1. The constructor calls the setters, so
 * any override runs before the subclass's own fields are initialized.
 */
package app.codec.tuple.base;

@SuppressWarnings("unused")
public abstract
class AbstractPair<A, B> extends TupleBase
{
    public AbstractPair(A first, B second)
    {
        super(2);

        setFirst(first);
        setSecond(second);
    }

    protected
    void setFirst(A value)
    {
        set(0, value);
    }

    protected
    void setSecond(B value)
    {
        set(1, value);
    }

    protected A getFirst()
    {
        return this.get(0);
    }

    protected B getSecond()
    {
        return this.get(1);
    }
}
