package ch.randelshofer.quaqua;

/**
 * Compile-only stand-in for the Quaqua look and feel's ch.randelshofer.quaqua.QuaquaManager,
 * which no registry serves in a usable form. ApplicationFrame.initLookAndFeel calls it only on a
 * Mac, inside a try that keeps the default look and feel on failure.
 */
public class QuaquaManager
{
    public static String getLookAndFeelClassName()
    {
        throw new UnsupportedOperationException("Quaqua is not available");
    }
}
