package glguerin.io;

/**
 * Compile-only stand-in for glguerin.io.Pathname, used by FileAdapterMac (Mac only). Only the
 * constructor the project calls is present.
 */
public class Pathname
{
    public Pathname(java.io.File file)
    {
        throw new UnsupportedOperationException("glguerin.io is not available");
    }
}
