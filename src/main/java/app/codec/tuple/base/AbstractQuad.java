/*
 * Gives typed access to a four-slot TupleBase, with first through fourth at indices 0 to 3. The
 * constructor fills the slots by calling the overridable setters in order, so an override runs
 * before the subclass's field initializers. Getters and setters stay protected; subclasses choose
 * which to make public.
 */
package app.codec.tuple.base;

@SuppressWarnings("unused")
public
abstract class AbstractQuad<A, B, C, D> extends TupleBase
{
    public AbstractQuad(A first, B second, C third, D fourth)
    {
        super(4);

        setFirst(first);
        setSecond(second);
        setThird(third);
        setFourth(fourth);
    }

    protected
    void setFirst(A first)
    {
        set(0, first);
    }

    protected
    void setFourth(D fourth)
    {
        set(3, fourth);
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

    protected D getFourth()
    {
        return this.get(3);
    }
}
