/*
 * A dialog that asks for one line of search text. The user confirms with Enter in the field or
 * with the search button; both set accepted and call closeWindow, which hides the dialog only when
 * the text is non-empty and otherwise shows a message, resets accepted and keeps the dialog open.
 * Cancel clears accepted, hides and disposes. Once the dialog is hidden, callers check
 * isSearchAccepted before they use getResult, because getResult returns the field text whatever
 * happened.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import fenlevio.Fenlevio;

/**
 * Simple one-line text input dialog
 */
public class SearchDialog extends javax.swing.JDialog {
    
    private final Color backColor=new Color(224,238,241);

    /**
     * Simple one-line text input dialog
     */
    public SearchDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // This runs after initComponents, so it colours the content pane that already holds the
        // layout.
        this.getContentPane().setBackground(backColor);
        
    }
    /**
     * Becomes true only on a confirm with non-empty text; closing the window leaves it as it was.
     */
    private boolean accepted=false;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
     private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 =new FenlevioButton();

        // Closing with the window control disposes the dialog without touching accepted.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText(Fenlevio.BUNDLE.getString("SearchDialog.lblSearch.text")); // NOI18N

        // Enter in the text field fires this listener, so it confirms like the search button.
        jTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });

        jButton1.setText(Fenlevio.BUNDLE.getString("SearchDialog.btnSearch.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        // Cancel both hides and disposes, unlike a confirm, which only hides.
        JButton btnAnuluj = new FenlevioButton();
        btnAnuluj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                accepted=false;
                setVisible(false);
                dispose();
            }
        });
        btnAnuluj.setText("Anuluj");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        // The text field is fixed at 269 px wide, with the search (89 px) and cancel (83 px)
        // buttons side by side beneath it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 269, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnAnuluj, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The search button is 49 px tall; cancel stretches to that row's height, and the bottom
        // gap is 45 px.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(btnAnuluj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(45, Short.MAX_VALUE))
        );

        getContentPane().setLayout(layout);

        // Sizes the dialog to the layout's preferred size.
        pack();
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
     * Returns the current text even after a cancel, so it means something only when
     * isSearchAccepted is true.
     */
    public String getResult() {
        return jTextField1.getText();
    }

    /**
     * Only the empty string is refused; text of spaces passes and hides the dialog.
     */
    private void closeWindow() {
        String txtSearch = jTextField1.getText();
        if (!txtSearch.isEmpty()) {
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(null,Fenlevio.BUNDLE.getString("SearchDialog.emptySearchField"));
            // Undoes the accepted flag that the caller set before this call, so a refused confirm
            // reads as not accepted.
            accepted=false;
        }
    }
    private FenlevioButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField jTextField1;

    public boolean isSearchAccepted() {
        return accepted;
    }
}
