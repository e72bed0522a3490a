/*
 * Holds the current image adjustments (saturation, brightness, contrast, strobo filtering, crop
 * rectangle and logo overlay) and applies them to frames in processImage. Adjustment setters store
 * the new value and notify registered ImageAdjustmentListeners. The contrast, colour, brightness,
 * strobo and clip setters skip the notification when nothing changed. The adjustable settings
 * other than the logo can be saved to and restored from an ImageDataProcessing, and
 * copyForSafeThreadedOpeartion builds an unshared editor with those settings for use off the UI
 * thread.
 */
package fenlevio.tools;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.patient.DataManager;
import fenlevio.tools.imageprocessing.UnsharpFilter;
import fenlevio.ui.ImageAdjustmentListener;
import fenlevio.ui.ProportionalRectangle;

@Component
public class ImageEditor 
{

	private ImageProcessor imageProcessor = new ImageProcessor();

	private HashSet<ImageAdjustmentListener> listeners = new HashSet<ImageAdjustmentListener>();

	/**
	 * Stored and restored as the saturation value of ImageDataProcessing.
	 */
	private int colorsLevel;
	
	private int contrastLevel;
	
	private int brightnessLevel;
	
	UnsharpFilter unsharpFilter = new UnsharpFilter(5.0f, 0.5f, 1); 	
	
	private boolean  stroboFiltering;
	/**
	 * A null value means no cropping. After adjustClip has been called it is never null.
	 */
	private ProportionalRectangle clipRect;
	private BufferedImage logoImg;
	private ProportionalRectangle logoRect;
	/**
	 * Defaults to 1, fully opaque. AlphaComposite.derive accepts only values from 0 to 1.
	 */
	private float logoAlpha = 1.0f;
	

	
	@Autowired
	DataManager dataManager;

	/**
	 * Cropping runs before filtering so that the filters work on the final frame. The logo is
	 * drawn last so that contrast and colour changes never alter it, and it is placed relative to
	 * the cropped size.
	 */
	public BufferedImage processImage(BufferedImage image) {

		// The clip rectangle is cut out first and scaled to the image's size, into a new image.
		image = clipRect(image);

		image = doContrastBrightnessSaturationStroboFiltering(image);
		
		drawLogo(image);

		dataManager.getSelectedExamination();
		
		return image;
	}
	

	public ExaminationType getExaminationType() {
		Examination examination = dataManager.getSelectedExamination();
		if(examination != null && examination.getExaminationType() != null)
			return examination.getExaminationType();
		
		// Falls back to UNKNOWN both when no examination is selected and when the selected one has
		// no type.
		return ExaminationType.UNKNOWN;
	}
	
	private BufferedImage clipRect(BufferedImage image) {
		if(clipRect != null)
		{
			// The output keeps the source's size and type, so cropping zooms the selected region
			// instead of shrinking the frame.
			BufferedImage clip = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
			
			Rectangle rect = clipRect.calcForSize(image.getWidth(), image.getHeight());
			
			Graphics2D g2d = (Graphics2D) clip.getGraphics().create();
			g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
			// With an 800x600 frame and a clip that works out to (100,50,400,300), that region is
			// stretched by a factor of 2 to fill 800x600.
			g2d.drawImage(image,
					0, 0, clip.getWidth(), clip.getHeight(),//dest
					rect.x ,  rect.y, rect.x + rect.width, rect.y + rect.height,//src
					null);
			g2d.dispose();
			image = clip;
		}
		
		return image;
	}
	

	private void drawLogo(BufferedImage image) 
	{
		if(logoImg != null && logoRect != null)
		{
			Rectangle rect = logoRect.calcForSize(image.getWidth(), image.getHeight());
			// Draws onto the passed image in place, which is the frame returned by the filter
			// step.
			Graphics2D g2d = (Graphics2D) image.getGraphics().create();
			// SrcAtop blends logo pixels only where the frame already has content, weighted by
			// logoAlpha.
			g2d.setComposite(AlphaComposite.SrcAtop.derive(logoAlpha));			
			g2d.drawImage(logoImg, rect.x, rect.y,  rect.width,  rect.height, null);
			g2d.dispose();
		}
	}


	public void adjustContrastLevel(int contrast) {
		// Repeated identical values return early, so listeners are notified only on a real change.
		if (contrastLevel == contrast) {
			return;
		}
		contrastLevel = contrast;
		notifyImagePropertiesAdjusted();
	}
	
	public int getContrastLevel() {
		return contrastLevel;
	}

