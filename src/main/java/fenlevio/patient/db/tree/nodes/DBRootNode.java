/*
 * The root of the examinations tree, with one DBExaminationNode per examination in list order. It
 * reports itself as never a leaf, even with no examinations, and removeExamination drops the first
 * examination node whose id matches.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.Examination;

public class DBRootNode implements TreeNode {

	List<DBExaminationNode> treeData = new LinkedList<DBExaminationNode>();

	/**
	 * Each node builds its whole data subtree here, so the full tree exists once construction
	 * returns.
	 */
	public DBRootNode(List<Examination> examinations) {
		for (Examination examination : examinations) {
			DBExaminationNode node = new DBExaminationNode(examination);
			treeData.add(node);
		}
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return treeData.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return treeData.size();
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public int getIndex(TreeNode node) {
		return treeData.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	/**
	 * Compares ids with equals; if nothing matches, the tree stays unchanged.
	 */
	public void removeExamination(Examination examination) {
		Iterator<DBExaminationNode> iterator = treeData.iterator();
		while (iterator.hasNext()) {
			DBExaminationNode node = iterator.next();
			if (node.getExamination().getId().equals(examination.getId())) {
				iterator.remove();
				break;
			}
		}
	}
}
