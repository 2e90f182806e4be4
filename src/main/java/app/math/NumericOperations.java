/*
 * Declares binary arithmetic, min, max and a three-way compare over any Number operands, producing
 * T.
 */
package app.math;

public interface NumericOperations<T extends Number> {
    T add(Number a, Number b);

    T max(Number a, Number b);

    T divide(Number a, Number b);

    T min(Number a, Number b);

    T subtract(Number a, Number b);

    T multiply(Number a, Number b);

    int compare(Number a, Number b);
}
