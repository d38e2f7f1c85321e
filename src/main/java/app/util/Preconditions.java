/*
 * Static argument checks that throw NullPointerException or IllegalArgumentException carrying the
 * given name, plus a null-tolerant equality and an Equivalence built on it.
 */
package app.util;

import app.function.Equivalence;

public final class Preconditions {
    public static boolean equal(Object obj, Object obj2) {
        // Identity is checked first, so two nulls are equal; a null first argument with a non-null
        // second gives false without calling equals.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    static final class DefaultEquivalence implements Equivalence<Object, Object> {

        @Override
        public final boolean equivalent(Object obj, Object obj2) {
            return Preconditions.equal(obj, obj2);
        }
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * One shared instance serves every type; equivalence() hands it out through an unchecked cast.
     */
    static final Equivalence<Object, Object> defaultEquivalence = new DefaultEquivalence();

    public static <T> Equivalence<T, T> equivalence() {
        return (Equivalence<T, T>) defaultEquivalence;
    }

    public static void checkPositive(int i, String str) {
        // Zero fails too: checkPositive(0, "count") throws with the message "count > 0 required
        // but it was 0".
        if (i <= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append(" > 0 required but it was ");
            sb.append(i);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    public static void checkPositiveLong(long j, String str) {
        if (j <= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append(" > 0 required but it was ");
            sb.append(j);
            throw new IllegalArgumentException(sb.toString());
        }
    }
}
