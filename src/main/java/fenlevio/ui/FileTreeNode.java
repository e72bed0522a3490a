/*
 * Builds a Swing tree over the file system on demand. Each node keeps only its parent, its own
 * file and the array of files directly below it. getChildAt makes a new node on every call, with a
 * fresh listFiles, so two calls for one index give distinct objects. For that reason getIndex
 * matches nodes by their file, not by identity.
 */
package fenlevio.ui;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * A tree over files: the root holds the given files, and a folder holds the files in it.
 */
public class FileTreeNode implements TreeNode {

	/**
	 * Null for the root.
	 */
	public final File file;
	private final FileTreeNode parent;
	private final File[] children;

	public FileTreeNode(File[] roots) {
		this(null, null, roots);
	}

	private FileTreeNode(FileTreeNode parent, File file, File[] children) {
		this.parent = parent;
		this.file = file;
		// listFiles gives null for a plain file or an unreadable folder. The empty array makes
		// such a node a leaf with no children.
		this.children = children == null ? new File[0] : children;
	}

	public String getFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	@Override
	public FileTreeNode getChildAt(int childIndex) {
		File child = children[childIndex];
		return new FileTreeNode(this, child, child.listFiles());
	}

	@Override
	public int getChildCount() {
		return children.length;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		for (int i = 0; i < children.length; i++) {
			// The cast means node must be a FileTreeNode; the root, whose file is null, matches no
			// child.
			if (children[i].equals(((FileTreeNode) node).file))
				return i;
		}
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		// A folder that could not be listed still allows children, though isLeaf reports that it
		// has none.
		return file == null || file.isDirectory();
	}

	@Override
	public boolean isLeaf() {
		return children.length == 0;
	}

	@Override
	public Enumeration<FileTreeNode> children() {
		FileTreeNode[] nodes = new FileTreeNode[children.length];
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = getChildAt(i);
		return Collections.enumeration(java.util.Arrays.asList(nodes));
	}

	@Override
	public String toString() {
		return file == null ? "" : file.getName();
	}
}
