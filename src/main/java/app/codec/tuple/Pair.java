/*
 * Makes the pair mutable by widening the inherited protected setters to public; each one just
 * delegates, so storage and equality stay in TupleBase.
 */
package app.codec.tuple;

import app.codec.tuple.impl.ImmutablePair;

@SuppressWarnings("unused")
public class Pair<A, B> extends ImmutablePair<A, B>
{
  public Pair(final A value1, final B value2)
  {
    super(value1, value2);
  }

  @Override
  public void setFirst(final A first)
  {
    super.setFirst(first);
  }

  @Override
  public void setSecond(final B second)
  {
    super.setSecond(second);
  }
}
