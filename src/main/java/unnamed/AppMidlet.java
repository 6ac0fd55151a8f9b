/*
 * Abstract MIDlet base that sets up the shared Startup state on its first start and launches the
 * controller a subclass supplies. It also offers thin wrappers over MIDlet services and LCDUI
 * image creation. startApp registers the midlet, the operator code and a DisplayManager with
 * Startup before Startup.initialize and createMainScreen run. The notStarted flag stops that
 * sequence from running again when the platform calls startApp a second time. Each image helper
 * wraps a newly created LCDUI Image in a new AppImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class AppMidlet extends MIDlet {

    /**
     * Cleared only after the controller has started, so if any startup step throws, it stays true
     * and the next startApp call repeats the whole sequence.
     */
    public boolean notStarted = true;

    public void startApp() throws MIDletStateChangeException {
        if (notStarted) {

            // The midlet must be registered first, because the next step reads its property
            // through Startup.getMidlet().
            Startup.setMidlet(this);

            String optionalOperatorCodeProperty = 
                Startup.getMidlet().getProperty("Firethorn-OperatorCode");
            // When the descriptor lacks this property, getAppProperty returns null and that null
            // is stored as the operator code.
            Startup.setOperatorCode(optionalOperatorCodeProperty);

            DisplayManager displayManager = new DisplayManager();
            displayManager.attach(this);
            Startup.setDisplay(displayManager);

            Startup.initialize();

            AppController controller = createMainScreen();
            controller.start();

            notStarted = false;
        }
    }

    public abstract AppController createMainScreen();

    public void pauseApp() {
    }

    public void destroyApp(boolean forced) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    /**
     * Any exception from destroyApp, including MIDletStateChangeException, is discarded, so
     * callers need no handler.
     */
    public final void exitApp() {
        try {
            destroyApp(true);
        } catch (Exception ignore) {
        }
    }

    public final String getProperty(String key) {
        return getAppProperty(key);
    }

    /**
     * platformRequest returns true when the MIDlet must exit before the platform can handle the
     * request.
     */
    public final boolean openUrl(String url) throws Exception {
        return platformRequest(url);
    }

    /**
     * Returns the MIDP permission check result rather than a property: 1 when allowed, 0 when
     * denied, -1 when the user must be asked.
     */
    public final int getIntProperty(String permission)  {
        return checkPermission(permission);
    }
    


    public final void openPlatformRequest(String url) throws Exception {
        platformRequest(url);
    }

    public final PhoneCaller createPhoneCaller(ScreenHolder canvas) {
        return new PhoneCaller(canvas);
    }

    public final ScreenHolder createScreenHolder() {
        return new ScreenHolder();
    }

    public final AppImage loadImage(String name) throws IOException {
        AppImage bm = new AppImage();
        // Names resolve from the JAR root by prefixing a slash, so "help_20x20.png" loads
        // "/help_20x20.png".
        bm.setImage(Image.createImage("/" + name));
        return bm;
    }


    public final AppImage createRgbImage(int[] data, int width, int height, boolean alpha) {
        AppImage bm = new AppImage();
        bm.setImage(Image.createRGBImage(data, width, height, alpha));
        return bm;
    }


    public final AppImage createImageFromBytes(byte[] bytes, int offset, int length) {
        AppImage bm = new AppImage();
        bm.setImage(Image.createImage(bytes, offset, length));
        return bm;
    }


    public final AppImage replaceTransparentPixels(AppImage bmImage, int color) {
        // The buffer holds width*height ARGB values, read with a scan length equal to the width so
        // rows are contiguous.
        int[] data = new int[bmImage.getWidth() * bmImage.getHeight()];
        Image image = bmImage.getImage();
        image.getRGB(data, 0, bmImage.getWidth(), 0, 0, bmImage.getWidth(), bmImage.getHeight());

        // opaque black pixels are replaced with the given color
        int transparentPixel = 0xff000000;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == transparentPixel) {
                data[i] = color;
            }
        }


        // A new image is built with alpha processing on, so the replacement color's alpha byte
        // takes effect; the AppImage passed in still holds its original Image.
        image = Image.createRGBImage(data, bmImage.getWidth(), bmImage.getHeight(), true);
        AppImage bm = new AppImage();
        bm.setImage(image);
        return bm;
    }
}
