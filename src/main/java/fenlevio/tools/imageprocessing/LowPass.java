/*
 * Smooths an image by running a three-tap kernel with weights delta, 1-2·delta, delta along rows
 * and then along columns, repeating the pair degree times. The weights always sum to one, so flat
 * areas keep their brightness; delta 0.25 gives 0.25, 0.5, 0.25.
 */
package fenlevio.tools.imageprocessing;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class LowPass {
	
	private java.awt.image.BufferedImage image2;
    private Kernel kernelHorizontal;
    private Kernel kernelVertical;
    private ConvolveOp horizontal;
    private ConvolveOp vertical;
    
	private float delta=0.0f;
    
    public BufferedImage filter(BufferedImage imageRC,float delta,int degree) {
    	
    	// kernels are built on the first call and rebuilt only when delta changes
    	if(this.delta!=delta || horizontal==null) {
	    	this.delta = delta;
	    	kernelHorizontal = new Kernel(3, 1, new float[]{delta, -2*delta+1, delta});
	        kernelVertical = new Kernel(1, 3, new float[]{delta, -2*delta+1, delta});
	        // EDGE_NO_OP copies the one-pixel border unfiltered instead of blurring it.
	        horizontal = new ConvolveOp(kernelHorizontal,ConvolveOp.EDGE_NO_OP,null);
	        vertical = new ConvolveOp(kernelVertical,ConvolveOp.EDGE_NO_OP,null);
    	}
    	
    	long start = System.nanoTime();
    	
    	// Each pass writes into the reused field image2 and then back into the caller's image, so
    	// the input is changed in place; degree 0 returns it untouched.
    	for(int z=0;z<degree;z++) {
        	image2 = horizontal.filter(imageRC,image2);
        	imageRC = vertical.filter(image2,imageRC);
        }
    	
    	long end = System.nanoTime();
    	
    	double time = (double)(end - start) / (double)1000000;
    	
        return imageRC;
    }

}
