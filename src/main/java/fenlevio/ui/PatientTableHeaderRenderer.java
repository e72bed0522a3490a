/*
 * Renders every header cell through one shared HeaderRenderer, whose text is set to the cell value
 * cast to String. Selection, focus, row and column are ignored.
 */
package fenlevio.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PatientTableHeaderRenderer extends DefaultTableCellRenderer {

    HeaderRenderer haHeaderRenderer = new HeaderRenderer(false);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        haHeaderRenderer.setText((String) value);
        return haHeaderRenderer;
    }

}
