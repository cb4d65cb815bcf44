/*
 * Tree content provider over TypedXPath nodes, with an IXPathMap as the viewer's input. The
 * top-level elements are the children of the map's root XPath, so the root itself never appears as
 * a row, and each further level comes from getChildXPaths.
 */
package ag.carnot.oda.processdatabase.ui.wizards;

import ag.carnot.bpm.rt.data.structured.IXPathMap;
import ag.carnot.bpm.rt.data.structured.TypedXPath;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class XPathContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object element) {
		TypedXPath typedXPath = (TypedXPath) element;
		
		List childXPaths = typedXPath.getChildXPaths();

		// A typed array is returned, so a caller can rely on every element being a TypedXPath.
		return childXPaths.toArray(new TypedXPath[childXPaths.size()]);
	}

	public Object getParent(Object element) {
		TypedXPath typedXPath = (TypedXPath) element;
		
		// For a top-level element this is the root XPath, which the tree does not show as a row.
		return typedXPath.getParentXPath();
	}

	public boolean hasChildren(Object element) {
		TypedXPath typedXPath = (TypedXPath) element;
		
		// A node shows an expand arrow only when its child list is not empty.
		if (typedXPath.getChildXPaths().isEmpty())
			return false;
		
		return true;
	}

	public Object[] getElements(Object element) {
		IXPathMap xPathMap= (IXPathMap) element;
		
		List childXPaths= xPathMap.getRootXPath().getChildXPaths();
		
		return childXPaths.toArray(new TypedXPath[childXPaths.size()]);
	}

	/**
	 * Holds no state, so there is nothing to release when the viewer is disposed or its input
	 * changes.
	 */
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
