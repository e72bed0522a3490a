/*
 * Stores a printable logo as an image blob plus an HTML text, with a flag marking the logo chosen
 * by default. Creation and update times are stamped on persist, and loadImage turns the blob into
 * an image through PrintLogoService.
 */
package fenlevio.domain;

import java.awt.image.BufferedImage;
import java.sql.Blob;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import fenlevio.service.PrintLogoService;

@Entity
@Table(name = "LOGO")
public class Logo {

	@Column(name = "CREATED_AT")
	private Date createdAt;

	@Column(name = "UPDATED_AT")
	private Date updatedAt;

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	@Lob
	@Column(name = "IMAGE_DATA")
	private Blob image;

	@Column(name = "LOGO_HTML")
	private String text;

	@Column(name = "DEFAULT_CHOOSE")
	private boolean defaultChoose;
	
	/**
	 * Runs on JPA persist: the first time it stamps createdAt, and if createdAt is already set it
	 * stamps updatedAt instead; an update of an already stored row does not trigger this callback.
	 */
	@PrePersist
	private void prePersist() {
		if (createdAt == null) {
			createdAt = new Date();
		} else {
			updatedAt = new Date();
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Blob getImageData() {
		return image;
	}

	public void setImageData(Blob image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isDefaultChoose() {
		return defaultChoose;
	}

	public void setDefaultChoose(boolean defaultChoose) {
		this.defaultChoose = defaultChoose;
	}
	
	public BufferedImage loadImage() {
		return PrintLogoService.getLogoImage(this);
	}

}
