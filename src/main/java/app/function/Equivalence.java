package app.function;

/**
 * Decides whether two values count as the same.
 */
public interface Equivalence<A, B> {
    /**
     * A and B may differ, so the argument order matters.
     */
    boolean equivalent(A a, B b);
}
