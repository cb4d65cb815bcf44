// Stand-in for the report designer host: sets up the extension registry, starts the plug-in as OSGi would, opens its pages and prints what they hand back.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.datatools.connectivity.oda.design.DataElementAttributes;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ParameterDefinition;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Designer
{
   public static final String DATA_SOURCE_ID = "ag.carnot.oda.processdatabase";

   public static final String DATA_SET_ID = "ag.carnot.oda.processdatabase.dataSet";

   private static boolean started;

   public static void main(String[] args) throws Exception
   {
      String command = args.length > 0 ? args[0] : "";
      HostDialog dialog;
      File queryFile = null;
      startPlatform();
      Display display = Display.getDefault();
      if (command.equals("new-datasource") && args.length == 1)
      {
         dialog = newDataSource(null);
      }
      else if (command.equals("edit-datasource") && args.length == 2)
      {
         dialog = editDataSource(null, load(args[1]));
      }
      else if (command.equals("dataset") && (args.length == 2 || args.length == 3))
      {
         String queryText = null;
         if (args.length == 3 && (queryFile = new File(args[2])).exists())
         {
            queryText = new String(Files.readAllBytes(queryFile.toPath()), StandardCharsets.UTF_8);
         }
         dialog = dataSet(null, load(args[1]), "Data Set",
               queryText == null || queryText.isBlank() ? null : queryText);
      }
      else
      {
         System.err.println("Usage: new-datasource | edit-datasource FILE | dataset FILE [QUERYFILE]");
         System.exit(1);
         return;
      }
      if (dialog.open() == Window.OK)
      {
         print(dialog.getResult(), queryFile);
      }
      else
      {
         System.out.println("Cancelled");
      }
      display.dispose();
      System.exit(0);
   }

   /**
    * Once per JVM: the extension registry with the host's and the plug-in's contributions and the
    * plug-in's activator; then the sample process database.
    */
   public static synchronized void startPlatform() throws Exception
   {
      if (!started)
      {
         Object token = new Object();
         IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
         RegistryFactory.setDefaultRegistryProvider(() -> registry);
         contribute(registry, Designer.class.getResource("host-plugin.xml"), "ag.carnot.reporting.common", token);

         URL pluginXml = Designer.class.getResource("/plugin.xml");
         Attributes manifest;
         try (InputStream in = new URL(pluginXml, "META-INF/MANIFEST.MF").openStream())
         {
            manifest = new Manifest(in).getMainAttributes();
         }
         String bundleName = manifest.getValue("Bundle-SymbolicName").split(";")[0].trim();
         contribute(registry, pluginXml, bundleName, token);

         Class activatorClass = Class.forName(manifest.getValue("Bundle-Activator").trim());
         ((BundleActivator) activatorClass.getConstructor().newInstance()).start(bundleContext());
         started = true;
      }
      ProcessDatabaseServer.start();
   }

   private static void contribute(IExtensionRegistry registry, URL url, String contributor, Object token)
         throws IOException
   {
      try (InputStream in = url.openStream())
      {
         // Each file is added under a plain contributor name from ContributorFactorySimple rather
         // than read from a resolved bundle as Eclipse does.
         if (!registry.addContribution(in, ContributorFactorySimple.createContributor(contributor),
               false, null, null, token))
         {
            throw new IllegalStateException("Cannot contribute " + url);
         }
      }
   }

   /**
    * The plug-in asks its context only for its bundle and to add a bundle listener.
    */
   private static BundleContext bundleContext()
   {
      // Every method other than hashCode, equals and toString returns null, so getBundle gives
      // null and addBundleListener keeps nothing, unlike an OSGi BundleContext, which returns the
      // bundle and registers the listener; a method with a primitive return type would throw
      // NullPointerException.
      return (BundleContext) Proxy.newProxyInstance(Designer.class.getClassLoader(),
            new Class[] {BundleContext.class}, (proxy, method, args) ->
            {
               switch (method.getName())
               {
                  case "hashCode":
                     return System.identityHashCode(proxy);
                  case "equals":
                     return proxy == args[0];
                  case "toString":
                     return "stand-in BundleContext";
                  default:
                     return null;
               }
            });
   }

   public static HostDialog newDataSource(Shell parent) throws Exception
   {
      IConfigurationElement wizard = child(dataSourceUI(), "dataSourceUI", DATA_SOURCE_ID, "newDataSourceWizard");
      String title = wizard.getAttribute("pageTitle");
      DataSourceWizardPage page = (DataSourceWizardPage) newPage(wizard.getAttribute("pageClass"), title);
      page.setTitle(title);
      return new HostDialog(parent, wizard.getAttribute("windowTitle"), page);
   }

   public static HostDialog editDataSource(Shell parent, Properties dataSourceProps) throws Exception
   {
      IConfigurationElement[] pages = Platform.getExtensionRegistry()
            .getConfigurationElementsFor("org.eclipse.ui.propertyPages");
      for (int i = 0; i < pages.length; i++)
      {
         IConfigurationElement[] filters = pages[i].getChildren("filter");
         for (int j = 0; j < filters.length; j++)
         {
            // Only the filter's value is compared; an Eclipse property page filter also names the
            // property of the selected object that must hold that value.
            if (DATA_SOURCE_ID.equals(filters[j].getAttribute("value")))
            {
               DataSourceEditorPage page = (DataSourceEditorPage) newPage(pages[i].getAttribute("class"), null);
               page.setTitle(pages[i].getAttribute("name"));
               page.setDataSourceProperties(dataSourceProps);
               return new HostDialog(parent, pages[i].getAttribute("name"), page);
            }
         }
      }
      throw new IllegalStateException("No property page for " + DATA_SOURCE_ID);
   }

   /**
    * The data set page on a new design, or on one that starts with the given query text.
    */
   public static HostDialog dataSet(Shell parent, Properties dataSourceProps, String dataSetName,
         String queryText) throws Exception
   {
      IConfigurationElement[] elements = dataSourceUI();
      IConfigurationElement pageElement = child(elements, "dataSetUI", DATA_SET_ID, "dataSetPage");
      DataSetWizardPage page = (DataSetWizardPage) newPage(pageElement.getAttribute("wizardPageClass"), null);

      DesignFactory factory = DesignFactory.eINSTANCE;
      DataSourceDesign dataSource = factory.createDataSourceDesign();
      dataSource.setName(dataSetName + " Source");
      dataSource.setOdaExtensionId(DATA_SOURCE_ID);
      dataSource.setPublicProperties(factory.createProperties());
      for (Iterator i = dataSourceProps.stringPropertyNames().iterator(); i.hasNext();)
      {
         String key = (String) i.next();
         dataSource.getPublicProperties().setProperty(key, dataSourceProps.getProperty(key));
      }
      DataSetDesign design = factory.createDataSetDesign();
      design.setName(dataSetName);
      design.setOdaExtensionDataSetId(DATA_SET_ID);
      design.setDataSourceDesign(dataSource);
      if (queryText != null)
      {
         design.setQueryText(queryText);
      }
      page.setInitializationDesign(design);
      String title = child(elements, "dataSetUI", DATA_SET_ID, "dataSetWizard").getAttribute("windowTitle");
      return new HostDialog(parent, title, page);
   }

   /**
    * The elements of the extension that holds the data source UI of DATA_SOURCE_ID.
    */
   private static IConfigurationElement[] dataSourceUI()
   {
      IExtension[] extensions = Platform.getExtensionRegistry()
            .getExtensionPoint("org.eclipse.datatools.connectivity.oda.design.ui.dataSource").getExtensions();
      for (int i = 0; i < extensions.length; i++)
      {
         IConfigurationElement[] elements = extensions[i].getConfigurationElements();
         for (int j = 0; j < elements.length; j++)
         {
            if (elements[j].getName().equals("dataSourceUI") && DATA_SOURCE_ID.equals(elements[j].getAttribute("id")))
            {
               return elements;
            }
         }
      }
      throw new IllegalStateException("No data source UI for " + DATA_SOURCE_ID);
   }

   private static IConfigurationElement child(IConfigurationElement[] elements, String name, String id,
         String childName)
   {
      for (int i = 0; i < elements.length; i++)
      {
         IConfigurationElement[] children = elements[i].getChildren(childName);
         if (elements[i].getName().equals(name) && id.equals(elements[i].getAttribute("id")) && children.length > 0)
         {
            return children[0];
         }
      }
      throw new IllegalStateException("No " + childName + " in " + name + " " + id);
   }

   private static Object newPage(String className, String pageName) throws Exception
   {
      // Pages come from Class.forName on this class loader, not from
      // IConfigurationElement.createExecutableExtension, so a page implementing
      // IExecutableExtension never gets setInitializationData.
      Class pageClass = Class.forName(className);
      try
      {
         if (pageName != null)
         {
            return pageClass.getConstructor(String.class).newInstance(pageName);
         }
      }
      catch (NoSuchMethodException e)
      {
         // the default constructor below
      }
      return pageClass.getConstructor().newInstance();
   }

   private static Properties load(String fileName) throws IOException
   {
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(fileName))
      {
         properties.load(in);
      }
      return properties;
   }

   private static void print(Object result, File queryFile) throws IOException
   {
      if (result instanceof Properties)
      {
         Properties properties = (Properties) result;
         System.out.println("Properties:");
         for (Iterator i = new TreeSet(properties.stringPropertyNames()).iterator(); i.hasNext();)
         {
            String key = (String) i.next();
            System.out.println(key + "=" + properties.getProperty(key));
         }
         return;
      }
      DataSetDesign design = (DataSetDesign) result;
      System.out.println("Query text:");
      System.out.println(design.getQueryText());
      if (queryFile != null && design.getQueryText() != null)
      {
         Files.write(queryFile.toPath(), design.getQueryText().getBytes(StandardCharsets.UTF_8));
      }
      System.out.println("Columns (name, native type, label):");
      ResultSetColumns columns = design.getPrimaryResultSet() == null ? null
            : design.getPrimaryResultSet().getResultSetColumns();
      for (int i = 0; columns != null && i < columns.getResultColumnDefinitions().size(); i++)
      {
         DataElementAttributes column = columns.getResultColumnDefinitions().get(i).getAttributes();
         System.out.println("   " + column.getName() + ", " + column.getNativeDataTypeCode() + ", "
               + column.getUiHints().getDisplayName());
      }
      System.out.println("Parameters (name, position, default value):");
      for (int i = 0; design.getParameters() != null && i < design.getParameters().getParameterDefinitions().size(); i++)
      {
         ParameterDefinition parameter = design.getParameters().getParameterDefinitions().get(i);
         System.out.println("   " + parameter.getAttributes().getName() + ", "
               + parameter.getAttributes().getPosition() + ", " + parameter.getDefaultScalarValue());
      }
   }
}
