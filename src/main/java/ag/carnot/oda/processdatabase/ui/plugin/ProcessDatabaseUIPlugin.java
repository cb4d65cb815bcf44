package ag.carnot.oda.processdatabase.ui.plugin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the process database designer plug-in. Images of the files that the plug-in
 * ships are created once and kept until the plug-in stops.
 */
public class ProcessDatabaseUIPlugin extends AbstractUIPlugin
{
   private static ProcessDatabaseUIPlugin plugin;

   private Map<String, Image> images = new HashMap<String, Image>();

   public ProcessDatabaseUIPlugin()
   {
      plugin = this;
   }

   public void stop(BundleContext context) throws Exception
   {
      for (Image image : images.values())
      {
         image.dispose();
      }
      images.clear();
      plugin = null;
      super.stop(context);
   }

   public static ProcessDatabaseUIPlugin getDefault()
   {
      return plugin;
   }

   /**
    * Returns the image of a file in the plug-in, such as "icons/column.gif", or null if the
    * plug-in has no such file.
    */
   public Image getImage(String path)
   {
      Image image = images.get(path);
      if (image == null || image.isDisposed())
      {
         URL url = ProcessDatabaseUIPlugin.class.getResource("/" + path); //$NON-NLS-1$
         if (url == null)
         {
            return null;
         }
         image = ImageDescriptor.createFromURL(url).createImage();
         images.put(path, image);
      }
      return image;
   }
}
