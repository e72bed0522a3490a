/*
 * Persists where one frame lies in a movie file as a FRAME row: a generated id, the frame's index,
 * its byte position and length, the id of the examination data it belongs to, and a score that may
 * be absent. AviGenerator fills index, position and length as it writes each frame.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One JPEG frame of a movie file: its 0-based index, and where its bytes lie in the file.
 */
@Entity
@Table(name = "FRAME")
public class Frame {

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	@Column(name = "FRAME_INDEX")
	private int index;

	@Column(name = "LENGTH")
	private int length;

	/**
	 * Offset of the frame's first JPEG byte from the start of the file. AviGenerator sets it 8
	 * bytes past the chunk header, so a read starts right at the image data.
	 */
	@Column(name = "POSITION")
	private long position;

	@Column(name = "EXAMINATION_DATA_ID")
	private Long examinationDataId;

	/**
	 * Boxed, so a frame that has no score yet stays null in the column.
	 */
	@Column(name = "SCORE")
	private Integer score;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public Long getExaminationDataId() {
		return examinationDataId;
	}

	public void setExaminationDataId(Long examinationDataId) {
		this.examinationDataId = examinationDataId;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}
}
