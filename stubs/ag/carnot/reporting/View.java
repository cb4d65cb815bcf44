// Stand-in for the report model's View: a report view with predefined, user defined and provider columns, options and parameters, stored as XML.
package ag.carnot.reporting;

import ag.carnot.error.PublicException;
import ag.carnot.reporting.views.ActivityStatisticsView;
import ag.carnot.reporting.views.ProcessInstanceView;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class View
{
   private static final List INTERVAL_TYPES = Collections.unmodifiableList(
         Arrays.asList(new String[] {"day", "week", "month", "year"}));

   private final String label;
   private String name;
   private boolean cumulated;
   private String intervalType = "day";
   private boolean provideEmptyGroupValues;
   private boolean addingTotalActiveTimeColumn;
   private boolean useExpressionBuilder;
   private String expression;
   private final List predefinedColumns = new ArrayList();
   private final List userColumns = new ArrayList();
   private final List providers = new ArrayList();
   private List groupByColumns = new ArrayList();
   private final List parameters = new ArrayList();

   protected View(String label)
   {
      this.label = label;
   }

   public static List getAllViewClasses()
   {
      return Arrays.asList(new Class[] {ProcessInstanceView.class, ActivityStatisticsView.class});
   }

   public static String getLabel(Class viewClass)
   {
      try
      {
         return ((View) viewClass.getDeclaredConstructor().newInstance()).label;
      }
      catch (ReflectiveOperationException e)
      {
         return viewClass.getName();
      }
   }

   public static List getIntervalTypes()
   {
      return INTERVAL_TYPES;
   }

   protected GroupColumn addPredefinedColumn(String name, Class type, boolean metric)
   {
      GroupColumn column = new GroupColumn(this, name, type, true, metric);
      predefinedColumns.add(column);
      return column;
   }

   protected void addParameter(String name, Class type, String columnID, String defaultValue)
   {
      parameters.add(new Parameter(name, type, columnID, defaultValue));
   }

   // What a view supports; subclasses override.
   public boolean canBeCumulated()
   {
      return false;
   }

   public boolean mustBeCumulated()
   {
      return false;
   }

   public boolean canUseExpressionBuilder()
   {
      return false;
   }

   public boolean canAddTotalActiveTimeColumn()
   {
      return false;
   }

   public Collection allowsUserDefinedDataColumns()
   {
      return Collections.EMPTY_LIST;
   }

   /**
    * Fresh instances of the predefined foreign data the view offers.
    */
   public List getOptionalColumnProvider()
   {
      return Collections.EMPTY_LIST;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public boolean isCumulated()
   {
      return mustBeCumulated() || (canBeCumulated() && cumulated);
   }

   public void setCumulated(boolean cumulated)
   {
      this.cumulated = cumulated;
   }

   public String getIntervalType()
   {
      return intervalType;
   }

   public void setIntervalType(String intervalType)
   {
      this.intervalType = intervalType;
   }

   public boolean isProvidingEmptyGroupValues()
   {
      return provideEmptyGroupValues;
   }

   public void setProvideEmptyGroupValues(boolean value)
   {
      provideEmptyGroupValues = value;
   }

   public boolean isAddingTotalActiveTimeColumn()
   {
      return addingTotalActiveTimeColumn;
   }

   public void setAddingTotalActiveTimeColumn(boolean value)
   {
      addingTotalActiveTimeColumn = value;
   }

   public boolean isUsingExpressionBuilder()
   {
      return useExpressionBuilder;
   }

   public void setUseExpressionBuilder(boolean value)
   {
      useExpressionBuilder = value;
   }

   public String getExpression()
   {
      return expression;
   }

   public void setExpression(String expression)
   {
      this.expression = expression;
   }

   /**
    * All group columns: predefined, user defined, then those of the column providers.
    */
   public List getGroupColumns()
   {
      List result = new ArrayList(predefinedColumns);
      result.addAll(userColumns);
      for (Iterator iter = providers.iterator(); iter.hasNext();)
      {
         result.addAll(((ColumnProvider) iter.next()).getGroupColumns());
      }
      return result;
   }

   public List getLeafFields()
   {
      return getGroupColumns();
   }

   public GroupColumn findGroupColumnByName(String name)
   {
      for (Iterator iter = getGroupColumns().iterator(); iter.hasNext();)
      {
         GroupColumn column = (GroupColumn) iter.next();
         if (column.getName() != null && column.getName().equals(name))
         {
            return column;
         }
      }
      return null;
   }

   public void addGroupColumn(GroupColumn column)
   {
      if (column != null)
      {
         userColumns.add(column);
      }
   }

   public void removeGroupColumn(GroupColumn column)
   {
      userColumns.remove(column);
   }

   public List getColumnProvider()
   {
      return Collections.unmodifiableList(providers);
   }

   public void addColumnProvider(ColumnProvider provider)
   {
      if (provider != null)
      {
         providers.add(provider);
      }
   }

   public void removeColumnProvider(ColumnProvider provider)
   {
      providers.remove(provider);
   }

   public List getGroupByGroupCandidateColumns()
   {
      List result = new ArrayList();
      for (Iterator iter = getGroupColumns().iterator(); iter.hasNext();)
      {
         GroupColumn column = (GroupColumn) iter.next();
         if (!column.isMetric())
         {
            result.add(column);
         }
      }
      return result;
   }

   /**
    * The grouping in its order, without columns removed from the view since.
    */
   public List getGroupByGroupColumns()
   {
      List result = new ArrayList(groupByColumns);
      result.retainAll(getGroupColumns());
      return result;
   }

   public void setGroupByGroupColumns(List columns)
   {
      groupByColumns = new ArrayList(columns);
   }

   public List getParameters()
   {
      return Collections.unmodifiableList(parameters);
   }

   public Parameter getParameterByName(String name)
   {
      for (Iterator iter = parameters.iterator(); iter.hasNext();)
      {
         Parameter parameter = (Parameter) iter.next();
         if (parameter.getName().equals(name))
         {
            return parameter;
         }
      }
      return null;
   }

   public String getXMLSpecificationEncoded()
   {
      try
      {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element root = child(doc, doc, "view", this);
         set(root, "name", name);
         set(root, "cumulated", Boolean.valueOf(isCumulated()));
         set(root, "intervalType", intervalType);
         set(root, "provideEmptyGroupValues", Boolean.valueOf(provideEmptyGroupValues));
         set(root, "totalActiveTime", Boolean.valueOf(addingTotalActiveTimeColumn));
         set(root, "useExpressionBuilder", Boolean.valueOf(useExpressionBuilder));
         if (expression != null)
         {
            child(doc, root, "expression", null).setTextContent(expression);
         }
         for (Iterator iter = userColumns.iterator(); iter.hasNext();)
         {
            GroupColumn column = (GroupColumn) iter.next();
            column.write(child(doc, root, "column", column));
         }
         for (Iterator iter = providers.iterator(); iter.hasNext();)
         {
            ColumnProvider provider = (ColumnProvider) iter.next();
            Element element = child(doc, root, "provider", provider);
            provider.write(element);
            for (Iterator iter2 = provider.getGroupColumns().iterator(); iter2.hasNext();)
            {
               GroupColumn column = (GroupColumn) iter2.next();
               column.write(child(doc, element, "column", column));
            }
         }
         for (Iterator iter = getGroupByGroupColumns().iterator(); iter.hasNext();)
         {
            set(child(doc, root, "groupBy", null), "name", ((GroupColumn) iter.next()).getFullName());
         }
         for (Iterator iter = parameters.iterator(); iter.hasNext();)
         {
            Parameter parameter = (Parameter) iter.next();
            Element element = child(doc, root, "parameter", null);
            set(element, "name", parameter.getName());
            set(element, "defaultValue", parameter.getDefaultValue());
         }
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter writer = new StringWriter();
         transformer.transform(new DOMSource(doc), new StreamResult(writer));
         return writer.toString();
      }
      catch (Exception e)
      {
         throw new PublicException("Cannot encode view " + name + ": " + e);
      }
   }

   public static View readFromXMLEncoded(String xml)
   {
      try
      {
         Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new InputSource(new StringReader(xml))).getDocumentElement();
         View view = (View) Class.forName(root.getAttribute("class")).getDeclaredConstructor()
               .newInstance();
         view.name = get(root, "name");
         view.cumulated = Boolean.valueOf(get(root, "cumulated")).booleanValue();
         view.intervalType = get(root, "intervalType");
         view.provideEmptyGroupValues = Boolean.valueOf(get(root, "provideEmptyGroupValues")).booleanValue();
         view.addingTotalActiveTimeColumn = Boolean.valueOf(get(root, "totalActiveTime")).booleanValue();
         view.useExpressionBuilder = Boolean.valueOf(get(root, "useExpressionBuilder")).booleanValue();
         view.groupByColumns.clear();
         for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
         {
            if (!(node instanceof Element))
            {
               continue;
            }
            Element element = (Element) node;
            String tag = element.getTagName();
            if ("expression".equals(tag))
            {
               view.expression = element.getTextContent();
            }
            else if ("column".equals(tag))
            {
               view.addGroupColumn(view.readColumn(element));
            }
            else if ("provider".equals(tag))
            {
               view.addColumnProvider(view.readProvider(element));
            }
            else if ("groupBy".equals(tag))
            {
               String fullName = get(element, "name");
               for (Iterator iter = view.getGroupColumns().iterator(); iter.hasNext();)
               {
                  GroupColumn column = (GroupColumn) iter.next();
                  if (column.getFullName().equals(fullName))
                  {
                     view.groupByColumns.add(column);
                  }
               }
            }
            else if ("parameter".equals(tag))
            {
               Parameter parameter = view.getParameterByName(get(element, "name"));
               if (parameter != null)
               {
                  parameter.setDefaultValue(get(element, "defaultValue"));
               }
            }
         }
         return view;
      }
      catch (Exception e)
      {
         throw new PublicException("Cannot read view from XML: " + e);
      }
   }

   private GroupColumn readColumn(Element e) throws ClassNotFoundException
   {
      String kind = e.getAttribute("class");
      String name = get(e, "name");
      Class type = get(e, "type") == null ? null : Class.forName(get(e, "type"));
      if (kind.equals(ActivityMetricsColumn.class.getName()))
      {
         return new ActivityMetricsColumn(this, name, get(e, "fromProcessDefinitionID"),
               get(e, "fromActivityID"), get(e, "fromActivityEvent"),
               get(e, "toProcessDefinitionID"), get(e, "toActivityID"), get(e, "toActivityEvent"));
      }
      if (kind.equals(ModelPropertyColumn.class.getName()))
      {
         return new ModelPropertyColumn(this, name, type, get(e, "propertyFullName"));
      }
      if (kind.equals(StructDataColumn.class.getName()))
      {
         return new StructDataColumn(this, name, type, get(e, "xpath"));
      }
      if (kind.equals(ForeignDataColumn.class.getName()))
      {
         return new ForeignDataColumn(this, name, type, get(e, "qualifiedForeignColumnName"));
      }
      if (kind.equals(EnumStructDataColumn.class.getName()))
      {
         return new EnumStructDataColumn(this, name, type, get(e, "dataId"));
      }
      if (kind.equals(DataColumn.class.getName()))
      {
         return new DataColumn(this, name, type, get(e, "dataId"));
      }
      throw new PublicException("Unknown column kind: " + kind);
   }

   private ColumnProvider readProvider(Element e) throws Exception
   {
      String kind = e.getAttribute("class");
      ColumnProvider provider;
      if (kind.equals(StructDataDescriptor.class.getName()))
      {
         provider = new StructDataDescriptor(this, get(e, "name"), get(e, "dataId"));
      }
      else
      {
         // ForeignDataDescriptor and PredefinedForeignDataDescriptor share the constructor.
         provider = (ColumnProvider) Class.forName(kind).getConstructor(View.class, String.class,
               String.class, String.class, boolean.class).newInstance(this, get(e, "name"),
               get(e, "qualifiedForeignJoinColumnName"), get(e, "joinColumnName"),
               Boolean.valueOf(get(e, "useOuterJoin")));
      }
      for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element)
         {
            provider.addGroupColumn(readColumn((Element) node));
         }
      }
      return provider;
   }

   private static Element child(Document doc, Node parent, String tag, Object model)
   {
      Element element = doc.createElement(tag);
      if (model != null)
      {
         element.setAttribute("class", model.getClass().getName());
      }
      parent.appendChild(element);
      return element;
   }

   /**
    * Null values are left out; classes are stored by name.
    */
   static void set(Element element, String attribute, Object value)
   {
      if (value != null)
      {
         element.setAttribute(attribute, value instanceof Class
               ? ((Class) value).getName() : value.toString());
      }
   }

   private static String get(Element element, String attribute)
   {
      return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
   }

   public String toString()
   {
      return getClass().getName() + "[" + name + "]";
   }
}
