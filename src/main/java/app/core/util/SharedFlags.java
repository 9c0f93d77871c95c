/*
 * A mutable enabled flag, reached through a static instance that starts out null.
 */
package app.core.util;

public class SharedFlags {

    public static SharedFlags instance = null;

    public boolean enabled = false;

}
