/*
 * Adjusts the colour saturation, brightness and contrast of video frames and can remove a
 * per-column brightness offset (flicker). filterImage returns the input untouched when every level
 * is zero and flicker filtering is off; otherwise it low-pass filters the frame with the shared
 * Fenlevio settings and, for TYPE_INT_RGB frames, edits the pixel array in place. The flicker
 * offset comes from 100 evenly spaced sample rows: each row goes through upFilter, and each column
 * takes the median over those rows. The brig buffer holds the sampled rows and is kept between
 * calls, so one instance carries state from frame to frame.
 */
package fenlevio.tools;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

import fenlevio.Fenlevio;
import fenlevio.filters.median.MedianFilter;
import fenlevio.tools.imageprocessing.LowPass;

public class ImageProcessor {
	
	
	float[] saturationArray;
	float[] brightnessArray;
	
	float [] smoothSaturation;
	float [] smoothBrightness;
	
	
    LowPass lowPass = new LowPass();
    
    public BufferedImage filterImage(BufferedImage image, int colorsLevel, int brightnessLevel, int contrastLevel, boolean stroboFiltering) {
     boolean noFiltering = brightnessLevel == 0 && colorsLevel == 0 && contrastLevel == 0  && stroboFiltering == false;
     if (noFiltering)
     {
      return image;
     }
     // From here on the method works on the image that LowPass returns, and that is the image it
     // returns.
     image = lowPass.filter(image, Fenlevio.delta, Fenlevio.medianFilter);
     
     // Slider levels become signed factors; for example colorsLevel 75 gives 0.5 and
     // brightnessLevel 450 gives 1.0.
     float colorFactor = colorsLevel / 150f;
     float brightnessFactor = brightnessLevel / 450f;
     float contrastFactor = contrastLevel / 150f;
     
     if(BufferedImage.TYPE_INT_RGB == image.getType()) {
      filterTYPE_INT_RGB_image(image, stroboFiltering, colorFactor, brightnessFactor, contrastFactor);
     }
     else {
      // Frames of any other type go back after the low-pass step only.
      System.out.println("image type :" + image.getType());
     }
     return image;
    }
 
 
    private void filterTYPE_INT_RGB_image(BufferedImage image, boolean stroboFiltering, float colorFactor, float brightnessFactor, float contrastFactor) {
     // the flicker correction is always computed, but only applied when requested
     boolean doRealFiltering = stroboFiltering;
  	 stroboFiltering = true;
  	 
     // The raster's backing int array, one packed 0xRRGGBB value per pixel, row-major, so writes
     // change the image directly.
     int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
     int width = image.getWidth();
     int height = image.getHeight();
     
     int[] brightnesssDiff = new int[width];
     
     int lines = 100;
	 
	 int columnValues[] = new int[lines];
	 
	 if(stroboFiltering)
	 {
		 // The sampling buffer is allocated again only on first use or when the frame width
		 // changes.
		 if(this.brig==null || this.brig.length != lines || this.brig[0].length != width)
		 {
			 System.out.println("new brig");
			 this.brig = new int[lines][width];
		 }
		 
		 for(int line=0; line<lines; line++)
		 {
			 for(int x=0; x<width; x++)
			 {
				 int idx = line * height / lines * width + x;
				 int color = pixels[idx];
		          
		         int r = (color>>16) & 0xff;
		         int g = (color>>8) & 0xff;
		         int b = (color) & 0xff;
		          
		         int avg = (r+g+b)/3;
		         
		         brig[line][x] = avg;
			 }
			 
			 // Each sampled row becomes local mean minus pixel over a window half the frame wide,
			 // so it is positive where a pixel is darker than its surroundings.
			 brig[line] = upFilter(brig[line],width/2);
		 }
		 
		 //median
		 for(int x=0; x<width; x++)
		 {
			 for(int line=0; line<lines; line++)
			 {
				 columnValues[line] = brig[line][x];
			 }
			 
			 // columnValues is reused and sorted in place; index 50 of 100 is the upper median, which
			 // damps outlier rows.
			 Arrays.sort(columnValues);
			 brightnesssDiff[x] = columnValues[columnValues.length/2] * 1;
			 
			 int thres = 0;
		 }
	 }

	 int[] smoothed = brightnesssDiff;
	 
	 int[] brightnesssDiffToProceed = brightnesssDiff;
 
     for(int x=0; x<width; x++)
     {
    	 // bdiff is the column's median offset, added to every pixel in that column, and is forced
    	 // to 0 when flicker filtering was not requested.
    	 int bdiff = brightnesssDiffToProceed!=null ? brightnesssDiffToProceed[x] : 0;
    	 
    	 if(!doRealFiltering)
    	 {
    		 bdiff=0;
    	 }
    	 
    	 
	     for(int y=0; y<height; y++)
	     {
	    	 int idx = y*width + x;
	         int color = pixels[idx];
	          
	         int r = (color>>16) & 0xff;
	         int g = (color>>8) & 0xff;
	         int b = (color) & 0xff;
	          
	         //Flicker avoid filter
	         b = b + bdiff;
	         g = g + bdiff;
	         r = r + bdiff;
	         //end
	         
	         //colors level
	         int avg = (b+g+r)/3;
	         // Each channel moves away from the pixel's gray average for positive factors; for
	         // r=200, g=100, b=0 and factor 0.5 the average is 100, giving r=250 and b=-50, which
	         // is later clamped to 0.
	         b = b - (int)((avg-b)*colorFactor);
	         g = g - (int)((avg-g)*colorFactor);
	         r = r - (int)((avg-r)*colorFactor);
	         //end
	          
	        //brightness level
	         b += (int)(127*brightnessFactor);
	         g += (int)(127*brightnessFactor);
	         r += (int)(127*brightnessFactor);
	         //end
	         
	        //contrast level
	         b = b - (int)((127-b)*contrastFactor);
	         g = g - (int)((127-g)*contrastFactor);
	         r = r - (int)((127-r)*contrastFactor);
	        //end
	         
	         if(b < 0) b = 0;
	         if(g < 0) g = 0;
	         if(r < 0) r = 0;
	         if(b > 255) b = 255;
	         if(g > 255) g = 255;
	         if(r > 255) r = 255;
	         
	         color = b + (g<<8) + (r<<16);
	         
	         pixels[idx] = color;
	     }
     }
     
     
     boolean drawDiffs = false;
	 
	 if(stroboFiltering && drawDiffs)
	 {
		 //przerysuj
		 for(int line=0; line<lines; line++)
		 {
			 for(int x=0; x<width; x++)
			 {
				 int idx = (height-lines-100+ line-1) * width + x;
				 int diff = brig[line][x];
				 
				 int bb = (diff+127) & 0xff;
				 int color = bb + (bb<<8) + (bb<<16);
				 pixels[idx] = color;
			 }
		 }
		 
		 for(int x=0; x<width; x++)
		 {
			 for(int line=0; line<50; line++)
			 {
				 int idx = (height-50+ line-1) * width + x;
				 
				 int bb = (smoothed[x]+127) & 0xff;
				 int color = bb + (bb<<8) + (bb<<16);
				 pixels[idx] = color;
			 }
		 }
	 }
    }

