/*
 * Forms one node of a tree of examination data: a node may point to a file path, owns its video
 * frames and its image processing settings, and holds child nodes that refer back to it through
 * parentExamDataId. Children load eagerly and all relations cascade, so loading, saving or
 * deleting a node does the same for its whole subtree. The list and settings getters create empty
 * values on first use, so callers never get null from them.
 */
package fenlevio.domain;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "EXAMINATION_DATA")
public class ExaminationData  {

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	/**
	 * Id of the parent node; children are found by matching this column, so it must hold the
	 * parent's id for a node to appear in the parent's childs.
	 */
	@Column(name = "PARENT_EXAMDATA_ID")
	private Long parentExamDataId;

	@Column(name = "PATH")
	private String path;

	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.ALL }, mappedBy = "examinationDataId")
	private List<Frame> frames;
	
	/**
	 * Set to the current epoch milliseconds when the object is constructed; a row read from the
	 * database gets its stored value instead.
	 */
	@Column(name = "CREATED_AT")
	private Long createdAt = System.currentTimeMillis();

	@Column(name = "DESCRIPTION", length = 4096)
	private String description;
	
	@Column(name = "PRESCRIPTIONS", length = 4096)
	private String prescriptions;

	@OneToOne(fetch = FetchType.EAGER, cascade = { CascadeType.ALL })
	private ImageDataProcessing imageDataProcessing;
	
	@OneToMany(fetch = FetchType.EAGER, cascade = { CascadeType.ALL }, mappedBy = "parentExamDataId")
	private List<ExaminationData> childs;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrescriptions() {
		return prescriptions;
	}

	public void setPrescriptions(String prescriptions) {
		this.prescriptions = prescriptions;
	}

	public List<ExaminationData> getChilds() {
		if (childs == null) {
			childs = new LinkedList<ExaminationData>();
		}
		return childs;
	}

	public void setChilds(List<ExaminationData> childs) {
		this.childs = childs;
	}

	public Long getParentExamDataId() {
		return parentExamDataId;
	}

	public void setParentExamDataId(Long parentExamDataId) {
		this.parentExamDataId = parentExamDataId;
	}

	/**
	 * Recursive: a node counts as empty only if neither it nor any descendant has a path, e.g. a
	 * root without a path whose grandchild has one is not empty.
	 */
	public boolean isEmpty() {
		if (getPath() != null)
			return false;
		for (ExaminationData child : getChilds()) {
			if (child.isEmpty() == false)
				return false;
		}
		return true;
	}

	public List<Frame> getFrames() {
		if (frames == null) {
			frames = new LinkedList<Frame>();
		}
		return frames;
	}

	public void setFrames(List<Frame> frames) {
		this.frames = frames;
	}

	/**
	 * A settings object created here is not yet stored; it is persisted by cascade when this node
	 * is saved.
	 */
	public ImageDataProcessing getImageDataProcessing() {
		if (imageDataProcessing == null) {
			imageDataProcessing = new ImageDataProcessing();
		}
		return imageDataProcessing;
	}

	public void setImageDataProcessing(ImageDataProcessing imageDataProcessing) {
		this.imageDataProcessing = imageDataProcessing;
	}

}
