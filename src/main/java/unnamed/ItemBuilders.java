/*
 * Builds screens for six request types and returns null for any other type, which lets
 * ScreenDispatcher.buildItem move on to its next factory. The six are a bare full-screen image, a
 * three-option menu, an exit confirmation, a provider tile list, a single-provider view and a
 * category list. Each builder reads its inputs from the Request (arguments, title, handler
 * commands, extras) and assembles Screen components, using request.factory as the performer for
 * the commands it creates. Images come from JAR resources through AppState.getApp(). When an image
 * fails to load, the builder drops that image or tile and still returns the screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ItemBuilders {

    private static Screen buildSplash(Request request) {
        // Item 0 may be null, and then the screen holds only the layout and the soft key command.
        AppImage header = request.getItem(0);

        Screen screen = new Screen();
        screen.showCommandBar = false;
        screen.showStatus = false;

        VerticalLayout vl = new VerticalLayout();
        vl.mode = 11;
        screen.addComponent(vl);
        screen.pane.backgroundColor = -1;
        screen.pane.setUniformPadding(0);

        // Both paddings are zero, so the image item is sized exactly to the header image.
        int leftRightPadding = 0;
        int topBottomPadding = 0;

        if (header != null) {
            ImageAnchor img = new ImageAnchor(header);
            img.setUniformPadding(0);
            screen.addComponent(img);
            img.setHeight(header.getHeight() + topBottomPadding);
            img.setWidth(header.getWidth() + leftRightPadding);
            // heightHint is set from the image height, and getPreferredHeight then returns that value
            // unchanged.
            img.heightHint = header.getHeight() + leftRightPadding;
        }

        // This soft key uses id 1001, while the three-option menu's exit soft key and the exit
        // confirmation's confirm command use 1045.
        screen.setSoftKeyCommand(new Command(1001, request.factory,
                               Labels.EXIT, 2, false) );
        return screen;
    }

    private static Screen buildWelcome(Request request) {
        Restorable performer = request.factory;
        Command questions = new Command(1118,
                performer, Messages.get(252),
                2, false);
        Command browse = new Command(1119,
                performer, Messages.get(245),
                1, false);
        Command activate = new Command(1058,
                performer, Messages.get(202),
                1, false);

        AppImage helpIcon = null;
        AppImage browseIcon = null;
        AppImage activateIcon = null;
        // In demo mode no icons are loaded, and each group gets a null image, which
        // ImageAnchor.onDraw skips without drawing.
        if (!AppState.isDemo()) {
            try { helpIcon = AppState.getApp().loadImage("help_20x20.png"); }
            catch (IOException e) { helpIcon = null; }
            try { browseIcon = AppState.getApp().loadImage("browse_20x20.png"); }
            catch (IOException e) {}
            try { activateIcon = AppState.getApp().loadImage("lock_20x20.png"); }
            catch (IOException e) {}
        }

        // Each group pairs one command with its icon, a title and a one-line description, and the
        // same message id serves as both the command label and the group title.
        PropagatingContainer helpContainer = ScreenDispatcher.createHeaderGroup(questions,
                helpIcon,
                Messages.get(252),
                Messages.get(253));
        helpContainer.normalEnabled = false;

        PropagatingContainer browseContainer = ScreenDispatcher.createHeaderGroup(browse,
                browseIcon,
                Messages.get(245),
                Messages.get(246));
        browseContainer.normalEnabled = false;

        PropagatingContainer activateContainer = ScreenDispatcher.createHeaderGroup(activate,
                activateIcon,
                Messages.get(202),
                Messages.get(247));
        activateContainer.normalEnabled = false;

        Screen screen = ScreenDispatcher.createItem(Messages.get(120), null);
        screen.addComponent(new AlignLayout());
        screen.addComponent(new SpacerItem());
        screen.addComponent(helpContainer);
        screen.addComponent(new SpacerItem(1));
        screen.addComponent(browseContainer);
        screen.addComponent(new SpacerItem(1));
        screen.addComponent(activateContainer);
        screen.setSoftKeyCommand(new Command(1045, request.factory,
                Labels.EXIT, 2, false));

        return screen;
    }

    private static Screen buildExitConfirm(Request request) {
         // Cancel (id 1094) is passed to createCommandItem as its ok argument and so becomes the
         // soft key command, while the confirm-exit command (id 1045) goes into the menu.
         Command cancel = new Command(1094,
                 request.factory,
                 Labels.CANCEL,
                 3,
                 false);
         Command exit = new Command(1045,
                 request.factory,
                 Labels.CONFIRM_EXIT,
                 false);
         // Labels.EXIT is passed as the title and the string-table text as the body.
         Screen screen = ScreenDispatcher.createCommandItem(Labels.EXIT, Messages.get(118), cancel);
         screen.setMenuCommand(exit);
         screen.fireRunsFirstCommand = true;
        return screen;
    }

    private static Screen buildFeaturedProviders(Request request) {
        // Arg 0 must be a ContentProviderDetail array: another type throws ClassCastException
        // here, and null throws NullPointerException when the loop reads its length.
        ContentProviderDetail[] providers = (ContentProviderDetail[]) request.getArg(0);
        Restorable performer = request.factory;

        Screen screen = ScreenDispatcher.createItem(Messages.get(256), null);
        TextItem prompt = new TextItem(Messages.get(257));
        screen.addComponent(new AlignLayout());
        screen.addComponent(prompt);

        Command viewAll = new Command(1111,
                performer,
                Messages.get(258),
                1, true);

        // The view-all tile comes first; if viewall.png cannot be loaded, the screen shows only
        // the provider tiles after the prompt.
        try {
            AppImage viewAllImage = AppState.getApp().loadImage("viewall.png");
            ImageAnchor viewAllItem = new ImageAnchor(viewAllImage);
            // Border, black focus frame, centering and the default command are set the same way as
            // on each provider tile below.
            viewAllItem.hasChildren = true;
            viewAllItem.setDefaultItem(viewAll, true);
            viewAllItem.drawBorder = true;
            viewAllItem.focusFrameColor = 0xff000000;
            viewAllItem.horizontalAlign = 2;

            screen.addComponent(viewAllItem);
        } catch (IOException e) {
        }
        
        // Each provider's name is used as an image resource name; a provider whose image fails to
        // load is skipped without a tile.
        for (int i = 0; i < providers.length; i++) {
            // Each command carries its own providers[i] entry as an argument, while all of them
            // share id 1113 and the same label.
            Command providerCmd = new Command(1113,
                                       performer,
                                       Messages.get(102),
                                       providers[i],
                                       2, true);
            String image = providers[i].name;
            AppImage providerImage = null;
            try {
                providerImage = AppState.getApp().loadImage(image);
                ImageAnchor providerItem = new ImageAnchor(providerImage);
                // When no heightHint is set, this adds 3 to the tile's derived preferred height.
                providerItem.paddingTop = 3;
                providerItem.hasChildren = true;
                providerItem.setDefaultItem(providerCmd, true);
                providerItem.drawBorder = true;
                providerItem.focusFrameColor = 0xff000000;
                providerItem.horizontalAlign = 2;
                screen.addComponent(providerItem);
            } catch (IOException e) {
            }
        }

        screen.addComponent(new SpacerItem());

        screen.softKeyMenu.setLayoutMode(1);
        return screen;
    }

    private static Screen buildProviderDetail(Request request) {

        // Arg 0 holds encoded image bytes; a null array throws at imageBytes.length inside the
        // try, and the catch swallows it the same way it swallows undecodable data, so only the
        // text is shown.
        byte[] imageBytes = (byte[]) request.getArg(0);

        Screen screen = ScreenDispatcher.createItem(request.title, null);
        screen.setSoftKeyCommand(request.handler);
        screen.setMenuCommands(request.handlers);

        screen.addComponent(new AlignLayout());

        try {
            AppImage logo = AppState.getApp().createImageFromBytes(imageBytes, 0, imageBytes.length);
            ImageAnchor imageItem = new ImageAnchor(logo);
            // horizontalAlign 1 left-aligns the image.
            imageItem.horizontalAlign = 1;
            screen.addComponent(imageItem);
        } catch (Exception e) {
        }
        screen.addComponent(new TextItem(request.text));

        return screen;
    }

    private static Screen buildProviderCategories(Request request) {
        String title = Messages.get(238);
        // Each element becomes one row of the scrolling list, in vector order; a null vector
        // throws on size().
        Vector options = request.extras;

        Screen screen = ScreenDispatcher.createItem(title, null);
        screen.setSoftKeyCommand(request.handler);

        // Scrolling is turned off on the pane and on in the list panel, so only the list scrolls,
        // while the header panel is placed as the dock's header item.
        DockLayout layout = new DockLayout(true);
        screen.pane.layoutListener = layout;
        screen.pane.scrollable = false;

        ScrollPanel header = new ScrollPanel();
        header.backgroundColor = AppState.BORDER_COLOR;
        header.normalEnabled = true;
        AlignLayout topicAlign = new AlignLayout();
        header.layoutListener = topicAlign;

        layout.headerItem = header;

        TextItem headerText = new TextItem(Messages.get(282));
        headerText.normalEnabled = false;
        header.addChild(headerText);
        header.addChild(new SpacerItem(AppState.SPACER_HEIGHT, 1, true));

        screen.addComponent(header);

        ScrollPanel list = new ScrollPanel();
        list.scrollable = true;
        AlignLayout contentAlign = new AlignLayout();
        list.layoutListener =  contentAlign;
        list.normalEnabled = true;
        screen.addComponent(list);
        layout.leftItem = list;

        for (int i = 0, count = options.size(); i < count; i++) {
            // Each option must be a Command, or the cast throws ClassCastException.
            Command category = (Command) options.elementAt(i);
            TextItem item = new TextItem(category);
            item.normalEnabled = false;
            list.addChild(item);
        }
        return screen;
    }

    /**
     * Returning null for an unknown type is what tells ScreenDispatcher.buildItem to try the next
     * factory in its chain.
     */
    public final Screen buildItem(Request request) {
        switch(request.type) {
        case 7119: {
            return buildFeaturedProviders(request);
        }
        case 7036: {
            return buildWelcome(request);
        }
        case 7120: {
            return buildProviderDetail(request);
        }
        case 7040: {
            return buildSplash(request);
        }
        case 7038: {
            return buildExitConfirm(request);
        }
        case 7121: {
            return buildProviderCategories(request);
        }
        default: return null;
        }
    }
}
