// Stand-in for the example's TableManager: keeps elements as TreeItems (data = element) in an SWT Tree.
package example;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TableManager
{
   private final Tree tree;
   private int[] columnSizes = new int[0];
   private EObjectLabelProvider labelProvider = new EObjectLabelProvider();

   public TableManager(Tree tree)
   {
      this.tree = tree;
   }

   public void setColumnSizes(int[] sizes)
   {
      columnSizes = sizes;
   }

   public void setColumnNames(String[] names)
   {
      for (int i = 0; i < names.length; i++)
      {
         TreeColumn column = new TreeColumn(tree, SWT.LEFT);
         column.setText(names[i]);
         column.setWidth(i < columnSizes.length ? columnSizes[i] : 100);
      }
   }

   public void setAttributeNames(String[] names)
   {
   }

   public void addLabelProvider(EObjectLabelProvider provider)
   {
      labelProvider = provider;
   }

   public void addElement(Object root)
   {
      fill(new TreeItem(tree, SWT.NONE), root);
   }

   public void addElement(Object parent, Object child)
   {
      TreeItem parentItem = find(tree.getItems(), parent);
      if (parentItem != null)
      {
         fill(new TreeItem(parentItem, SWT.NONE), child);
         parentItem.setExpanded(true);
      }
   }

   public void removeAll()
   {
      tree.removeAll();
   }

   public Object getSelectedItem()
   {
      TreeItem[] selection = tree.getSelection();
      return selection.length == 0 ? null : selection[0].getData();
   }

   public int[] getSelectionIndex()
   {
      TreeItem[] selection = tree.getSelection();
      if (selection.length == 0)
      {
         return new int[0];
      }
      LinkedList<Integer> path = new LinkedList<Integer>();
      for (TreeItem item = selection[0]; item != null; item = item.getParentItem())
      {
         TreeItem parent = item.getParentItem();
         path.addFirst(parent == null ? tree.indexOf(item) : parent.indexOf(item));
      }
      return path.stream().mapToInt(Integer::intValue).toArray();
   }

   public void setSelection(int[] path)
   {
      TreeItem[] items = tree.getItems();
      TreeItem item = null;
      for (int i = 0; i < path.length; i++)
      {
         if (path[i] < 0 || path[i] >= items.length)
         {
            return;
         }
         item = items[path[i]];
         items = item.getItems();
      }
      if (item != null)
      {
         tree.setSelection(item);
      }
   }

   private void fill(TreeItem item, Object element)
   {
      item.setData(element);
      int columns = Math.max(1, tree.getColumnCount());
      for (int i = 0; i < columns; i++)
      {
         item.setText(i, labelProvider.getColumnText(element, i));
      }
   }

   private TreeItem find(TreeItem[] items, Object element)
   {
      for (int i = 0; i < items.length; i++)
      {
         if (items[i].getData() == element)
         {
            return items[i];
         }
         TreeItem found = find(items[i].getItems(), element);
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }
}
