/*
 * An application-modal, non-resizable dialog holding one progress bar with a range of 0 to 1000,
 * which callers update through setProgress.
 */
package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import resources.FenlevioColors;

public class ProgressDialog extends JDialog {
    private JProgressBar progressBar;

    public ProgressDialog(Window frame, String title) {
        super(frame,title,Dialog.ModalityType.APPLICATION_MODAL);
        this.setBackground(FenlevioColors.backgroundColor);
        // The close control does nothing, so the dialog stays up, blocking other windows, until
        // code hides or disposes it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        this.setTitle(title);
        progressBar=new JProgressBar(0,1000);
        getContentPane().add(progressBar,BorderLayout.CENTER);
    }
    
    
    public void setProgress(float progress) {
        System.out.println(progress);
        progressBar.setValue((int)progress*10);
    }
    
}
