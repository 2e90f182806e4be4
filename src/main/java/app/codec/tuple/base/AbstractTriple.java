/*
 * Gives typed access to a three-slot TupleBase at indices 0, 1 and 2. The constructor stores the
 * values through the protected setters, which subclasses may override; getters and setters stay
 * protected until a subclass widens them.
 */
package app.codec.tuple.base;

@SuppressWarnings("unused")
public
abstract class AbstractTriple<A, B, C> extends TupleBase
{
    public AbstractTriple(A first, B second, C third)
    {
        super(3);

        setFirst(first);
        setSecond(second);
        setThird(third);
    }

    protected
    void setFirst(A first)
    {
        set(0, first);
    }

    protected
    void setSecond(B second)
    {
        set(1, second);
    }

    protected
    void setThird(C third)
    {
        set(2, third);
    }

    protected B getSecond()
    {
        return this.get(1);
    }

    protected C getThird()
    {
        return this.get(2);
    }

    protected A getFirst()
    {
        return this.get(0);
    }
}
