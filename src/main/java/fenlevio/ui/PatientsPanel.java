/*
 * Places a patients component in a borderless scroll pane that fills the panel through a
 * GroupLayout. getScrollPane exposes the scroll pane to callers. The no-argument constructor puts
 * a placeholder label in place of a table.
 */
package fenlevio.ui;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Pannello che mostra la lista dei pazienti in uno scroll pane.
 */
public class PatientsPanel extends JPanel {

    private JComponent patientsList;

    private JScrollPane jScrollPane1;

    
    public PatientsPanel() {
        patientsList = new JLabel("Either this is desing view, or the patientsList is improperly initailised (probably in wrong order)");
        initComponents();
    }
 
    public PatientsPanel(JTable patientsList) {
        this.patientsList = patientsList;
        initComponents();
    }

    private void initComponents() {
        this.setBorder(null);
        jScrollPane1 = new JScrollPane();
        jScrollPane1.setBorder(null);
        jScrollPane1.setViewportView(patientsList);

        // Both groups hold only the scroll pane, preferred at 450 by 300 and able to grow to
        // Short.MAX_VALUE, so it stretches with the panel.
        GroupLayout layout = new GroupLayout(this);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jScrollPane1,
                GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1,
                GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
        this.setLayout(layout);
    }

    public JScrollPane getScrollPane() {
        return jScrollPane1;
    }

}
