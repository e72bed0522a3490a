/*
 * Plays back JPEG frames stored in an AVI file, or a single .jpg, to registered ImageListeners.
 * Frame locations come either from given Frame records or from scanning the file's chunk headers.
 * play() starts one AviPlayer thread that loops over the inclusive range rangeStart..rangeStop: it
 * reads each frame's bytes at its offset, decodes them, notifies listeners and sleeps to hold
 * framesPerSec. Pause, stop and dispose set volatile flags on that thread. seek decodes on the
 * caller's thread through AviFrame's cache, so listeners can be called from both threads.
 */
package fenlevio.frameio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.domain.Frame;
import fenlevio.tools.jpg.JPEGTools;

public class AviReader {
    private Logger log = LogManager.getLogger();
    private AviPlayer player;
    private File aviFile;
    private List<AviFrame> aviFrames;
    private ArrayList<ImageListener> listeners = new ArrayList<>();
    /**
     * Inclusive frame indexes; rangeStop starts at the last index, so it is -1 for an empty frame
     * list.
     */
    private int rangeStart;
    private int rangeStop;
    private int framesPerSec = 20;
    private String name;

    /**
     * With Frame records every AviFrame shares one cache map; without them the file itself is
     * scanned.
     */
    public AviReader(File aviFile, List<Frame> frames, String name) throws IOException {
        this.aviFile = aviFile;
        this.name = name;
        if (frames != null && !frames.isEmpty()) {
            LinkedHashMap<Integer, BufferedImage> map = new LinkedHashMap<>();
            this.aviFrames = new ArrayList<>(frames.size());
            for (Frame f : frames) {
                AviFrame aviFrame = new AviFrame(map, aviFile, f.getPosition(), f.getLength(), f.getIndex());
                aviFrames.add(aviFrame);
            }
        } else {
            log.warn("No frames for file: " + aviFile.getAbsolutePath());
            aviFrames = readFrames();
        }
        rangeStart = 0;
        rangeStop = aviFrames.size() - 1;
    }

    public List<AviFrame> getFrames() {
        return aviFrames;
    }

    /**
     * Returns an empty modifiable list when the file is null or missing, otherwise an unmodifiable
     * list.
     */
    private List<AviFrame> readFrames() throws IOException {
        LinkedList<AviFrame> frames = new LinkedList<>();
        if (aviFile == null) {
            log.warn("Avi file is null");
            return frames;
        }
        if (!aviFile.exists()) {
            log.warn("Avi doesn't exist");
            return frames;
        }
        FileInputStream fis = new FileInputStream(aviFile);
        try {
            // A .jpg file becomes one frame covering the whole file from offset 0.
            if (aviFile.getName().endsWith(".jpg")) {// read the image
                LinkedHashMap<Integer, BufferedImage> map = new LinkedHashMap<>();// buffer image
                int index = 0;
                int length = (int) aviFile.length();
                long position = fis.getChannel().position();
                frames.add(new AviFrame(map, aviFile, position, length, index));
                return Collections.unmodifiableList(frames);
            }
            LinkedHashMap<Integer, BufferedImage> map = new LinkedHashMap<>();// buffer image
            fis.skip(0x800); // skip the avi header
            byte[] data = new byte[4];
            int index = 0;
            // Each chunk is a 4-byte tag, a 4-byte length, then the JPEG data. Scanning stops at
            // the end of input or at the first chunk whose tag does not match.
            while (fis.available() > 0) {
                data[0] = (byte) fis.read();
                data[1] = (byte) fis.read();
                data[2] = (byte) fis.read();
                data[3] = (byte) fis.read();
                if (data[0] != 0x30 || data[1] != 0x30 || data[2] != 0x64 || data[3] != 0x62) {
                    break;
                }
                fis.read(data);
                // The length is stored least significant byte first: bytes 10 27 00 00 read as
                // 0x10270000 and swap to 0x2710, which is 10000 bytes.
                int length = swapInt(bytesInt(data));
                long position = fis.getChannel().position(); // remember where the data starts
                frames.add(new AviFrame(map, aviFile, position, length, index));
                // Jumps past the data to the next chunk header; index counts frames from zero in
                // file order.
                fis.skip(length);
                index++;
            }

            return Collections.unmodifiableList(frames);
        } catch (IOException e) {
            throw e;
        } finally {
            fis.close();
        }
    }

