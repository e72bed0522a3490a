/*
 * A fixed-size search input dialog that keeps the same confirm protocol as SearchDialog but is
 * laid out with GridBagLayout. Enter in the field or the search button sets accepted and calls
 * closeWindow, which hides the dialog for non-empty text and otherwise shows a message and clears
 * accepted. Cancel clears accepted, hides and disposes. Callers check isSearchAccepted before they
 * trust getResult.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;

/**
 * Simple one-line text input dialog
 */
public class SearchPatientDialog extends JDialog {

    
    private final Color backColor=FenlevioColors.backgroundColor;

    /**
     * Set only by a confirm with non-empty text; cancel and refused confirms leave it false.
     */
    private boolean accepted=false;
    private FenlevioButton jButton1;
    private JLabel jLabel1;
    private JTextField jTextField1;
    private JButton btnAnuluj;
    public SearchPatientDialog(Frame parent, boolean modal) {
        super(parent, modal);

        this.setResizable(false);
        // pack below uses this explicit 500x300 preferred size, so the dialog keeps that size
        // whatever the components need, and it cannot be resized.
        this.setPreferredSize(new Dimension(500,300));
        // Closing with the window control disposes the dialog and leaves accepted unchanged.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.pack();
        
        this.getContentPane().setBackground(backColor);
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0};
        // Both columns have equal weight, so the two buttons split the width evenly.
        gridBagLayout.columnWeights = new double[]{1.0, 1.0};
        // Only the button row takes extra height, so the label and field keep their natural height
        // while the buttons stretch to fill the rest of the 300 px.
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 1.0};
        getContentPane().setLayout(gridBagLayout);
        
        jLabel1 = new JLabel();
        jLabel1.setFont(FenlevioFonts.TITTLES_FONT);
        jLabel1.setForeground(FenlevioColors.headerTextColor);
        jLabel1.setText(Fenlevio.BUNDLE.getString("SearchDialog.lblSearch.text")); // NOI18N
        GridBagConstraints gbc_lblPatientId = new GridBagConstraints();
        gbc_lblPatientId.fill = GridBagConstraints.BOTH;
        gbc_lblPatientId.insets = new Insets(10, 10, 10, 10);
        // The label and the text field span both columns, above the two buttons.
        gbc_lblPatientId.gridwidth=2;
        gbc_lblPatientId.gridx = 0;
        gbc_lblPatientId.gridy = 0;
        getContentPane().add(jLabel1, gbc_lblPatientId);

        jButton1 =new FenlevioButton();
        jButton1.setText(Fenlevio.BUNDLE.getString("SearchDialog.btnSearch.text")); // NOI18N
        // The button is created here but placed only after the field; the order of add calls does
        // not matter, because each constraint sets gridx and gridy explicitly.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jTextField1 = new JTextField();
        jTextField1.setFont(FenlevioFonts.TITTLES_FONT);
        jTextField1.setForeground(FenlevioColors.backgroundColor);
        // Enter in the field confirms exactly like the search button.
        jTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        GridBagConstraints gbc_txtPatientIdentificator = new GridBagConstraints();
        gbc_txtPatientIdentificator.fill = GridBagConstraints.BOTH;
        gbc_txtPatientIdentificator.insets = new Insets(10, 10, 10, 10);
        gbc_txtPatientIdentificator.gridwidth=2;
        gbc_txtPatientIdentificator.gridx = 0;
        gbc_txtPatientIdentificator.gridy = 1;
        getContentPane().add(jTextField1, gbc_txtPatientIdentificator);
        
        GridBagConstraints gbc_jButton1 = new GridBagConstraints();
        gbc_jButton1.fill = GridBagConstraints.BOTH;
        gbc_jButton1.insets = new Insets(5, 5, 5, 5);
        gbc_jButton1.gridx = 0;
        gbc_jButton1.gridy = 2;
        getContentPane().add(jButton1, gbc_jButton1);
        btnAnuluj = new FenlevioButton();
        // Cancel hides and also disposes the dialog, while a confirm only hides it.
        btnAnuluj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                accepted=false;
                setVisible(false);
                dispose();
            }
        });
        btnAnuluj.setText(Fenlevio.BUNDLE.getString("EditPatient.cancel.text")); // NOI18N
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.insets = new Insets(5, 5, 5, 5);
        gbc_btnCancel.fill = GridBagConstraints.BOTH;
        gbc_btnCancel.gridx = 1;
        gbc_btnCancel.gridy = 2;
        getContentPane().add(btnAnuluj, gbc_btnCancel);
        
        
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        accepted=true;
        closeWindow();
    }                                        

    private void jTextField1ActionPerformed(java.awt.event.ActionEvent evt) {                                            
        accepted=true;
        closeWindow();
    }                                           

    /**
     * Returns the field text whatever the outcome, so check isSearchAccepted first.
     */
    public String getResult() {
        return jTextField1.getText();
    }

    /**
     * Only the empty string is refused; whitespace alone counts as text and closes the dialog.
     */
    private void closeWindow() {
        String txtSearch = jTextField1.getText();
        if (!txtSearch.isEmpty()) {
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(null,Fenlevio.BUNDLE.getString("SearchDialog.emptySearchField"));
            // Clears the flag that the caller set just before, so a refused confirm reads as not
            // accepted.
            accepted=false;
        }
    }

    public boolean isSearchAccepted() {
        return accepted;
    }
}
