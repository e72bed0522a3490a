/*
 * ImageFilter that gathers the whole source image, then replaces each inner pixel with a local
 * gray mean chosen where the neighbourhood is most uniform. setDimensions allocates the buffer and
 * must precede setPixels, which converts incoming pixels to default RGB. imageComplete runs filter
 * and sends the full result downstream in one setPixels call. Only the lowest byte of each pixel
 * is used as its gray level.
 */
package fenlevio.filters.median;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

public class MCVFilter extends ImageFilter {

	int width;
	int height;
	int filterSize;
	int[] filtered;
	int[] data;
	ColorModel cm;
	/**
	 * Side output of mean: the last window's variance divided by its squared mean, read right
	 * after each mean call.
	 */
	float cov;

	public MCVFilter(int size) {
		this.filterSize = size;
	}

	public void imageComplete(int status) {
		filter();
		consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), filtered, 0, width);
		consumer.imageComplete(status);
	}

	/**
	 * Three passes: copy gray values, then compute mean and cov for every pixel at least min from
	 * the edges, then for each such pixel take the mean of the neighbour with the lowest cov below
	 * 1.0. With filterSize 3, min is 1 and each window holds 9 pixels. Edge pixels keep cov 1.0,
	 * so the strict comparison never picks them.
	 */
	private void filter() {
		int min = (filterSize - 1) / 2;
		int maxW = width - min;
		int maxH = height - min;
		int numPoints = filterSize * filterSize;
		int rgbPixel, tempPixel, bwPixel, newPixel, index;
		float minCOV, minMean = 0;
		filtered = new int[width * height];
		int[] med_f = new int[width * height];
		float[] cov_f = new float[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				index = y * width + x;
				rgbPixel = data[index];
				bwPixel = rgbPixel & 0xFF;
				filtered[index] = bwPixel;
				med_f[index] = bwPixel;
				cov_f[index] = 1.0f;
			}
		}
		for (int y = min; y < maxH; y++) {
			for (int x = min; x < maxW; x++) {
				index = y * width + x;
				med_f[index] = (int) mean(x, y, min, numPoints);
				cov_f[index] = cov;
			}
		}
		for (int y = min; y < maxH; y++) {
			for (int x = min; x < maxW; x++) {
				minCOV = 1.0f;
				for (int yy = -min; yy <= min; yy++) {
					for (int xx = -min; xx <= min; xx++) {
						if (cov_f[(y + yy) * width + (x + xx)] < minCOV) {
							index = (y + yy) * width + (x + xx);
							minCOV = cov_f[index];
							minMean = med_f[index];
						}
					}
				}
				tempPixel = (int) minMean;
				newPixel = (tempPixel << 16) | (tempPixel << 8) | tempPixel;
				filtered[y * width + x] = 0xFF000000 | newPixel;
			}
		}
	}

	private float mean(int xLoc, int yLoc, int size, int num_p) {
		int xMin = xLoc - size;
		int xMax = xLoc + size;
		int yMin = yLoc - size;
		int yMax = yLoc + size;
		float mean = 0;
		float mean2 = 0;
		float variance;
		int rgb_p;
		float bw_p;
		for (int y = yMin; y <= yMax; y++) {
			for (int x = xMin; x <= xMax; x++) {
				rgb_p = data[y * width + x];
				bw_p = 0xFF & rgb_p;
				mean += bw_p;
				mean2 += (bw_p * bw_p);
			}
		}
		mean /= num_p;
		variance = (mean2 / num_p) - (mean * mean);
		cov = variance / (mean * mean);
		return mean;

	}

	/**
	 * Tells the consumer to expect default RGB, since setPixels converts every pixel with
	 * model.getRGB before storing it.
	 */
	public void setColorModel(ColorModel col) {
		consumer.setColorModel(ColorModel.getRGBdefault());
		cm = col;
	}

	public void setDimensions(int w, int h) {
		data = new int[w * h];
		for (int i = 0; i < (w * h); i++)
			data[i] = 0xFF000000;
		width = w;
		height = h;
		consumer.setDimensions(w, h);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		int yc;
		int xc;
		int srcoff = off;
		int dstoff = y * width + x;
		for (yc = 0; yc < h; yc++) {
			for (xc = 0; xc < w; xc++) {
				data[dstoff++] = model.getRGB(pixels[srcoff++] & 0xFFFFFF);
			}
			srcoff += (scansize - w);
			dstoff += (width - w);
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		int yc;
		int xc;
		int srcoff = off;
		int dstoff = y * width + x;
		for (yc = 0; yc < h; yc++) {
			for (xc = 0; xc < w; xc++) {
				data[dstoff++] = model.getRGB(pixels[srcoff++]);
			}
			srcoff += (scansize - w);
			dstoff += (width - w);
		}
	}

}
