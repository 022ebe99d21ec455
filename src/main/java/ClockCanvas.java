/*
 * Draws an animated clock on a canvas. A background thread repaints the canvas about every 15 ms
 * and advances the elapsed-time counter. paint lays out white bands around a gradient image built
 * once in the constructor, reads the current time, and calls drawDigits once each for hours,
 * minutes, seconds and a blank face, each with its own angle offset. drawDigits turns a square and
 * an 8x6 grid of vertices about the y axis by an angle that changes with elapsed time. It draws
 * the square and the digit cells only while the square's normal has a positive z component. The
 * field time is written by the loop thread and read during painting.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows the current time as rotating digit faces.
 */
public final class ClockCanvas extends Canvas implements Runnable {

    private int _w, _h;
    /**
     * run keeps looping only while this field holds its own thread, so stop ends the loop after
     * the current frame and a later start leaves any older loop to exit.
     */
    private volatile Thread t = null;
    /**
     * Milliseconds since run began, refreshed after each frame and used by drawDigits to set the
     * rotation angle.
     */
    private int time = 0;
    private CubeRenderer rc;
    private CubeRenderer rf;
    private Image img;

    public ClockCanvas(Timecube m) {
        t = null;

        _w = getWidth();
        _h = getHeight();

        // cube renderer
        rc = new CubeRenderer(4);

        // Four corners of a square at z -450000 with x and y at plus or minus 451000, just wider
        // than the floor grid.
        rc.srcX[0] = -451 * 1000;
        rc.srcY[0] = -451 * 1000;
        rc.srcZ[0] = -450 * 1000;

        rc.srcX[1] = 451 * 1000;
        rc.srcY[1] = -451 * 1000;
        rc.srcZ[1] = -450 * 1000;

        rc.srcX[2] = 451 * 1000;
        rc.srcY[2] = 451 * 1000;
        rc.srcZ[2] = -450 * 1000;

        rc.srcX[3] = -451 * 1000;
        rc.srcY[3] = 451 * 1000;
        rc.srcZ[3] = -450 * 1000;

        // floor renderer
        rf = new CubeRenderer(6 * 8);

        // Vertices sit 100000 apart, x from -350000 to 350000 and y from -250000 to 250000, so
        // vertex (i, j) has index i + 8*j; drawDigits relies on this layout through j<<3.
        int it = 0;
        for (int j = 0; j < 6; j++) {
            for (int i = 0; i < 8; i++, it++) {
                rf.srcX[it] = -350 * 1000 + i * 100 * 1000;
                rf.srcY[it] = -250 * 1000 + j * 100 * 1000;
                rf.srcZ[it] = -450 * 1000;
            }
        }

        // pre-computed gradient background
        img = Image.createImage(_w, _h / 2);
        Graphics g = img.getGraphics();

        g.setColor(0xffffff);
        g.fillRect(0, 0, _w, _h / 2);

        // Shade falls from 0xff as j grows, e.g. _h=300 gives 127 at j=100. Each shade is drawn at
        // row j and mirrored at half the rate up from the bottom edge.
        for (int j = 0; j < (1 + _h / 3); j++) {
            int c = 0xff - j * 128 / (_h / 3);
            g.setColor(c << 16 | c << 8 | c);
            g.drawLine(0, j, _w, j);
            g.drawLine(0, _h / 2 - j / 2, _w, _h / 2 - j / 2);
        }

    }

    final void start() {
        t = new Thread(this);
        t.start();
    }

    final void stop() {
        t = null;
    }

    // main loop
    public final void run() {
        Thread myCurThread = Thread.currentThread();
        long start = System.currentTimeMillis();
        long last = 0;
        time = 0;
        try {
            while (t == myCurThread) {
                last = System.currentTimeMillis();
                repaint(0, 0, getWidth(), getHeight());
                serviceRepaints();
                long elapsed = (System.currentTimeMillis() - last);
                // If a frame took under 15 ms, the thread waits out the rest, e.g. 6 ms waits 9;
                // wait needs the monitor, hence the synchronized block.
                if (elapsed < 15) {
                    synchronized (this) {
                        wait(15 - elapsed);
                    }
                } else {
                    Thread.yield();
                }

                time = (int) (System.currentTimeMillis() - start);
            }
        } catch (InterruptedException e) {
        }

    }

