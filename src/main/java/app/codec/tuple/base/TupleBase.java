/*
 * Keeps a tuple's values in a fixed-length Object array and gives every tuple size the same
 * equality, hashing and text form; subclasses reach the array only through get and set.
 */
package app.codec.tuple.base;

import app.util.HashUtils;

/**
 * Base class for simple tuple classes.
 */
public abstract
class TupleBase
{
  private Object[] values;

  protected TupleBase(int length)
  {
    values = new Object[length];
  }

  @SuppressWarnings(value = "unchecked")
  protected <T> T get(int index)
  {
    return (T) values[index];
  }

  protected int size()
  {
    return values.length;
  }

  @Override
  @SuppressWarnings(value = "all")
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    // Any TupleBase subclass can match, so a Pair equals an ImmutablePair that holds the same
    // values; a null slot matches only null.
    if ((obj instanceof TupleBase))
    {
      TupleBase other = (TupleBase) obj;
      int n = size();

      if (n == other.size())
      {
        for (int i = 0; i < n; i++)
        {
          Object a = get(i);
          Object b = other.get(i);

          if (a != b
              && (a == null
              || b == null
              || !a.equals(b)))
          {
            return false;
          }
        }

        return true;
      }
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return HashUtils.hash(23, values);
  }

  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append('(');
    boolean first = true;

    // Elements are joined with commas and no spaces, and null prints as null, so a Pair of 1 and
    // null gives (1,null).
    for (Object x : values)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        b.append(',');
      }

      b.append(x);
    }

    return b.append(')').toString();
  }

  protected
  <T> void set(int i, T value)
  {
    values[i] = value;
  }
}
