/*
 * Writes a stream of frames into an AVI file without blocking the callers. addImage and
 * addJpgImageData put each frame on a shared queue and wake a single Saver thread. That thread
 * JPEG-compresses BufferedImages, takes byte arrays as ready JPEG data, and appends each to an
 * AviGenerator sized from the first frame. finish() must come after the last add: it stops the
 * Saver, waits until the queue is drained and the file is finalized, and returns the Frame records
 * the generator produced, in write order.
 */
package fenlevio.frameio;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import fenlevio.AviWriterStatistics;
import fenlevio.Fenlevio;
import fenlevio.domain.Frame;
import fenlevio.tools.jpg.JPEGTools;

public class AsynchronousAVIWriter implements AsynchronousWriter {

    /**
     * Created lazily from the first queued frame, so that frame's width and height set the size of
     * the whole file; after that only the Saver thread uses and closes it.
     */
    private AviGenerator gen;
    private Saver saver;
    private File aviFile;
    private int framesNumber;

    /**
     * Queue shared by the callers and the Saver. Each element is either a BufferedImage from
     * addImage or a byte[] of JPEG data from addJpgImageData. Callers add at the tail and the
     * Saver polls the head, so frames of both kinds keep their call order.
     */
    private ConcurrentLinkedDeque<Object> images = new ConcurrentLinkedDeque<>();

    /**
     * Frames per second
     */
    private int framesPerSec;

    public AsynchronousAVIWriter(String fileName) {
        // Chains to the two-argument constructor with framesNumber -1, which in turn supplies 20
        // frames per second.
        this(fileName, -1);
    }

    public AsynchronousAVIWriter(String aviFilename, int framesNumber, int framesPerSec) {
        this.framesPerSec = framesPerSec;
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.clear();
        }
        this.framesNumber = framesNumber;
        this.aviFile = new File(aviFilename);
        // Any earlier file at this path is removed so the generator starts on an empty file.
        if (aviFile.exists()) {
            aviFile.delete();
        }
        // The Saver starts at once and parks itself whenever the queue is empty.
        saver = new Saver();
        saver.setPriority(Thread.MAX_PRIORITY);
        saver.start();
    }

    public AsynchronousAVIWriter(String aviFilename, int framesNumber) {
        this(aviFilename, framesNumber, 20);
    }

    @Override
    public void addImage(BufferedImage img) {
        // Only the first call builds the generator; if construction throws, gen stays null and the
        // next call tries again with that call's image.
        if (gen == null) {
            try {
                gen = new AviGenerator(aviFile, img.getWidth(), img.getHeight(), framesPerSec, framesNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        images.add(img);
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addFramesAdded(1);
        }
        // Wakes the Saver if it parked on an empty queue, or lets its next park return at once.
        LockSupport.unpark(saver);
    }

    public void addJpgImageData(byte[] imagedata) {
        if (gen == null) {
            try {
                // The first JPEG is decoded only to learn its dimensions; later payloads are
                // queued as raw bytes without decoding.
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(imagedata));
                gen = new AviGenerator(aviFile, img.getWidth(), img.getHeight(), framesPerSec, framesNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        images.add(imagedata);
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addFramesAdded(1);
        }
        LockSupport.unpark(saver);
    }

    @Override
    public List<Frame> finish() {
        // work must be cleared before unpark. Otherwise the woken Saver could see work still true,
        // find the queue empty and park again, leaving join waiting.
        saver.finish();
        LockSupport.unpark(saver);
        try {
            saver.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return saver.frames;
    }

    /**
     * Single consumer thread: it alone compresses, writes and finishes the file, and finish()
     * reads its frames list only after join returns.
     */
    private class Saver extends Thread {
        List<Frame> frames = new LinkedList<>();
        private volatile boolean work = true;

        public void finish() {
            work = false;
        }

        @Override
        public void run() {
            // The loop goes on while work is set or items remain, so frames queued before finish()
            // are still written; park can return with the queue empty, which the inner loop
            // tolerates.
            while (work || images.size() > 0) {
                if (images.size() == 0) {
                    LockSupport.park();
                }
                try {
                    while (images.size() > 0) { // may be multiple images to save
                        // let's compress image
                        Frame f = new Frame();
                        Object image = images.pollFirst();
                        if (image instanceof Image) {
                            long start = System.currentTimeMillis();
                            // Compresses into JPEGTools' shared buffer and returns the byte count.
                            // The buffer is handed to the generator before the next frame is
                            // compressed, because both steps run in order on this thread.
                            int bytesWritten = JPEGTools.compressJpegToBuffer((BufferedImage) image);
                            if (bytesWritten < 0) {
                                System.out.println(bytesWritten);
                            }
                            long end = System.currentTimeMillis();
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addCompressionTime(end - start);
                            }
                            start = System.currentTimeMillis();
                            f = gen.addJpgImageData(JPEGTools.getBuffer(), bytesWritten);
                            frames.add(f);
                            end = System.currentTimeMillis();
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addDiskTime(end - start);
                            }
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addBytesWritten(bytesWritten);

                            }
                        } else {
                            // Anything that is not an Image came from addJpgImageData and is
                            // written as it is.
                            byte[] data = (byte[]) image;
                            int bytesWritten = data.length;
                            f = gen.addJpgImageData(data, bytesWritten);
                            frames.add(f);
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addBytesWritten(bytesWritten);
                            }
                        }
                        if (Fenlevio.DEBUG) {
                            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addImagesWritten(1);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failure clears work, so the outer loop only drains what is still queued
                    // and then exits to close the file.
                    finish();
                }
            }
            try {
                if (gen != null) {
                    // Finalizes the file once, after the queue is empty and work is cleared.
                    gen.finishAVI();
                    gen = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public File getOutputFile() {
        return aviFile;
    }
}