    /**
     * Each element adds 1/(2*distance+1), so an exact match adds 1 and a distance of 1 adds 1/3;
     * the mean over the array is returned, and an empty array gives NaN.
     */
    public double scoreAround(int[] array, int s)
    {
	  double score = 0;
	  for(int i : array)
	  {
		  score+=(1.0)/(dist(s,i)*2+1);
	  }
	  
	  score /= array.length;
	  
	  return score;
    }

	private int dist(int s, int i) {
		if(s>i) return s-i;
		
		return i-s;
	}
    
    /**
     * Counts elements in the inclusive range s-epsilon .. s+epsilon.
     */
    public int countAround(int[] array, int s, int epsilon)
    {
    	int count = 0;
    	for(int i : array)
    	{
    		if(i >= s-epsilon && i <= s+epsilon)
    			count++;
    	}
 	  
    	return count;
    }
    
    public int[] stepSums(int[] data, int from, int to)
    {
    	
    	int[] out = new int[to-from];
    	
    	//sie zapetlamy ale roznica krokow jest coraz wieksza
    	for(int n=0; n<out.length; n++)
    	{
    		for(int i=0; i<data.length; i=i+n+from)
    		{
    			out[n]+=data[i];
    		}
    	}
    	
    	return out;
    }
    
    private int[] smooth(int[] brightness, int size)
    {
    	int[] wygladzone = new int[brightness.length];

    	
    	//begin
    	int windowSum = brightness[0]*(size/2);
    	
    	for(int i=0; i<size/2; i++)
    	{
    		windowSum += brightness[i];
    	}
    	
		wygladzone[0] = windowSum/size;
    	
    	//end
    	
    	for(int i=1; i<brightness.length; i++)
    	{
    		int idxDel = i-size/2;
    		if(idxDel<0) idxDel=0;
    		windowSum -= brightness[idxDel];
    		
    		
    		int idxAdd = i+size/2;
    		if(idxAdd > brightness.length-1) idxAdd = brightness.length-1;
    		windowSum += brightness[idxAdd];
    		
    		
    		wygladzone[i] = windowSum/size;
    	}
    	
    	return wygladzone;
    }
    
    
    private int findMostRepeatingElementInSortedArry(int[] array, int epsilon)
    {
    	int[] m = new int[array.length];
    	
    	
    	for(int n=0; n<array.length; n++)
    	{
    		int down = n;
    		while(down > 0 && array[down] >= array[n] - epsilon)
    		{
    			down--;
    			m[n]++;
    		}
    		
    		int up = n;
    		while(up < array.length && array[up] <= array[n] + epsilon)
    		{
    			up++;
    			m[n]++;
    		}
    	}
    	
    	return array[getIndexOfmax(m)];
    }

	/**
	 * Returns the first index holding the largest value, or -1 for an empty array.
	 */
	private int getIndexOfmax(int[] values) {
		int max = Integer.MIN_VALUE;
		int indexOfMax = -1;
		for(int n=0; n<values.length; n++)
		{
			if(values[n] > max)
			{
				max = values[n];
				indexOfMax = n;
			}
		}
		return indexOfMax;
	}
    
    /**
     * Moving average minus the sample. The window is seeded with brightness[0] repeated size/2
     * times to pad the left edge, and indices past either end clamp to the first or last element.
     */
    private int[] upFilter(int[] brightness, int size)
    {
    	int[] wygladzone = new int[brightness.length];

    	
    	//begin
    	int windowSum = brightness[0]*(size/2);
    	
    	for(int i=0; i<size/2; i++)
    	{
    		windowSum += brightness[i];
    	}
    	
		wygladzone[0] = windowSum/size - brightness[0];
    	
    	//end
    	
    	for(int i=1; i<brightness.length; i++)
    	{
    		int idxDel = i-size/2;
    		if(idxDel<0) idxDel=0;
    		windowSum -= brightness[idxDel];
    		
    		
    		int idxAdd = i+size/2;
    		if(idxAdd > brightness.length-1) idxAdd = brightness.length-1;
    		windowSum += brightness[idxAdd];
    		
    		
    		wygladzone[i] = windowSum/size - brightness[i];
    	}
    	
    	return wygladzone;
    }
    
    
    
    //flicker avoid filter
    private int[][] brig;
    
    
    private MedianFilter medianFilter;
    

}
