/*
 * Throws a NullPointerException that names the argument when a required argument is null.
 */
package account.util;

public final class Preconditions {
    public static void checkNotNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
