/*
 * Starts the clock canvas and shows it on launch, and stops it whenever the application is paused
 * or destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Timecube extends MIDlet
{
    private ClockCanvas theCanvas = null;

    public Timecube()
    {
        theCanvas = new ClockCanvas(this);
    }

    public void startApp()
    {
        Displayable dc;
        // A non-null current screen means the MIDlet is resuming. That screen is shown again, and
        // the canvas is restarted only if it was the one on display.
        dc = Display.getDisplay(this).getCurrent();
        //We're being run for the first time
        if(dc == null)
        {
            theCanvas.start();
            Display.getDisplay(this).setCurrent(theCanvas);
        }
        else//We're returning from having passivated
        {
            Display.getDisplay(this).setCurrent(dc);
            if(dc == theCanvas)
            {
                theCanvas.start();
            }
        }
    }

    public void pauseApp()
    {
        if(theCanvas != null) theCanvas.stop();
    }

    public void destroyApp(boolean unconditional)
    {
        if(theCanvas != null) theCanvas.stop();
    }
}