    private void drawDigits(Graphics g, int shift, int c1, int c2) {

        // The angle drops by one for every 3 ms elapsed, and shift keeps the four faces apart.
        int ry = -time / 3;
        // computes the rotation matrix
        rc.buildRotation(0, ry + shift, 0);
        rc.rotateVertices();
        rc.projectVertices(250, 7000, _w, _w);



        // vectorial product to determine surface angle
        int v1x = rc.viewX[1] - rc.viewX[0];
        int v1y = rc.viewY[1] - rc.viewY[0];
        int v1z = rc.viewZ[1] - rc.viewZ[0];

        int v2x = rc.viewX[2] - rc.viewX[1];
        int v2y = rc.viewY[2] - rc.viewY[1];
        int v2z = rc.viewZ[2] - rc.viewZ[1];

        int nx = v1y * v2z - v1z * v2y;
        int ny = v1z * v2x - v1x * v2z;
        int nz = v1x * v2y - v1y * v2x;

        // normalize N 
        // length = approx. mag(N), by bitwise integer square root
        // normalizes (produces approx. values -255..255
        int lengthSquared = nx * nx + ny * ny + nz * nz;
        int length = 0;
        int bit = 0x8000;

        // This sets each bit from 0x8000 down and keeps it only if the square stays within
        // lengthSquared, giving floor(sqrt(lengthSquared)); e.g. 50 gives 7.
        do {
            length ^= bit;
            if ((length * length) > lengthSquared) {
                length ^= bit;
            }

        } while ((bit >>= 1) != 0);

        // nz is scaled to about -255..255 by the integer length; a zero length leaves it 0, so
        // nothing is drawn.
        int nrmlen = 0;
        if (length > 0) {
            nrmlen = (nz * 255) / length;
        }

        if (nrmlen > 0) {
            // draw the cube
            g.setColor((64 + nrmlen / 3) << 16 | (64 + nrmlen / 3) << 8 | (128 + nrmlen / 2));
            rc.fillQuad(g, _w / 2, _h / 2, 0, 1, 2, 3);

            // draw the floor
            rf.buildRotation(0, ry + shift, 0);
            rf.rotateVertices();
            rf.projectVertices(250, 7000, _w, _w);

            g.setColor((128 + nrmlen / 2) << 16 | (128 + nrmlen / 2) << 8 | (128 + nrmlen / 2));

            // left digit
            int b = 0;
            // Bit b is j*3 + i, so bit 0 is the top-left cell. For 1 (9362), bits 1, 4, 7, 10 and
            // 13 fill the middle column. The cell spans vertices i,j to i+1,j+1.
            for (int j = 0; j < 5; j++) {
                for (int i = 0; i < 3; i++) {
                    if ((c1 & (1 << b)) == (1 << b)) {
                        rf.fillQuad(g, _w / 2, _h / 2, i + (j << 3), i + 1 + (j << 3), i + 1 + ((j + 1) << 3), i + ((j + 1) << 3));
                    }
                    b++;
                }
            }

            // right digit
            b = 0;
            for (int j = 0; j < 5; j++) {
                // Columns 4 to 6 hold the right digit, and column 3 stays empty as a gap.
                for (int i = 4; i < 7; i++) {
                    if ((c2 & (1 << b)) == (1 << b)) {
                        rf.fillQuad(g, _w / 2, _h / 2, i + (j << 3), i + 1 + (j << 3), i + 1 + ((j + 1) << 3), i + ((j + 1) << 3));
                    }
                    b++;
                }
            }
        }

    }
    // digits
    private static int[] digits = {
        31599, // 0 111101101101111
        9362, // 1 010010010010010
        29671, // 2 111001111100111
        31143, // 3 111100110100111
        18925, // 4 100100111101101
        31183, // 5 111100111001111
        31695, // 6 111101111001111
        18727, // 7 100100100100111
        31727, // 8 111101111101111
        31215 // 9 111100111101111
    };

    protected final void paint(Graphics g) {

        // white background
        g.setColor(0xffffff);
        // Only the top and bottom quarters are cleared, because the gradient image covers the
        // middle half.
        g.fillRect(0, 0, _w, 1 + _h / 4);
        g.fillRect(0, 3 * _h / 4 - 1, _w, 1 + _h / 4);
        g.drawImage(img, 0, _h / 4, Graphics.LEFT | Graphics.TOP);

        // grabs actual time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // draw hours
        int h1 = cal.get(Calendar.HOUR_OF_DAY) / 10;
        int h2 = cal.get(Calendar.HOUR_OF_DAY) % 10;

        drawDigits(g, 0, digits[h1], digits[h2]);

        // draw minutes
        int m1 = cal.get(Calendar.MINUTE) / 10;
        int m2 = cal.get(Calendar.MINUTE) % 10;

        drawDigits(g, 0x100, digits[m1], digits[m2]);

        // drawseconds
        int s1 = cal.get(Calendar.SECOND) / 10;
        int s2 = cal.get(Calendar.SECOND) % 10;

        drawDigits(g, 0x200, digits[s1], digits[s2]);

        // two point separators
        drawDigits(g, 0x300, 0, 0);


    }
}
