package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The one lcdui Canvas: full screen, current from the start. It paints the current AppScreen
 * and hands it the keys. Repaint states: 0 idle, 1 an animation frame is pending, 2 a full
 * repaint was asked for. Frames, keys and painting take turns on one lock.
 */
final class MainCanvas extends Canvas {
    static final Object lock = new Object();
    private static MainCanvas current;
    private AppScreen screen;
    private int repaintState;
    private int heldKey;
    private javax.microedition.lcdui.Image buffer;

    /**
     * a, b and the tag are always 0, 0 and null and have no reader.
     */
    MainCanvas(MIDlet midlet, int a, int b, Object tag) {
        setFullScreenMode(true);
        current = this;
        Display.getDisplay(midlet).setCurrent(this);
    }

    static AppScreen getScreen(MainCanvas canvas) {
        return canvas.screen;
    }

    static void setScreen(MainCanvas canvas, AppScreen screen) {
        canvas.screen = screen;
    }

    static int getRepaintState(MainCanvas canvas) {
        return canvas.repaintState;
    }

    static void setRepaintState(MainCanvas canvas, int state) {
        canvas.repaintState = state;
    }

    /**
     * Forgets the held key, so the next screen gets no repeat or release of a key pressed before.
     */
    static void resetInput(MainCanvas canvas) {
        canvas.heldKey = 0;
    }

    static void requestRepaint(MainCanvas canvas) {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Called by the Scheduler after the due events: ticks the screen and repaints if it changed.
     */
    static void frame() {
        MainCanvas canvas = current;
        AppScreen screen = canvas == null ? null : canvas.screen;
        if (screen == null) {
            return;
        }
        if (screen.tick() && canvas.repaintState < 1) {
            canvas.repaintState = 1;
        }
        if (screen.dirty && canvas.repaintState < 2) {
            canvas.repaintState = 2;
        }
        if (canvas.repaintState > 0) {
            canvas.repaint();
        }
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        synchronized (lock) {
            AppScreen s = screen;
            if (s == null) {
                return;
            }
            if (AppManager.isBufferless()) {
                if (buffer == null) {
                    buffer = javax.microedition.lcdui.Image.createImage(getWidth(), getHeight());
                }
                s.paint(new Graphics(buffer.getGraphics()));
                g.drawImage(buffer, 0, 0, 20);
            } else {
                s.paint(new Graphics(g));
            }
            repaintState = 0;
            s.dirty = false;
        }
    }

    protected void keyPressed(int keyCode) {
        // Each key keeps the lights on for the backlight time the settings give.
        AppManager.flashLights(Settings.backlightTime * 1000);
        synchronized (lock) {
            heldKey = keyCode;
            if (screen != null) {
                screen.dispatchKey(0, keyCode);
            }
        }
    }

    protected void keyRepeated(int keyCode) {
        synchronized (lock) {
            if (screen != null && heldKey == keyCode) {
                screen.dispatchKey(1, keyCode);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (lock) {
            if (screen != null && heldKey == keyCode) {
                heldKey = 0;
                screen.dispatchKey(2, keyCode);
            }
        }
    }

    protected void showNotify() {
        if (screen != null) {
            AppManager.markDirty(screen);
        }
    }
}
