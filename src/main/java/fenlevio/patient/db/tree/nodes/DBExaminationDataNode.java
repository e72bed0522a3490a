/*
 * A tree node that holds one ExaminationData and the nodes built for its children, as
 * DBExaminationNode creates them. It has no link to its parent and getIndex always returns -1, so
 * a child is found by data id through indexOfNodeForData. childrenIterator exposes the node's own
 * child list so that DBExaminationNode.deleteFrom can remove entries in place.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.ExaminationData;

/**
 * Ein Knoten mit Untersuchungsdaten und deren Kindknoten.
 *
 */
public class DBExaminationDataNode implements TreeNode {

	private List<DBExaminationDataNode> treeData = new LinkedList<DBExaminationDataNode>();

	private ExaminationData examinationData;

	public DBExaminationDataNode(ExaminationData examinationData, List<DBExaminationDataNode> childrens) {
		this.examinationData = examinationData;
		// Copies the given nodes, so later changes to the caller's list do not reach this node.
		treeData.addAll(childrens);
	}

	@Override
	public DBExaminationDataNode getChildAt(int childIndex) {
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
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return treeData.isEmpty();
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	public Iterator<DBExaminationDataNode> childrenIterator() {
		return treeData.iterator();
	}

	public ExaminationData getExaminationData() {
		return examinationData;
	}

	/**
	 * Searches only the direct children and compares ids with equals, so each child id must be
	 * non-null; returns -1 when no child matches.
	 */
	public int indexOfNodeForData(ExaminationData searchedExaminationData) {
		for (int n = 0; n < treeData.size(); n++) {
			if (treeData.get(n).getExaminationData().getId().equals(searchedExaminationData.getId())) {
				return n;
			}
		}
		return -1;
	}
}
