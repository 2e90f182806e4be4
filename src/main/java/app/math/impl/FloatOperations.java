package app.math.impl;

import app.math.NumberOperations;

/**
 * Converts operands with floatValue, so double inputs lose precision, then computes in float,
 * returning boxed Floats.
 */
public class FloatOperations implements NumberOperations {
    public float toFloat(Number n) {
        return n.floatValue();
    }

    @Override
    public Number add(Number a, Number b) {
        return toFloat(a) + toFloat(b);
    }

    @Override
    public Number max(Number a, Number b) {
        return toFloat(Math.max(toFloat(a), toFloat(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // Division by zero yields Infinity or NaN under IEEE float rules instead of throwing.
        return toFloat(a) / toFloat(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toFloat(Math.min(toFloat(a), toFloat(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        return toFloat(a) - toFloat(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        return toFloat(a) * toFloat(b);
    }

    /**
     * Because both strict checks fail for NaN, a NaN operand compares equal to every value; -0.0f
     * and 0.0f also give 0.
     */
    @Override
    public int compare(Number a, Number b) {
        float val1 = toFloat(a);
        float val2 = toFloat(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
