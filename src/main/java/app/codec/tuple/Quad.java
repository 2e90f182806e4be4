/*
 * A mutable four-value tuple: each setter is redeclared public and delegates to the inherited
 * protected one, so a Quad equals any tuple that holds the same four values.
 */
package app.codec.tuple;

import app.codec.tuple.impl.ImmutableQuad;

@SuppressWarnings("unused")
public class Quad<A, B, C, D> extends ImmutableQuad<A, B, C, D>
{
  public Quad(final A value1, final B value2, final C value3, final D value4)
  {
    super(value1, value2, value3, value4);
  }

  @Override
  public void setFirst(A value)
  {
    super.setFirst(value);
  }

  @Override
  public void setFourth(D value)
  {
    super.setFourth(value);
  }

  @Override
  public void setSecond(B value)
  {
    super.setSecond(value);
  }

  @Override
  public void setThird(C value)
  {
    super.setThird(value);
  }
}
