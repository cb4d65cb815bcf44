/*
 * Table label provider for TypedXPath rows that fills three text columns: the node name, its XSD
 * type and its cardinality. Any other column index gets an empty string, and no column gets an
 * image.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.base.StringUtils;
import ag.carnot.bpm.rt.data.structured.StructuredDataXPathUtils;
import ag.carnot.bpm.rt.data.structured.TypedXPath;
import ag.carnot.oda.processdatabase.ui.i18n.Messages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class XPathLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning true makes the viewer refresh a row's labels whenever any property of its
		// element changes.
		return true;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		TypedXPath typedXPath = (TypedXPath) element;
		
		switch(columnIndex) {
		case 0:
			// Column 0 shows only the last step of the XPath, not the full path.
			return StructuredDataXPathUtils.getLastXPathPart(typedXPath.getXPath());
		
		case 1:
			String label= typedXPath.getXsdTypeName();
			// Column 1 falls back to the XSD element name when the type name is empty.
			if (StringUtils.isEmpty(label))
				label= typedXPath.getXsdElementName();
			
			return label;
			
		case 2:
			// Column 2 shows the many-cardinality label for list nodes and the required label for
			// all others.
			if (typedXPath.isList())
				return Messages.getString("CardinalityManyLabel");
			return Messages.getString("CardinalityRequiredLabel");
			
		default:
			return "";
		}
	}

}
