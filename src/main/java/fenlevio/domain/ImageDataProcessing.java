/*
 * Holds the image adjustments applied to one examination data node: contrast, saturation,
 * brightness, strobo filtering, playback frame rate and a clip rectangle kept as the string form
 * of ProportionalRectangle. isIdenticalTransfromation compares two such settings field by field.
 */
package fenlevio.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import fenlevio.ui.ProportionalRectangle;

@Entity
@Table(name = "IMAGE_DATA_PROCESSING")
public class ImageDataProcessing {

	@Id
	@Column(name = "ID")
	@GeneratedValue
	private Long id;

	@Column(name = "FRAMES_PER_SEC")
	private Integer framesPerSec;

	@Column(name = "CONTRAST")
	private int contrast;

	@Column(name = "SATURATION")
	private int saturation;

	@Column(name = "BRIGHTNESS")
	private int brightness;

	@Column(name = "STROBO_FILTERING")
	private boolean stroboFiltering;

	@Column(name = "CLIP_RECT")
	private String clipRect;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public boolean isStroboFiltering() {
		return stroboFiltering;
	}

	public void setStroboFiltering(boolean stroboFiltering) {
		this.stroboFiltering = stroboFiltering;
	}

	public ProportionalRectangle loadClipRect() {
		return new ProportionalRectangle(clipRect);
	}

	/**
	 * A null argument stores the string of a default ProportionalRectangle, so this setter never
	 * leaves the column null.
	 */
	public void setClipRect(ProportionalRectangle clipRect) {
		if (clipRect == null) {
			clipRect = new ProportionalRectangle();
		}
		this.clipRect = clipRect.toString();
	}

	/**
	 * Mutates both objects: a null clip string on either side is replaced by an empty string
	 * before parsing. Frame rates compare through getFramesPerSec, so a null rate on one side
	 * equals 25 on the other.
	 */
	public boolean isIdenticalTransfromation(ImageDataProcessing other) {
		if (other.contrast != contrast) {
			return false;
		}
		if (other.stroboFiltering != stroboFiltering) {
			return false;
		}
		if (other.brightness != brightness) {
			return false;
		}
		if (other.saturation != saturation) {
			return false;
		}
		if (other.getFramesPerSec() != getFramesPerSec()) {
			return false;
		}
		if (other.clipRect == null) {
			other.clipRect = new String();
		}
		if (clipRect == null) {
			clipRect = new String();
		}
		if (other.loadClipRect().isIdenticalTo(loadClipRect()) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Lazily defaults a missing rate to 25 and keeps it in the field, so the next save writes 25.
	 */
	public int getFramesPerSec() {
		if(framesPerSec == null){
			framesPerSec = 25;
		}
		return framesPerSec;
	}
	
	public void setFramesPerSec(int framesPerSec) {
		this.framesPerSec = framesPerSec;
	}
}