	private BufferedImage doContrastBrightnessSaturationStroboFiltering(BufferedImage image) {

		return imageProcessor.filterImage(image, colorsLevel, brightnessLevel, contrastLevel, stroboFiltering);
	}

	/**
	 * Listeners are notified synchronously on the calling thread, in HashSet order.
	 */
	private void notifyImagePropertiesAdjusted() {
		for (ImageAdjustmentListener listener : listeners) {
			listener.imageAdjusted();
		}
	}

	public void addAdjustmentListener(ImageAdjustmentListener listener) {
		if (listener == null) {
			throw new NullPointerException("Listener can't be null");
		}

		// The listeners are kept in a HashSet, so adding the same listener twice registers it only
		// once.
		listeners.add(listener);
	}

	public void adjustColorsLevel(int value) {
		if (colorsLevel == value) {
			return;
		}
		colorsLevel = value;
		notifyImagePropertiesAdjusted();
	}
	
	public int getColorsLevel() {		
		return colorsLevel;
	}

	public void adjustBrightnessLevel(int value) {
		if(brightnessLevel == value) {
			return;
		}
		
		this.brightnessLevel = value;
		notifyImagePropertiesAdjusted();
	}
	
	public int getBrightnessLevel() {
		return this.brightnessLevel;
	}


	public void setStroboFiletringOn(boolean selected) {
		if(stroboFiltering == selected)
			return;
		
		stroboFiltering = selected;
		
		notifyImagePropertiesAdjusted();
	}


	public void adjustClip(ProportionalRectangle proportionalRectangle) {
		// Both a null argument and a missing current clip are treated as a default
		// ProportionalRectangle. When the two are identical, the method returns without notifying,
		// but clipRect has still become non-null.
		if(proportionalRectangle == null)
			proportionalRectangle = new ProportionalRectangle();
		
		if(clipRect == null)
			clipRect = new ProportionalRectangle();
		
		
		if(clipRect.isIdenticalTo(proportionalRectangle))
			return;
		
		clipRect = proportionalRectangle;
		notifyImagePropertiesAdjusted();
	}


	/**
	 * Unlike the level setters, this always notifies, even when the same logo and rectangle are
	 * passed again.
	 */
	public void setLogo(BufferedImage logoImg, ProportionalRectangle proportionalRectangle) {
		this.logoImg = logoImg;
		this.logoRect = proportionalRectangle;
		notifyImagePropertiesAdjusted();
	}


	public float getLogoAlpha() {
		return this.logoAlpha;
	}
	
	public void setLogoAlpha(float logoAlpha) {
		this.logoAlpha = logoAlpha;		
		notifyImagePropertiesAdjusted();
	}

	/**
	 * Builds a fresh snapshot on each call. The logo image, logo rectangle and logo alpha are not
	 * part of it.
	 */
	public ImageDataProcessing getCurrentImageDataProcessing() {
		ImageDataProcessing imageDataProcessing = new ImageDataProcessing();
		imageDataProcessing.setBrightness(this.brightnessLevel);
		imageDataProcessing.setContrast(this.contrastLevel);
		imageDataProcessing.setSaturation(this.colorsLevel);
		imageDataProcessing.setClipRect(this.clipRect);
		imageDataProcessing.setStroboFiltering(stroboFiltering);
		return imageDataProcessing;
	}

	/**
	 * All fields are assigned before a single notification, which is sent whether or not anything
	 * changed.
	 */
	public void setCurrentImageDataProcessing(ImageDataProcessing imageDataProcessing) {
		this.brightnessLevel = imageDataProcessing.getBrightness();
		this.contrastLevel = imageDataProcessing.getContrast();
		this.colorsLevel = imageDataProcessing.getSaturation();
		this.clipRect = imageDataProcessing.loadClipRect();
		this.stroboFiltering = imageDataProcessing.isStroboFiltering();
		notifyImagePropertiesAdjusted();
	}


	/**
	 * The new instance is created outside Spring and has no listeners, so the notification from
	 * setCurrentImageDataProcessing reaches nobody. It shares the dataManager reference but does
	 * not receive the logo, which stays unset until setLogo is called on the copy.
	 */
	public ImageEditor copyForSafeThreadedOpeartion() {
		
		ImageEditor imageEditor = new ImageEditor();
		
		imageEditor.dataManager = this.dataManager;
		imageEditor.setCurrentImageDataProcessing(getCurrentImageDataProcessing()); 
		return imageEditor;
	}
	

}