    public void play() {
        if (player == null) {
            player = new AviPlayer();
            // play is set before the thread starts, so its first pass decodes a one-frame range.
            player.aviPlay();
            player.start();
        }
        player.aviPlay();
    }

    public void pause() {
        if (player != null) {
            player.aviPause();
        }
    }

    public void stop() {
        if (player != null) {
            player.aviStop();
        }
    }

    public void seek(int frame) {
        if (player != null) {
            player.aviSeek(frame);
        }
    }

    public long size() {
        return aviFrames.size();
    }

    /**
     * Big-endian: 0x01020304 gives bytes 01 02 03 04; the unsigned shift leaves only the top byte
     * for b[0], so that byte needs no mask.
     */
    public static byte[] intBytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i >>> 24);
        b[1] = (byte) ((i >>> 16) & 0xff);
        b[2] = (byte) ((i >>> 8) & 0xff);
        b[3] = (byte) (i & 0xff);
        return b;
    }

    /**
     * Inverse of intBytes; masking each byte with 0xff stops sign extension of byte values above
     * 0x7f.
     */
    public static int bytesInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
                | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /**
     * Reverses byte order, so 0x10270000 becomes 0x00002710.
     */
    public static int swapInt(int v) {
        return (v >>> 24) | (v << 24) | ((v << 8) & 0xff0000) | ((v >> 8) & 0xff00);
    }

    /**
     * Playback thread; one per reader, created by play() and ended by dispose().
     */
    private class AviPlayer extends Thread {
        private volatile boolean play; // play if true otherwise stop

        public AviPlayer() {
            setName("AVIReader:" + name + ": " + aviFile.getName());
        }

        private volatile boolean dispose = false;
        private FileInputStream fis = null;
        private volatile int frameNum;

        public void run() {
            // Blank placeholder sent while no valid range is set.
            BufferedImage pleaseSelectRange = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = (Graphics2D) pleaseSelectRange.getGraphics();
            g2d.setFont(new Font("Arial", Font.BOLD, 40));
            g2d.setColor(Color.DARK_GRAY);
            g2d.fillRect(0, 0, pleaseSelectRange.getWidth(), pleaseSelectRange.getHeight());
            g2d.setColor(Color.CYAN.darker());
            frameNum = rangeStart;
            try {
                if (!aviFile.exists()) {
                    notifyFrame(null, -1);
                    return;
                }

                fis = new FileInputStream(aviFile);
                BufferedImage lastFrame = null;

                while (!dispose) {
                    long start = System.currentTimeMillis();
                    if (frameNum < rangeStart) {
                        frameNum = rangeStart;
                    }
                    // Frames advance only while playing and not holding a one-frame range.
                    if (play && !isStillImage) {
                        // An empty frame list leaves rangeStop at -1, so the placeholder is sent
                        // instead of a frame.
                        if (rangeStart >= 0 && rangeStop >= 0) {
                            // Past the end of the range playback wraps: with range 5..7 the frames
                            // sent are 5, 6, 7, 5 and so on.
                            if (frameNum > rangeStop) {
                                frameNum = rangeStart;
                            }
                            AviFrame currentFrame = aviFrames.get(frameNum);
                            // Positions the player's own stream rather than calling
                            // AviFrame.readImage, so frames read here do not enter the shared
                            // cache.
                            fis.getChannel().position(currentFrame.getPosition());
                            int jpgLength = currentFrame.getLength();
                            byte[] jpgData = new byte[jpgLength];

                            int readed = 0;
                            for (int off = 0; (readed = fis.read(jpgData, off, jpgLength - off)) > 0; off += readed) {
                            }

                            lastFrame = JPEGTools.decompressJpeg(jpgData);

                            notifyFrame(lastFrame, frameNum);
                            frameNum++;
                        } else {
                            notifyFrame(pleaseSelectRange, -1);
                        }
                    }
                    // A one-frame range is decoded once on the first pass. Later passes resend
                    // lastFrame, as the range's frame, without reading the file.
                    if (rangeStart == rangeStop && rangeStart >= 0) {
                        if (isStillImage) {
                            notifyFrame(lastFrame, rangeStart);
                        }
                        isStillImage = true;
                    } else {
                        isStillImage = false;
                    }
                    long end = System.currentTimeMillis();
                    try {
                        // Sleeps for what is left of one frame period. At 20 fps the period is
                        // 1000/20 = 50 ms, so a pass that took 30 ms sleeps 20 ms and a pass over
                        // 50 ms does not sleep. framesPerSec must be positive: zero throws
                        // ArithmeticException, which the outer catch takes, ending the thread.
                        long waitTime = (1000 / framesPerSec - (end - start));
                        if (waitTime > 0) {
                            sleep(waitTime);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once the loop sees dispose, telling listeners that playback is over.
                notifyFrame(null, -1);
            } catch (Throwable e) {
                // Closing the stream in dispose() can make a pending read fail; that failure is
                // not printed.
                if (!dispose) {
                    e.printStackTrace();
                }
            }
        }

        public void aviPlay() {
            this.play = true;
        }

        public void aviStop() {
            // The next pass raises frameNum to rangeStart if the range starts later than 0.
            frameNum = 0;
            this.play = false;
        }

        public void aviPause() {
            this.play = false;
        }

        /**
         * Runs on the caller's thread: it sets the position the player resumes from and sends the
         * decoded frame at once; frameNum must be a valid index into aviFrames.
         */
        public void aviSeek(int frameNum) {
            this.frameNum = frameNum;
            notifyFrame(aviFrames.get(frameNum).readImage(), frameNum);
        }

        public void dispose() {
            this.play = false;
            this.dispose = true;
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public int currentFrameNum() {
            return frameNum;
        }
    }

    /**
     * Each listener call is caught on its own, so one that throws does not stop the rest; every
     * call also gets the total frame count.
     */
    private void notifyFrame(BufferedImage image, int frameNum) {
        for (ImageListener listener : listeners) {
            try {
                listener.processFrame(image, frameNum, aviFrames.size());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void addAviListener(ImageListener listener) {
        listeners.add(listener);
    }

    public void dispose() {
        if (player != null) {
            player.dispose();
        }
        // Listeners get a null frame with index -1 even if no player was ever started.
        notifyFrame(null, -1);
    }

    public File getAviFile() {
        return aviFile;
    }

    /**
     * Requires play() to have been called, since player is created there.
     */
    public int currentFrameNum() {
        return player.currentFrameNum();
    }

    /**
     * Set by the player thread while a one-frame range is held; playRange resets it so a newly
     * chosen frame is decoded.
     */
    boolean isStillImage = false;

    /**
     * Sets the avi animation to play specified range of frames
     * 
     * @param rangeStart
     * @param rangeStop
     */
    public void playRange(int rangeStart, int rangeStop) {
        isStillImage = false;
        this.rangeStart = rangeStart;
        this.rangeStop = rangeStop;
        // Only the upper bound is clamped, to the last index; rangeStart is used as given.
        if (rangeStop >= getFrames().size()) {
            this.rangeStop = getFrames().size() - 1;
        }
        play();
    }

    /**
     * Keeps rangeStart and the player's current position, and extends the range to the last frame.
     */
    public void playFullFromCurrentPos() {
        this.rangeStop = aviFrames.size() - 1;
        play();
    }

    /**
     * Prints the offset and length of each frame found by scanning, since frames is null.
     */
    public static void main(String[] args) throws IOException {
        AviReader rdr = new AviReader(new File("C:\\Fenlevio\\00000000000\\surowkaMon_Oct_06_15-36-53__2014.avi"), null, null);
        List<AviFrame> frames = rdr.getFrames();
        for (AviFrame frame : frames) {
            System.out.println(frame);
        }
    }

    public int getFramesPerSec() {
        return framesPerSec;
    }

    public void setFramesPerSec(int framesPerSec) {
        this.framesPerSec = framesPerSec;
    }
}
