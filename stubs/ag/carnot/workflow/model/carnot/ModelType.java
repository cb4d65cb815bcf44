// Stand-in for the workflow model's ModelType: a process model read from a small XML format by fromXml.
package ag.carnot.workflow.model.carnot;

import ag.carnot.bpm.rt.data.structured.TypedXPath;
import ag.carnot.error.PublicException;
import ag.carnot.utils.model.ModelElementList;
import ag.carnot.workflow.model.IModel;
import ag.carnot.workflow.model.IProcessDefinition;
import ag.carnot.workflow.model.carnot.util.ModelUtils;
import ag.carnot.workflow.model.xpdl.TypeDeclarationType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ModelType implements IModel
{
   // Built-in declaration of document data (type "dmsDocument"), found by the id "Document".
   private static final String DOCUMENT_XML = "<model id=\"builtIn\"><typeDeclaration id=\"Document\" name=\"Document\">"
         + "<element name=\"id\" type=\"string\"/><element name=\"name\" type=\"string\"/>"
         + "<element name=\"path\" type=\"string\"/><element name=\"contentType\" type=\"string\"/>"
         + "<element name=\"owner\" type=\"string\"/><element name=\"size\" type=\"long\"/>"
         + "<element name=\"dateCreated\" type=\"dateTime\"/><element name=\"dateLastModified\" type=\"dateTime\"/>"
         + "</typeDeclaration></model>";

   private static ModelType builtIn;

   private final String id;
   private final String name;
   private final ModelElementList processDefinitions = new ModelElementList();
   private final ModelElementList data = new ModelElementList();
   private final ModelElementList typeDeclarations = new ModelElementList();

   public ModelType(String id, String name)
   {
      this.id = id;
      this.name = name;
   }

   /**
    * Reads a model from this format (all names are attributes; order of children is kept):
    * <pre>
    * &lt;model id="" name=""&gt;
    *   &lt;typeDeclaration id="Address" name=""&gt;        complex type: nested elements
    *     &lt;element name="street" type="string"/&gt;     type: an XSD simple type name
    *     &lt;element name="phones" type="string" list="true"/&gt;
    *     &lt;element name="geo"&gt;&lt;element name="lat" type="double"/&gt;&lt;/element&gt;
    *   &lt;/typeDeclaration&gt;
    *   &lt;typeDeclaration id="Priority"&gt;&lt;enumeration value="LOW"/&gt;...&lt;/typeDeclaration&gt;
    *   &lt;data id="" name="" type="primitive|struct|dmsDocument|..."&gt;
    *     &lt;attribute name="carnot:engine:type" value="long"/&gt;   primitive: String, int, long, double,
    *                                                         boolean, Timestamp, Calendar ... or a class name
    *     &lt;attribute name="carnot:engine:dataType" value="Address"/&gt;   struct: the type declaration id
    *   &lt;/data&gt;
    *   &lt;process id="" name=""&gt;&lt;activity id="" name=""/&gt;...&lt;/process&gt;
    * &lt;/model&gt;
    * </pre>
    * A dmsDocument data uses the built-in type declaration "Document".
    */
   public static ModelType fromXml(String xml)
   {
      Element root;
      try
      {
         root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      }
      catch (Exception e)
      {
         throw new PublicException("Cannot read the process model: " + e);
      }
      ModelType model = new ModelType(root.getAttribute("id"), root.getAttribute("name"));
      for (Iterator i = children(root, "typeDeclaration").iterator(); i.hasNext();)
      {
         Element t = (Element) i.next();
         TypeDeclarationType declaration = new TypeDeclarationType(t.getAttribute("id"),
               t.getAttribute("name"));
         for (Iterator j = children(t, "enumeration").iterator(); j.hasNext();)
         {
            declaration.getEnumeration().add(((Element) j.next()).getAttribute("value"));
         }
         addElements(t, declaration.getRootXPath());
         model.typeDeclarations.add(declaration);
      }
      for (Iterator i = children(root, "data").iterator(); i.hasNext();)
      {
         Element d = (Element) i.next();
         DataType data = new DataType(model, d.getAttribute("id"), d.getAttribute("name"),
               d.getAttribute("type"));
         for (Iterator j = children(d, "attribute").iterator(); j.hasNext();)
         {
            Element a = (Element) j.next();
            data.getAttributes().put(a.getAttribute("name"), a.getAttribute("value"));
         }
         model.data.add(data);
      }
      for (Iterator i = children(root, "process").iterator(); i.hasNext();)
      {
         Element p = (Element) i.next();
         ProcessDefinitionType process = new ProcessDefinitionType(p.getAttribute("id"),
               p.getAttribute("name"));
         for (Iterator j = children(p, "activity").iterator(); j.hasNext();)
         {
            Element a = (Element) j.next();
            process.getActivities().add(
                  new ActivityType(process, a.getAttribute("id"), a.getAttribute("name")));
         }
         model.processDefinitions.add(process);
      }
      return model;
   }

   private static void addElements(Element parent, TypedXPath parentXPath)
   {
      for (Iterator i = children(parent, "element").iterator(); i.hasNext();)
      {
         Element e = (Element) i.next();
         boolean complex = !children(e, "element").isEmpty();
         TypedXPath xPath = new TypedXPath(parentXPath, e.getAttribute("name"),
               complex ? "" : e.getAttribute("type"), "true".equals(e.getAttribute("list")));
         addElements(e, xPath);
      }
   }

   private static List children(Element parent, String tag)
   {
      List result = new ArrayList();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      {
         if (n instanceof Element && tag.equals(n.getNodeName()))
         {
            result.add(n);
         }
      }
      return result;
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public ModelElementList getProcessDefinitions()
   {
      return processDefinitions;
   }

   public IProcessDefinition findProcessDefinition(String id)
   {
      return (IProcessDefinition) ModelUtils.findElementById(processDefinitions, id);
   }

   public List getData()
   {
      return data;
   }

   /**
    * The model's own declaration with that id, else the built-in one, else null.
    */
   public TypeDeclarationType findTypeDeclaration(String id)
   {
      TypeDeclarationType declaration = (TypeDeclarationType) ModelUtils.findElementById(
            typeDeclarations, id);
      if (declaration == null && this != builtIn)
      {
         if (builtIn == null)
         {
            builtIn = fromXml(DOCUMENT_XML);
         }
         declaration = builtIn.findTypeDeclaration(id);
      }
      return declaration;
   }

   public String toString()
   {
      return "Model " + id;
   }
}
