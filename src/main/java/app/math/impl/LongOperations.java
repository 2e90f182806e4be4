package app.math.impl;

import app.math.NumberOperations;

/**
 * Computes in 64-bit long after longValue conversion, which drops the fractional part of float or
 * double operands.
 */
public class LongOperations implements NumberOperations {
    public long toLong(Number n) {
        return n.longValue();
    }

    @Override
    public Number add(Number a, Number b) {
        return toLong(a) + toLong(b);
    }

    @Override
    public Number max(Number a, Number b) {
        return toLong(Math.max(toLong(a), toLong(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // Long.MIN_VALUE / -1 wraps back to Long.MIN_VALUE; a zero divisor throws
        // ArithmeticException.
        return toLong(a) / toLong(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toLong(Math.min(toLong(a), toLong(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        return toLong(a) - toLong(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        // Overflow wraps without error, as with Long.MAX_VALUE * 2 giving -2.
        return toLong(a) * toLong(b);
    }

    @Override
    public int compare(Number a, Number b) {
        long val1 = toLong(a);
        long val2 = toLong(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
