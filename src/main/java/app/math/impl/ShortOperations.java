/*
 * Narrows operands with shortValue, wrapping values outside -32768..32767, then promotes them to
 * int for add, subtract, multiply and divide, so those return boxed Integers while max and min
 * return boxed Shorts.
 */
package app.math.impl;

import app.math.NumberOperations;

public class ShortOperations implements NumberOperations {
    public short toShort(Number n) {
        return n.shortValue();
    }

    @Override
    public Number add(Number a, Number b) {
        return toShort(a) + toShort(b);
    }

    @Override
    public Number max(Number a, Number b) {
        return toShort(Math.max(toShort(a), toShort(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // A zero divisor throws ArithmeticException after both operands promote to int.
        return toShort(a) / toShort(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toShort(Math.min(toShort(a), toShort(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        // The int result is not narrowed: -32768 - 1 gives -32769.
        return toShort(a) - toShort(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        return toShort(a) * toShort(b);
    }

    @Override
    public int compare(Number a, Number b) {
        short val1 = toShort(a);
        short val2 = toShort(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
