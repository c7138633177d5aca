/*
 * Serves icons, images and message strings found on the classpath through a lazily created shared
 * instance. Image names are resolved relative to this class's package and cached as ImageIcon
 * objects in a static map used by all three image getters, so each file is read once. Messages
 * come from two optional property files read when the instance is built, and a key in
 * program_messages.properties takes precedence over the same key in shared_messages.properties.
 * unload drops only the instance: the bundles are read again on next use, while cached images
 * stay.
 */
package com.Norlarel.Resources;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Load resources (images, icons and message strings) from the classpath.  Loaded
 * images are cached.
 */
public class ResourceLoader
{
    private static ResourceLoader instance = null;
    /**
     * Static and keyed by resource name; every entry put here is an ImageIcon, and it survives
     * unload.
     */
    private static HashMap loadedResources = new HashMap();
    /**
     * Either bundle stays null when its properties file is missing or cannot be read.
     */
    private ResourceBundle sharedMessageBundle;
    private ResourceBundle programMessageBundle;
    
    private static final boolean display_raw_strings = false;

    private static final boolean debugLoadingMessageBundles = false;

    /**
     * Read each time getIcon runs, so it must be set before the window icon is requested.
     */
    public static String programIconName = "icon.gif";

    private ResourceLoader()
    {
        super();

        InputStream sharedIn = null;
        try
        {
            // resourceLoaderClass is looked up once and reused; any failure here is caught below,
            // leaving the bundle null.
            sharedIn = (resourceLoaderClass == null ? (resourceLoaderClass = loadClass("com.Norlarel.Resources.ResourceLoader")) : resourceLoaderClass).getResourceAsStream("shared_messages.properties");
            sharedMessageBundle = new PropertyResourceBundle(sharedIn);
        }
        catch (java.lang.Exception e)
        {
            // There doesn't have to be a shared resources file
        }
        finally
        {
            closeQuietly(sharedIn);
        }

        InputStream programIn = null;
        try
        {
            programIn = (resourceLoaderClass == null ? (resourceLoaderClass = loadClass("com.Norlarel.Resources.ResourceLoader")) : resourceLoaderClass).getResourceAsStream("program_messages.properties");
            programMessageBundle = new PropertyResourceBundle(programIn);
        }
        catch (java.lang.Exception e)
        {
            // There doesn't have to be a program specific resources file
        }
        finally
        {
            closeQuietly(programIn);
        }
        ObjectAllocationMonitor.objectAllocated(this.getClass());
    }

    /**
     * Drops the shared instance so that the message bundles are loaded again on next use.
     */
    public static void unload()
    {
        instance = null;
    }

    /**
     * Accepts null, since the stream is null when the resource was not found, and ignores errors
     * on close.
     */
    private static void closeQuietly(InputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public void finalize()
    {
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * Creates the instance on first use, which reads both message files; later calls return the
     * same object until unload.
     */
    public static ResourceLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * Get the named resource as an ImageIcon, or null if it cannot be found.
     */
    public ImageIcon getResourceAsImageIcon(String name)
    {
        // A cache hit skips the classpath lookup; a missing resource is not cached, so it is
        // looked up again on every call.
        Object curResource = loadedResources.get(name);
        if (curResource != null)
        {
            return (ImageIcon)curResource;
        }
        else
        {
            URL iconURL = (resourceLoaderClass == null ? (resourceLoaderClass = loadClass("com.Norlarel.Resources.ResourceLoader")) : resourceLoaderClass).getResource(name);
            if (iconURL != null)
            {
                ImageIcon icon = new ImageIcon(iconURL);
                loadedResources.put(name, icon);
                return icon;
            }
            else
            {
                return null;
            }
        }
    }
    
    private Image getResourceAsImage(String name)
    {
        Object curResource = loadedResources.get(name);
        if (curResource != null)
        {
            // The cached ImageIcon is shared with the icon getters, so the image is taken from it
            // rather than loaded again.
            return ((ImageIcon)curResource).getImage();
        }
        else
        {
            URL iconURL = (resourceLoaderClass == null ? (resourceLoaderClass = loadClass("com.Norlarel.Resources.ResourceLoader")) : resourceLoaderClass).getResource(name);
            if (iconURL != null)
            {
                ImageIcon icon = new ImageIcon(iconURL);
                loadedResources.put(name, icon);
                return icon.getImage();
            }
            else
            {
                return null;
            }
        }
    }

    public Icon getResourceAsIcon(String name)
    {
        Object curResource = loadedResources.get(name);
        if (curResource != null)
        {
            // Falls through to a fresh load if the cached entry is not an Icon.
            if (curResource instanceof Icon)
            {
                return (Icon)curResource;
            }
        }
        URL iconURL = (resourceLoaderClass == null ? (resourceLoaderClass = loadClass("com.Norlarel.Resources.ResourceLoader")) : resourceLoaderClass).getResource(name);
        if (iconURL != null)
        {
            ImageIcon icon = new ImageIcon(iconURL);
            loadedResources.put(name, icon);
            return icon;
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the icon for program's main window.
     */
    public Image getIcon()
    {
        // This uses the static instance rather than this, so it depends on getInstance having
        // created one. When programIconName is not found, "norlarel.gif" is used instead.
        Image programIcon = instance.getResourceAsImage(programIconName);
        if (programIcon == null)
        {
            programIcon = instance.getResourceAsImage("norlarel.gif");
        }
        return programIcon;
    }

    /**
     * This method returns the splash screen image
     */
    public Image getSplashScreenImage()
    {
        return instance.getResourceAsImage("splash.gif");
    }

    public String getMessage(String messageKey, Object[] arguments)
    {
        String message = getMsg(messageKey);
        // With no arguments the raw string is returned, so MessageFormat quoting and braces are
        // not processed; with arguments, "Saved {0}" and {"A"} give "Saved A".
        if (arguments.length == 0)
        {
            return message;
        }
        else
        {
            MessageFormat formatter = new MessageFormat(message);
            return formatter.format(arguments);
        }
    }

    public String getMessage(String messageKey)
    {
        String message = null;

        // A key in the program bundle wins; the shared bundle is consulted only when the program
        // bundle is absent or lacks the key.
        if (programMessageBundle != null)
        {
            try
            {
                message = programMessageBundle.getString(messageKey);
            }
            catch (MissingResourceException mre)
            {
            }
        }
        if (message == null)
        {
            message = sharedMessageBundle.getString(messageKey);
        }

        return message;
    }

    
    /**
     * Static shortcuts that create the shared instance on first use before looking up the message.
     */
    public static String getMsg(String messageKey, Object[] arguments)
    {
    	return getInstance().getMessage(messageKey, arguments);
    }

    public static String getMsg(String messageKey)
    {
        return getInstance().getMessage(messageKey);
    }

    /**
     * Cached Class object used as the anchor for every getResource and getResourceAsStream call.
     */
    static Class resourceLoaderClass;
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            // A failed lookup becomes an Error, so callers do not have to handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
