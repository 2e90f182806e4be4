/*
 * Keeps a static registry from boxed numeric class to a Numbers wrapper around a
 * primitive-specific NumberOperations delegate; the static block fills it for Byte, Short,
 * Integer, Long, Float and Double. Callers obtain a wrapper via forType or getFloatOperations,
 * each arithmetic call forwards both operands to the delegate and casts the result to T, and all
 * comparison helpers derive from compare.
 */
package app.math;

import app.math.impl.ByteOperations;
import app.math.impl.DoubleOperations;
import app.math.impl.FloatOperations;
import app.math.impl.IntOperations;
import app.math.impl.LongOperations;
import app.math.impl.ShortOperations;

import java.util.HashMap;

public class Numbers<T extends Number> implements NumericOperations<T>, OperationsProvider<T> {
    /**
     * Must be declared before the static block, since static initializers run in textual order and
     * register writes into this map.
     */
    private final static HashMap<Class<?>, Numbers<?>> handlers = new HashMap<>();
    private final static Numbers<Float> floatOps;

    static {
        register(Byte.class, new ByteOperations());
        register(Short.class, new ShortOperations());
        register(Integer.class, new IntOperations());
        register(Long.class, new LongOperations());
        floatOps = Numbers.register(Float.class, new FloatOperations());
        register(Double.class, new DoubleOperations());
    }

    /**
     * Lookup is by exact class, so it returns null for unregistered types such as BigInteger, and
     * also for int.class, because only Integer.class is a key.
     */
    public static <T extends Number> Numbers<T> forType(Class<T> t) {
        return (Numbers<T>) handlers.get(t);
    }

    public static Numbers<Float> getFloatOperations() {
        return floatOps;
    }

    private NumberOperations delegate;
    private Numbers(NumberOperations delegates) {
        delegate = delegates;
    }

    @Override
    public T add(Number a, Number b) {
        return (T)delegate.add(a, b);
    }

    @Override
    public T max(Number a, Number b) {
        return (T)delegate.max(a, b);
    }

    @Override
    public T divide(Number a, Number b) {
        return (T) delegate.divide(a, b);
    }

    @Override
    public T min(Number a, Number b) {
        return (T) delegate.min(a, b);
    }

    @Override
    public T subtract(Number a, Number b) {
        return (T) delegate.subtract(a, b);
    }

    @Override
    public T multiply(Number a, Number b) {
        return (T) delegate.multiply(a, b);
    }

    @Override
    public int compare(Number a, Number b) {
        return delegate.compare(a, b);
    }

    public boolean isEqual(Number a, Number b) {
        return compare(a, b) == 0;
    }
    public boolean isLess(Number a, Number b) {
        return compare(a, b) < 0;
    }
    public boolean isLessOrEqual(Number a, Number b) {
        return compare(a, b) <= 0;
    }
    /**
     * An int compare result below 1 means at most 0, so with orEqual true equality passes: compare
     * 0 gives 0 < 1, true, whereas with orEqual false 0 < 0 is false.
     */
    public boolean isLessThan(Number a, Number b, boolean orEqual) {
        return compare(a, b) < (orEqual ? 1 : 0);
    }

    /**
     * HashMap.put replaces the entry before the check, so on a duplicate the new wrapper stays
     * registered even though the exception is thrown.
     */
    public static <T extends Number> Numbers<T> register(Class<T> cls, NumberOperations delegate) {
        final Numbers<T> result = new Numbers<T>(delegate);
        final Numbers<T> existing = (Numbers<T>)handlers.put(cls, result);
        if(existing != null) {
            throw new RuntimeException("You shouldn't overwrite existing operations handlers!");
        }
        return result;
    }

    @Override
    public Numbers<T> getOperations() {
        return this;
    }
}
