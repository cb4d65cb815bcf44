// Stand-in for the ODA designer's DesignSessionUtil: turns runtime result set metadata into design columns.
package org.eclipse.datatools.connectivity.oda.design.ui.designsession;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataElementAttributes;
import org.eclipse.datatools.connectivity.oda.design.DataElementUIHints;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;

public class DesignSessionUtil
{
   public static ResultSetColumns toResultSetColumnsDesign(IResultSetMetaData metaData)
         throws OdaException
   {
      DesignFactory factory = DesignFactory.eINSTANCE;
      ResultSetColumns columns = factory.createResultSetColumns();
      for (int i = 1; i <= metaData.getColumnCount(); i++)
      {
         // Only name, position, native type code and label are set; DTP's method also copies
         // precision, scale and nullability from the metadata.
         DataElementAttributes attributes = factory.createDataElementAttributes();
         attributes.setName(metaData.getColumnName(i));
         attributes.setPosition(i);
         attributes.setNativeDataTypeCode(metaData.getColumnType(i));
         DataElementUIHints hints = factory.createDataElementUIHints();
         hints.setDisplayName(metaData.getColumnLabel(i));
         attributes.setUiHints(hints);
         ColumnDefinition column = factory.createColumnDefinition();
         column.setAttributes(attributes);
         columns.getResultColumnDefinitions().add(column);
      }
      return columns;
   }
}
