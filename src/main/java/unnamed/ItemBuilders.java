package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Builds screens for type codes 7036, 7038, 7040, 7119, 7120 and 7121; any other type returns null
 * so the caller tries the next factory.
 */
public final class ItemBuilders {

    private static Screen buildHeaderItem(Request request) {
        AppImage header = request.getItem(0);

        Screen ph = new Screen();
        ph.showCommandBar = false;
        ph.showStatus = false;

        VerticalLayout vl = new VerticalLayout();
        // Both title and status bar are hidden, so the header image fills the screen.
        vl.mode = 11;
        ph.addComponent(vl);
        ph.pane.backgroundColor = -1;
        ph.pane.setUniformPadding(0);

        int leftRightPadding = 0;
        int topBottomPadding = 0;

        if (header != null) {
            ImageAnchor img = new ImageAnchor(header);
            img.setUniformPadding(0);
            ph.addComponent(img);
            img.setHeight(header.getHeight() + topBottomPadding);
            img.setWidth(header.getWidth() + leftRightPadding);
            // heightHint is set from the image height, and getPreferredHeight then returns that value
            // unchanged.
            img.heightHint = header.getHeight() + leftRightPadding;
        }

        ph.setSoftKeyCommand(new Command(1001, request.factory,
                               Labels.BACK, 2, false) );
        return ph;
    }

    private static Screen buildActionBar(Request request) {
        Restorable performer = request.factory;
        Command question = new Command(1118,
                performer, Messages.get(252),
                2, false);
        Command browse = new Command(1119,
                performer, Messages.get(245),
                1, false);
        Command whatif = new Command(1058,
                performer, Messages.get(202),
                1, false);

        AppImage helpIcon = null;
        AppImage browseIcon = null;
        AppImage whatIfIcon = null;
        // Demo mode skips the icons; a failed load also leaves the icon null, and ImageAnchor then
        // draws nothing.
        if (!AppState.isDemo()) {
            try { helpIcon = AppState.getApp().loadImage("help_20x20.png"); }
            catch (IOException e) { helpIcon = null; }
            try { browseIcon = AppState.getApp().loadImage("browse_20x20.png"); }
            catch (IOException e) {}
            try { whatIfIcon = AppState.getApp().loadImage("lock_20x20.png"); }
            catch (IOException e) {}
        }

        PropagatingContainer helpContainer = ScreenFactory2.createHeaderGroup(question,
                helpIcon,
                Messages.get(252),
                Messages.get(253));
        helpContainer.normalEnabled = false;

        PropagatingContainer browseContainer = ScreenFactory2.createHeaderGroup(browse,
                browseIcon,
                Messages.get(245),
                Messages.get(246));
        browseContainer.normalEnabled = false;

        PropagatingContainer whatIfContainer = ScreenFactory2.createHeaderGroup(whatif,
                whatIfIcon,
                Messages.get(202),
                Messages.get(247));
        whatIfContainer.normalEnabled = false;

        Screen menu = ScreenFactory2.createItem(Messages.get(120), null);
        menu.addComponent(new AlignLayout());
        menu.addComponent(new SpacerItem());
        menu.addComponent(helpContainer);
        menu.addComponent(new SpacerItem(1));
        menu.addComponent(browseContainer);
        menu.addComponent(new SpacerItem(1));
        menu.addComponent(whatIfContainer);
        menu.setSoftKeyCommand(new Command(1045, request.factory,
                Labels.BACK, 2, false));

        return menu;
    }

    private static Screen buildNoticeItem(Request request) {
         Command ok = new Command(1094,
                 request.factory,
                 Labels.OK,
                 3,
                 false);
         Command more = new Command(1045,
                 request.factory,
                 Labels.DETAILS,
                 false);
         // Labels.BACK is passed as the title and the string-table text as the body.
         Screen al = ScreenFactory2.createCommandItem(Labels.BACK, Messages.get(118), ok);
         al.setMenuCommand(more);
         al.fireRunsFirstCommand = true;
        return al;
    }

