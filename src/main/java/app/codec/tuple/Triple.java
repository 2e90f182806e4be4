/*
 * A mutable three-value tuple whose public setters delegate to the protected ones inherited
 * through ImmutableTriple; the values stay in TupleBase's array.
 */
package app.codec.tuple;

import app.codec.tuple.impl.ImmutableTriple;

@SuppressWarnings("unused")
public class Triple<A, B, C> extends ImmutableTriple<A, B, C>
{
  public Triple(final A value1, final B value2, final C value3)
  {
    super(value1, value2, value3);
  }

  @Override
  public void setFirst(final A value)
  {
    super.setFirst(value);
  }

  @Override
  public void setSecond(final B value)
  {
    super.setSecond(value);
  }

  @Override
  public void setThird(final C value)
  {
    super.setThird(value);
  }
}
