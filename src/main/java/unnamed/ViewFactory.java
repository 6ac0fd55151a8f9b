/*
 * Builds a Screen from a Request according to the request's type. Only one type has a builder,
 * which fills a list screen with one image-and-labels item per row.
 */
package unnamed;

import java.util.Vector;

public final class ViewFactory {

    private static Screen buildPendingList(Request request) {
        // The rows come from the request's first vector.
        Vector rows = request.getVector(0);
        Screen screen = ScreenDispatcher.createItem(Messages.get(159), request.primaryImage);
        screen.setSoftKeyCommand(request.handler);
        screen.setMenuCommands(request.handlers);
        screen.setListener(new AlignLayout());
        for(int i = 0; i < rows.size(); i++) {
            // Each entry is [AppImage, String, String, Command]; any other shape fails the
            // casts.
            Object[] row = (Object[])rows.elementAt(i);
            FormItem item;
            (item = ScreenDispatcher.createImageAndLabels((AppImage)row[0], (String)row[1], (String)row[2])).normalEnabled = false;
            // The fourth element of each row becomes the item's default command.
            item.setDefaultItem((Command)row[3], true);
            screen.addComponent(item);
        }

        screen.softKeyMenu.setLayoutMode(1);
        return screen;
    }

    public final Screen createComponent(Request request) {
        switch(request.type) {
            case 7114:
                return buildPendingList(request);
            default:
                // An unrecognized request type yields null, so callers must check the result.
                return null;
        }
    }
}
