package glguerin.io;

/**
 * Compile-only stand-in for glguerin.io.FileAccess, used by FileAdapterMac (Mac only). Only the
 * members the project calls are present; none of them works here.
 */
public class FileAccess
{
    public boolean has(int flag)
    {
        throw new UnsupportedOperationException("glguerin.io is not available");
    }

    public void assign(boolean value, int flag)
    {
        throw new UnsupportedOperationException("glguerin.io is not available");
    }
}
