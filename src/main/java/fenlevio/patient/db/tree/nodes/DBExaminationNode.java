/*
 * Builds and edits the subtree for one Examination. The constructor turns the children of the raw
 * examination data into DBExaminationDataNodes, recursively; the raw data itself gets no node.
 * removeExaminationData and deleteFrom remove nodes by data id, and indexOfNodeForData finds a
 * top-level child by id.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;

/**
 * Knoten einer Untersuchung mit ihren Untersuchungsdaten.
 *
 */
public class DBExaminationNode implements TreeNode {

	List<DBExaminationDataNode> treeData = new LinkedList<DBExaminationDataNode>();

	Examination examination;

	public DBExaminationNode(Examination e) {
		examination = e;
		ExaminationData rawData = e.getRawExaminationData();
		// Without raw data, the examination has no children and is a leaf.
		if (rawData != null) {
			List<ExaminationData> childs = rawData.getChilds();
			treeData.addAll(createExaminationsDataTree(childs));
		}
	}

	/**
	 * Depth-first, keeping the order of each child list; each level's nodes are built before their
	 * parent, which takes them in its constructor.
	 */
	private List<DBExaminationDataNode> createExaminationsDataTree(List<ExaminationData> examDatas) {
		LinkedList<DBExaminationDataNode> nodes = new LinkedList<DBExaminationDataNode>();
		for (ExaminationData examinationData : examDatas) {
			DBExaminationDataNode dataNode = new DBExaminationDataNode(examinationData, createExaminationsDataTree(examinationData.getChilds()));
			nodes.add(dataNode);
		}
		return nodes;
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
		// Lookup uses List.indexOf, and DBExaminationDataNode does not override equals, so only
		// the same node instance is found.
		return treeData.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return treeData.isEmpty();
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	public Examination getExamination() {
		return examination;
	}

	public void removeExaminationData(ExaminationData selectedExaminationData) {
		deleteFrom(treeData.iterator(), selectedExaminationData);
	}

	/**
	 * Visits siblings in order: a match is removed along with its subtree and ends that level,
	 * otherwise the search descends into it. For children A(B,C) and D, removing C checks A, B, C
	 * (removed), then D.
	 */
	public void deleteFrom(Iterator<DBExaminationDataNode> iterator, ExaminationData selectedExaminationData) {
		while (iterator.hasNext()) {
			DBExaminationDataNode node = iterator.next();
			if (node.getExaminationData().getId().equals(selectedExaminationData.getId())) {
				iterator.remove();
				break;
			} else {
				deleteFrom(node.childrenIterator(), selectedExaminationData);
			}
		}
	}

	/**
	 * Looks only at top-level data nodes; deeper matches give -1.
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
