/*
 * Narrows each operand to byte via byteValue before computing, so fractions are dropped and
 * out-of-range values wrap, e.g. 300 becomes 44.
 */
package app.math.impl;

import app.math.NumberOperations;

public class ByteOperations implements NumberOperations {
    public byte toByte(Number n) {
        return n.byteValue();
    }

    @Override
    public Number add(Number a, Number b) {
        // Byte operands promote to int, so the sum is a boxed Integer that can leave byte range:
        // 100 + 100 gives 200.
        return toByte(a) + toByte(b);
    }

    @Override
    public Number max(Number a, Number b) {
        // Only max and min narrow back to byte, yielding a boxed Byte.
        return toByte(Math.max(toByte(a), toByte(b)));
    }

    @Override
    public Number divide(Number a, Number b) {
        // Integer division truncates toward zero; a zero divisor throws ArithmeticException.
        return toByte(a) / toByte(b);
    }

    @Override
    public Number min(Number a, Number b) {
        return toByte(Math.min(toByte(a), toByte(b)));
    }

    @Override
    public Number subtract(Number a, Number b) {
        return toByte(a) - toByte(b);
    }

    @Override
    public Number multiply(Number a, Number b) {
        return toByte(a) * toByte(b);
    }

    @Override
    public int compare(Number a, Number b) {
        byte val1 = toByte(a);
        byte val2 = toByte(b);
        if(val1 < val2) {
            return -1;
        }
        if(val2 < val1){
            return 1;
        }
        return 0;
    }
}
