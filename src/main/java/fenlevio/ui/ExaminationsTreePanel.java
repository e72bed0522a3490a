/*
 * Hosts the examination tree: a JTree with its root hidden, drawn by an
 * ExaminationTreeCellRenderer, inside a borderless scroll pane that fills the panel. The file
 * system view sits in a static field that the renderer reads to get file display names.
 */
package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

public class ExaminationsTreePanel extends JPanel {
	
	private final JTree tree;
	protected static FileSystemView fsv = FileSystemView.getFileSystemView();
	final ExaminationTreeCellRenderer examTreeCellRenderer = new ExaminationTreeCellRenderer();
	private JScrollPane jsp;

	public ExaminationsTreePanel() {
		// initComponents installs a GroupLayout asking for 400 by 300, and the constructor then
		// replaces it with a BorderLayout; called later, it would replace the layout the scroll
		// pane is added with.
		initComponents();
		
		setLayout(new BorderLayout());
		tree = new JTree() {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
			}
		};
		tree.setCellRenderer(examTreeCellRenderer);
		tree.setRootVisible(false);
		jsp = new JScrollPane(tree);
		jsp.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(jsp, BorderLayout.CENTER);
	}

	private void initComponents() {
		GroupLayout groupLayout = new GroupLayout(this);
		this.setLayout(groupLayout);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
		);
	}

	public JTree getTree() {
		return tree;
	}

	public JScrollPane getScrollPane() {
		return jsp;
	}

}
