package app.math.impl;

import app.math.NumberOperations;

/**
 * Converts each operand with doubleValue and computes in double precision, returning boxed
 * Doubles.
 */
public class DoubleOperations implements NumberOperations {
    public double toDouble(Number n) {
        return n.doubleValue();
    }

    @Override
    public Number add(Number a, Number b) {
        return toDouble(a) + toDouble(b);
    }

    @Override
    public Number max(Number a, Number b) {
        return toDouble(Math.max(toDouble(a), toDouble(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // Division follows IEEE rules: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN, with no
        // exception.
        return toDouble(a) / toDouble(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toDouble(Math.min(toDouble(a), toDouble(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        return toDouble(a) - toDouble(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        return toDouble(a) * toDouble(b);
    }

    /**
     * NaN is neither less nor greater than anything, so any pair involving NaN compares as 0, as
     * do -0.0 and 0.0.
     */
    @Override
    public int compare(Number a, Number b) {
        double val1 = toDouble(a);
        double val2 = toDouble(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
