package app.math.impl;

import app.math.NumberOperations;

/**
 * Narrows operands with intValue, so 2.9 becomes 2 and a long outside int range keeps only its low
 * 32 bits, then computes in int.
 */
public class IntOperations implements NumberOperations {
    public int toInt(Number n) {
        return n.intValue();
    }

    @Override
    public Number add(Number a, Number b) {
        // Overflow wraps silently: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
        return toInt(a) + toInt(b);
    }

    @Override
    public Number max(Number a, Number b) {
        return toInt(Math.max(toInt(a), toInt(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // Truncates toward zero, so -7 / 2 is -3; a zero divisor throws ArithmeticException.
        return toInt(a) / toInt(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toInt(Math.min(toInt(a), toInt(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        return toInt(a) - toInt(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        return toInt(a) * toInt(b);
    }

    @Override
    public int compare(Number a, Number b) {
        int val1 = toInt(a);
        int val2 = toInt(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
