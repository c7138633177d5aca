package glguerin.io;

/**
 * Compile-only stand-in for glguerin.io.FileForker (the MacBinary/forks library used by
 * FileAdapterMac), which no registry serves. FileAdapterMac reaches it only on a Mac. Only the
 * members the project calls are present; none of them works here.
 */
public abstract class FileForker
{
    public static void SetFactoryClass(Class factoryClass)
    {
        throw new UnsupportedOperationException("glguerin.io is not available");
    }

    public static FileForker MakeOne()
    {
        throw new UnsupportedOperationException("glguerin.io is not available");
    }

    public abstract void usePathname(Pathname pathname);

    public abstract FileAccess getFileAccess() throws java.io.IOException;

    public abstract void setFileAccess(FileAccess access, boolean resolveAliases) throws java.io.IOException;

    public abstract FileInfo getFileInfo(boolean resolveAliases) throws java.io.IOException;
}
