/*
 * Starts the Timecube MIDlet in headless MicroEmulator before each test and destroys it
 * afterwards, driving it through MIDletAccess pause, start and destroy calls. Animation is judged
 * by sampling the emulated display image for changes. The time test pauses the clock and sets the
 * canvas's private time field by reflection. It then paints frames offscreen and reads each
 * digit's 3 × 5 cells into a bit mask, compared with the canvas's own digit table.
 */
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.*;

/**
 * Starts Timecube the way MicroEmulator does and checks each of its jobs.
 */
public class TimecubeTest {

    private Timecube midlet;
    private MIDletAccess phone;

    @Before
    public void launch() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Timecube"});
        midlet = (Timecube) MIDletBridge.getCurrentMIDlet();
        phone = MIDletBridge.getMIDletAccess(midlet);
        // Waits up to 100 × 50 ms = 5 s for the MIDlet to make a screen current, so no test runs
        // before the canvas appears.
        show(null);
    }

    @After
    public void exit() throws Exception {
        // pausesResumesAndExits has already destroyed the MIDlet, so it receives this call a
        // second time.
        phone.destroyApp(true);
    }

    @Test
    public void startsClock() throws Exception {
        assertTrue(current() instanceof ClockCanvas);
        assertTrue("frames are painted one after another", painting());
    }

    @Test
    public void showsCurrentTime() throws Exception {
        ClockCanvas canvas = (ClockCanvas) current();
        // Paused first, as in pausesResumesAndExits, so the frames checked are the ones this test
        // paints with its own time value.
        phone.pauseApp();
        Thread.sleep(100);
        int w = canvas.getWidth(), h = canvas.getHeight();
        Field time = ClockCanvas.class.getDeclaredField("time");
        Field digits = ClockCanvas.class.getDeclaredField("digits");
        time.setAccessible(true);
        digits.setAccessible(true);
        // The digits table is static, hence get(null), and is indexed by a decimal digit to give
        // the cell mask litCells should read.
        int[] masks = (int[]) digits.get(null);
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        // every 768 ms of animation turns the next face, 0x100 further on, to the viewer
        for (int face = 0; face < 4; face++) {
            time.setInt(canvas, face * 768);
            Image frame;
            Calendar before, after;
            // Repaints until the second read before and after painting agrees, so the digits drawn
            // cannot straddle a second boundary.
            do {
                before = Calendar.getInstance();
                frame = Image.createImage(w, h);
                canvas.paint(frame.getGraphics());
                after = Calendar.getInstance();
            } while (before.get(Calendar.SECOND) != after.get(Calendar.SECOND));
            // Faces 0, 1 and 2 show hour, minute and second, and face 3 must have no lit cells.
            // For example, minute 37 expects masks[3] in columns 0–2 and masks[7] in columns 4–6.
            int value = face < 3 ? before.get(fields[face]) : -1;
            assertEquals("tens on face " + face, value < 0 ? 0 : masks[value / 10], litCells(frame, 0));
            assertEquals("units on face " + face, value < 0 ? 0 : masks[value % 10], litCells(frame, 4));
            // These two pixels must be pure white and mid grey 0x7f7f7f on every face.
            assertEquals(0xffffff, pixel(frame, 0, 0));
            assertEquals(0x7f7f7f, pixel(frame, 0, h / 4 + h / 3));
        }
    }

    @Test
    public void pausesResumesAndExits() throws Exception {
        Displayable canvas = current();
        phone.pauseApp();
        assertFalse("paused", painting());
        phone.startApp();
        // Resuming must keep the very same canvas object current.
        assertSame(canvas, current());
        assertTrue("resumed", painting());
        phone.destroyApp(true);
        assertFalse("destroyed", painting());
    }

    @Test
    public void resumeOnOtherScreenLeavesClockStopped() throws Exception {
        Displayable canvas = current();
        Form other = new Form("other");
        phone.pauseApp();
        // The other screen is shown while paused, so startApp must leave it current and must not
        // restart the clock once the canvas is shown again.
        show(other);
        phone.startApp();
        Thread.sleep(100);
        assertSame(other, current());
        show(canvas);
        assertFalse(painting());
    }

    /** Shows the screen, or with null waits for the one the MIDlet sets; the display switches a moment later. */
    private void show(Displayable screen) throws InterruptedException {
        if (screen != null) {
            Display.getDisplay(midlet).setCurrent(screen);
        }
        // Null waits for any current screen; otherwise it waits for that exact one. The loop gives
        // up silently after 5 s.
        for (int i = 0; i < 100 && (screen == null ? current() == null : current() != screen); i++) {
            Thread.sleep(50);
        }
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Whether the phone's screen changes within a second, once a frame under way has had time to end. */
    private static boolean painting() throws InterruptedException {
        // The 200 ms lets a frame already under way finish, so it is not mistaken for animation.
        Thread.sleep(200);
        int[] first = screen();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            // Up to 10 samples 100 ms apart are taken, and the first differing pixel array counts
            // as painting.
            if (!Arrays.equals(first, screen())) {
                return true;
            }
        }
        return false;
    }

    private static int[] screen() {
        Image display = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[display.getWidth() * display.getHeight()];
        display.getRGB(rgb, 0, display.getWidth(), 0, 0, display.getWidth(), display.getHeight());
        return rgb;
    }

    /**
     * Reads one digit off the face turned straight to the viewer: bit j * 3 + i is set where the cell
     * in column firstColumn + i and row j is light.
     */
    private static int litCells(Image frame, int firstColumn) {
        int w = frame.getWidth(), h = frame.getHeight();
        int mask = 0;
        for (int j = 0; j < 5; j++) {
            for (int i = 0; i < 3; i++) {
                // cell centres lie 100000 apart on the face's plane, 1717 nearer than the centre (7000)
                int x = w / 2 + (firstColumn + i - 3) * 100000 * w / 5283 / 256;
                int y = h / 2 + (j - 2) * 100000 * w / 5283 / 256;
                // A cell counts as lit when its red channel exceeds 0xc0.
                if ((pixel(frame, x, y) >> 16) > 0xc0) {
                    mask |= 1 << (j * 3 + i);
                }
            }
        }
        return mask;
    }

    private static int pixel(Image frame, int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so comparisons use 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }
}
