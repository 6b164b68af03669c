/*
 * Holds the application's MIDlet and main canvas as static state and routes screen changes through
 * them. init must run first: it stores the MIDlet, initialises key codes, builds the canvas,
 * records whether the canvas lacks double buffering, and starts the scheduler. Every other canvas
 * method dereferences that canvas. setScreen switches the current AppScreen in a fixed order (hide
 * the old screen, prepare, set the frame rate, reset input, show, install), and then calls
 * markDirty.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class AppManager {
    private static MIDlet midlet;
    private static MainCanvas canvas;
    private static boolean ready = false;
    private static boolean bufferless;

    public static void init(MIDlet midlet) {
        AppManager.midlet = midlet; KeyCodes.init(midlet);
        // The canvas is created once, here; bufferless is true when the platform does not
        // double-buffer it.
        bufferless = !(canvas = new MainCanvas(midlet, 0, 0, null)).isDoubleBuffered();
        Scheduler.start();
    }
    public static int getWidth(){return canvas.getWidth();}
    public static int getHeight(){return canvas.getHeight();}

    /**
     * Returns true unconditionally, since the platform call reports nothing back.
     */
    public static boolean flashLights(int milliseconds) {
        DeviceControl.flashLights(milliseconds);
        return true;
    }
    public static Display getDisplay() {return Display.getDisplay(midlet);}

    public static void setScreen(AppScreen widget) {
        // Setting the screen that is already current does nothing, so its hide and show hooks do
        // not run again.
        if(MainCanvas.getScreen(canvas) == widget) return;
        AppScreen old;
        if((old = MainCanvas.getScreen(canvas)) != null) old.onHide();
        if(widget != null) widget.onPrepare();
        if(widget != null) Scheduler.setFrameRate(widget.getFrameRate());
        // Input state is reset after the old screen hides and before the new one shows.
        MainCanvas.resetInput(canvas);
        if(widget != null) widget.onShow();
        // markDirty ignores any screen that is not current, so the canvas must hold the new screen
        // before that call.
        MainCanvas.setScreen(canvas, widget);
        if(widget != null) AppManager.markDirty(widget);
    }
    public static AppScreen getScreen() {
        return MainCanvas.getScreen(canvas);
    }

    public static Displayable getCanvas() {
        return canvas;
    }

    public static void markDirty(AppScreen widget) {
        if(widget != MainCanvas.getScreen(canvas)) return;
        if(widget != null) {
            widget.dirty = true;
            // The repaint state is only raised to 2, never lowered; a higher pending value is
            // kept.
            if(MainCanvas.getRepaintState(canvas) < 2) MainCanvas.setRepaintState(canvas, 2);
        }
    }

    public static boolean isScreen(AppScreen widget) {
        return MainCanvas.getScreen(canvas) == widget;
    }
    public static void repaint() {MainCanvas.requestRepaint(canvas);}

    static boolean isBufferless() {return bufferless;}
    static int getOffsetX() {return 0;}
    static int getOffsetY() {return 0;}
    static boolean isSuspended() {return false;}
}
