/*
 * Persists one examination of a patient: its type, date, free-text description, one raw data tree
 * and a list of extracted data nodes. Both the raw and extracted data are ExaminationData rows
 * linked through join tables. Saving or deleting an examination cascades to both, and both are
 * loaded together with the examination, so the whole data tree is in memory once an examination is
 * read. isEmpty reports whether any captured file is attached.
 */
package fenlevio.domain;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "EXAMINATION")
public class Examination {

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	/**
	 * Required by bean validation, so an examination cannot be saved without a patient id.
	 */
	@NotNull
	@Column(name = "PATIENT_ID")
	private Long patientId;

	@Column(name = "DESCRIPTION", length = 4096)
	private String description;

	@ManyToOne(fetch = FetchType.EAGER)
	@Cascade({ org.hibernate.annotations.CascadeType.ALL })
	@JoinTable(name = "EXAMINATION___RAW_DATA", joinColumns = @JoinColumn(name = "EXAM_ID"), inverseJoinColumns = @JoinColumn(name = "EXAM_DATA_ID"))
	private ExaminationData rawExaminationData;
	
	@Column(name = "EXAM_TYPE")
	private ExaminationType ExaminationType;
	
	@Column(name = "EXAM_DATE")
	private Date date;
	
	@OneToMany
	@Cascade({ org.hibernate.annotations.CascadeType.ALL })
	@LazyCollection(LazyCollectionOption.FALSE)
	@JoinTable(name = "EXAMINATION___EXTRACTED_DATA", joinColumns = @JoinColumn(name = "EXAM_ID"), inverseJoinColumns = @JoinColumn(name = "EXAM_DATA_ID"))
	private List<ExaminationData> extractedExaminationData;
	
	public void setExtractedExaminationData(List<ExaminationData> files) {
		this.extractedExaminationData = files;
	}

	public void setDate(Date examDate) {
		this.date = examDate;
	}
	
	public Date getDate() {
		return date;
	}

	public ExaminationData getRawExaminationData() {
		return rawExaminationData;
	}

	public void setRawExaminationData(ExaminationData rawExaminationData) {
		this.rawExaminationData = rawExaminationData;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	/**
	 * True when there is no raw data, or when ExaminationData.isEmpty finds no path anywhere in
	 * the raw tree; extracted data is not consulted.
	 */
	public boolean isEmpty() {
		if (getRawExaminationData() == null)
			return true;
		if (getRawExaminationData().isEmpty())
			return true;
		return false;
	}

	public ExaminationType getExaminationType() {
		return ExaminationType;
	}

	public void setExaminationType(ExaminationType examinationType) {
		ExaminationType = examinationType;
	}

}
