package glguerin.io;

/**
 * Compile-only stand-in for glguerin.io.FileInfo, used by FileAdapterMac (Mac only). Only the
 * member the project calls is present.
 */
public interface FileInfo
{
    public long getTimeCreated();
}