    private static Screen buildAccountListItem(Request request) {
        // Throws NullPointerException when argument 0 is null, because its length is read below.
        ContentProviderDetail[] suppliers = (ContentProviderDetail[]) request.getArg(0);
        Restorable performer = request.factory;

        Screen mainMenu = ScreenFactory2.createItem(Messages.get(256), null);
        TextItem aboutb = new TextItem(Messages.get(257));
        mainMenu.addComponent(new AlignLayout());
        mainMenu.addComponent(aboutb);

        Command viewAll = new Command(1111,
                performer,
                Messages.get(258),
                1, true);

        try {
            AppImage viewall = AppState.getApp().loadImage("viewall.png");
            ImageAnchor viewalli = new ImageAnchor(viewall);
            viewalli.hasChildren = true;
            viewalli.setDefaultItem(viewAll, true);
            viewalli.drawBorder = true;
            viewalli.focusFrameColor = 0xff000000;
            viewalli.horizontalAlign = 2;

            mainMenu.addComponent(viewalli);
        } catch (IOException e) {
        }
        
        // Each supplier's name is used as an image resource name; a supplier whose image fails to
        // load is skipped without a tile.
        for (int i = 0; i < suppliers.length; i++) {
            Command accounts = new Command(1113,
                                       performer,
                                       Messages.get(102),
                                       suppliers[i],
                                       2, true);
            String image = suppliers[i].name;
            AppImage supplierBmp = null;
            try {
                supplierBmp = AppState.getApp().loadImage(image);
                ImageAnchor accountIcon = new ImageAnchor(supplierBmp);
                accountIcon.paddingTop = 3;
                accountIcon.hasChildren = true;
                accountIcon.setDefaultItem(accounts, true);
                accountIcon.drawBorder = true;
                accountIcon.focusFrameColor = 0xff000000;
                accountIcon.horizontalAlign = 2;
                mainMenu.addComponent(accountIcon);
            } catch (IOException e) {
            }
        }

        mainMenu.addComponent(new SpacerItem());

        mainMenu.softKeyMenu.setLayoutMode(1);
        return mainMenu;
    }

    private static Screen buildImageItem(Request request) {

        byte[] imageBytes = (byte[]) request.getArg(0);

        Screen image = ScreenFactory2.createItem(request.title, null);
        image.setSoftKeyCommand(request.handler);
        image.setMenuCommands(request.handlers);

        image.addComponent(new AlignLayout());

        try {
            // A missing or undecodable image is ignored and the screen shows only the text.
            AppImage with = AppState.getApp().createImageFromBytes(imageBytes, 0, imageBytes.length);
            ImageAnchor imageItem = new ImageAnchor(with);
            // horizontalAlign 1 left-aligns the image.
            imageItem.horizontalAlign = 1;
            image.addComponent(imageItem);
        } catch (Exception e) {
        }
        image.addComponent(new TextItem(request.text));

        return image;
    }

    private static Screen buildOptionsItem(Request request) {
        String title = Messages.get(238);
        Vector options = request.extras;

        Screen ph = ScreenFactory2.createItem(title, null);
        ph.setSoftKeyCommand(request.handler);

        // The pane does not scroll; the header stays fixed and only the option list scrolls.
        DockLayout layout = new DockLayout(true);
        ph.pane.layoutListener = layout;
        ph.pane.scrollable = false;

        ScrollPanel catt = new ScrollPanel();
        catt.backgroundColor = AppState.BORDER_COLOR;
        catt.normalEnabled = true;
        AlignLayout topicAlign = new AlignLayout();
        catt.layoutListener = topicAlign;

        layout.headerItem = catt;

        TextItem cat = new TextItem(Messages.get(282));
        cat.normalEnabled = false;
        catt.addChild(cat);
        catt.addChild(new SpacerItem(AppState.SPACER_HEIGHT, 1, true));

        ph.addComponent(catt);

        ScrollPanel matter = new ScrollPanel();
        matter.scrollable = true;
        AlignLayout contentAlign = new AlignLayout();
        matter.layoutListener =  contentAlign;
        matter.normalEnabled = true;
        ph.addComponent(matter);
        layout.leftItem = matter;

        for (int i = 0, count = options.size(); i < count; i++) {
            // Each option must be a Widget, or the cast throws ClassCastException.
            Command opt = (Command) options.elementAt(i);
            TextItem tog = new TextItem(opt);
            tog.normalEnabled = false;
            matter.addChild(tog);
        }
        return ph;
    }

    public final Screen buildItem(Request request) {
        switch(request.type) {
        case 7119: {
            return buildAccountListItem(request);
        }
        case 7036: {
            return buildActionBar(request);
        }
        case 7120: {
            return buildImageItem(request);
        }
        case 7040: {
            return buildHeaderItem(request);
        }
        case 7038: {
            return buildNoticeItem(request);
        }
        case 7121: {
            return buildOptionsItem(request);
        }
        default: return null;
        }
    }
}
