package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A broker that is responsible for retrieving AMS assets.
 *  
 */
public final class DisplayManager {    
    /**
     * Cached AMS screen.
     */
    private Display display;
        
    /**
     * Tells AMS that specified screen should be rendered next.
     * @param screen The screen to render
     */
    public final void setScreen(final ScreenHolder screen) {
    	// The screen's displayable must be a Canvas, or this throws ClassCastException.
    	display.setCurrent((Canvas)screen.getDisplayable());
    }
     
    /**
     * Attaches AMS context to the asset broker.
     * @param ctx AMS context
     */
    public final void attach(final Object ctx) {
        // Must be called before setScreen or runLater, which use the cached display. ctx must be a
        // MIDlet.
        display = Display.getDisplay((MIDlet)ctx);
    }
    
    /**
     * Schedules specified runnable to be executed later.
     */
    public final void runLater(final Runnable task) {
        // The task runs later on the UI thread, not on the caller's thread.
        display.callSerially(task);
    }
}
