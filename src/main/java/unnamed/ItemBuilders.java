package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Builds screens for type codes 7036, 7038, 7040, 7119, 7120 and 7121; any other type returns null
 * so the caller tries the next factory.
 */
public final class ItemBuilders {

    private static Screen buildHeaderItem(Request request) {
        DecodedData header = request.getItem(0);

        Screen ph = new Screen();
        ph.showTitle = false;
        ph.showStatus = false;

        VerticalLayout vl = new VerticalLayout();
        // Both title and status bar are hidden, so the header image fills the screen.
        vl.mode = 11;
        ph.addComponent(vl);
        ph.pane.borderColor = -1;
        ph.pane.setUniformPadding(0);

        int leftRightPadding = 0;
        int topBottomPadding = 0;

        if (header != null) {
            ImageAnchor img = new ImageAnchor(header);
            img.setUniformPadding(0);
            ph.addComponent(img);
            img.setHeight(header.height() + topBottomPadding);
            img.setWidth(header.width() + leftRightPadding);
            // minWidth is set from the image height, and getMinSize then returns that value
            // unchanged.
            img.minWidth = header.height() + leftRightPadding;
        }

        ph.addCommand(new Widget(1001, request.factory,
                               Labels.BACK, 2, false) );
        return ph;
    }

    private static Screen buildActionBar(Request request) {
        ComponentFactory performer = request.factory;
        Command question = new Widget(1118,
                performer, StringTable.get(252),
                2, false);
        Command browse = new Widget(1119,
                performer, StringTable.get(245),
                1, false);
        Command whatif = new Widget(1058,
                performer, StringTable.get(202),
                1, false);

        DecodedData helpIcon = null;
        DecodedData browseIcon = null;
        DecodedData whatIfIcon = null;
        // Demo mode skips the icons; a failed load also leaves the icon null, and ImageAnchor then
        // draws nothing.
        if (!Decoder.isDemo()) {
            try { helpIcon = Decoder.getMidlet().loadImage("help_20x20.png"); }
            catch (IOException e) { helpIcon = null; }
            try { browseIcon = Decoder.getMidlet().loadImage("browse_20x20.png"); }
            catch (IOException e) {}
            try { whatIfIcon = Decoder.getMidlet().loadImage("lock_20x20.png"); }
            catch (IOException e) {}
        }

        PropagatingContainer helpContainer = ScreenFactory2.createHeaderGroup(question,
                helpIcon,
                StringTable.get(252),
                StringTable.get(253));
        helpContainer.normalEnabled = false;

        PropagatingContainer browseContainer = ScreenFactory2.createHeaderGroup(browse,
                browseIcon,
                StringTable.get(245),
                StringTable.get(246));
        browseContainer.normalEnabled = false;

        PropagatingContainer whatIfContainer = ScreenFactory2.createHeaderGroup(whatif,
                whatIfIcon,
                StringTable.get(202),
                StringTable.get(247));
        whatIfContainer.normalEnabled = false;

        Screen menu = ScreenFactory2.createItem(StringTable.get(120), null);
        menu.addComponent(new AlignLayout());
        menu.addComponent(Request.createEmpty());
        menu.addComponent(helpContainer);
        menu.addComponent(new SpacerItem(1));
        menu.addComponent(browseContainer);
        menu.addComponent(new SpacerItem(1));
        menu.addComponent(whatIfContainer);
        menu.addCommand(new Widget(1045, request.factory,
                Labels.BACK, 2, false));

        return menu;
    }

    private static Screen buildNoticeItem(Request request) {
         Widget ok = new Widget(1094,
                 request.factory,
                 Labels.OK,
                 3,
                 false);
         Widget more = new Widget(1045,
                 request.factory,
                 Labels.DETAILS,
                 false);
         // Labels.BACK is passed as the title and the string-table text as the body.
         Screen al = ScreenFactory2.createCommandItem(Labels.BACK, StringTable.get(118), ok);
         al.addCommandOnce(more);
         al.popupFlag = true;
        return al;
    }

    private static Screen buildAccountListItem(Request request) {
        // Throws NullPointerException when argument 0 is null, because its length is read below.
        ContentProviderDetail[] suppliers = (ContentProviderDetail[]) request.getArg(0);
        ComponentFactory performer = request.factory;

        Screen mainMenu = ScreenFactory2.createItem(StringTable.get(256), null);
        TextItem aboutb = new TextItem(StringTable.get(257));
        mainMenu.addComponent(new AlignLayout());
        mainMenu.addComponent(aboutb);

        Widget viewAll = new Widget(1111,
                performer,
                StringTable.get(258),
                1, true);

        try {
            DecodedData viewall = Decoder.getMidlet().loadImage("viewall.png");
            ImageAnchor viewalli = new ImageAnchor(viewall);
            viewalli.hasChildren = true;
            viewalli.setDefaultItem(viewAll, true);
            viewalli.drawBorder = true;
            viewalli.highlightBack = 0xff000000;
            viewalli.columnSpan = 2;

            mainMenu.addComponent(viewalli);
        } catch (IOException e) {
        }
        
        // Each supplier's name is used as an image resource name; a supplier whose image fails to
        // load is skipped without a tile.
        for (int i = 0; i < suppliers.length; i++) {
            Widget accounts = new Widget(1113,
                                       performer,
                                       StringTable.get(102),
                                       suppliers[i],
                                       2, true);
            String image = suppliers[i].name;
            DecodedData supplierBmp = null;
            try {
                supplierBmp = Decoder.getMidlet().loadImage(image);
                ImageAnchor accountIcon = new ImageAnchor(supplierBmp);
                accountIcon.paddingTop = 3;
                accountIcon.hasChildren = true;
                accountIcon.setDefaultItem(accounts, true);
                accountIcon.drawBorder = true;
                accountIcon.highlightBack = 0xff000000;
                accountIcon.columnSpan = 2;
                mainMenu.addComponent(accountIcon);
            } catch (IOException e) {
            }
        }

        mainMenu.addComponent(Request.createEmpty());

        mainMenu.canvas.setStyle(1);
        return mainMenu;
    }

    private static Screen buildImageItem(Request request) {

        byte[] imageBytes = (byte[]) request.getArg(0);

        Screen image = ScreenFactory2.createItem(request.title, null);
        image.addCommand(request.handler);
        image.addCommands(request.handlers);

        image.addComponent(new AlignLayout());

        try {
            // A missing or undecodable image is ignored and the screen shows only the text.
            DecodedData with = Decoder.getMidlet().createImageFromBytes(imageBytes, 0, imageBytes.length);
            ImageAnchor imageItem = new ImageAnchor(with);
            // columnSpan 1 left-aligns the image.
            imageItem.columnSpan = 1;
            image.addComponent(imageItem);
        } catch (Exception e) {
        }
        image.addComponent(new TextItem(request.text));

        return image;
    }

    private static Screen buildOptionsItem(Request request) {
        String title = StringTable.get(238);
        Vector options = request.extras;

        Screen ph = ScreenFactory2.createItem(title, null);
        ph.addCommand(request.handler);

        // The pane does not scroll; the header stays fixed and only the option list scrolls.
        DockLayout layout = new DockLayout(true);
        ph.pane.layoutListener = layout;
        ph.pane.scrollable = false;

        ScrollPanel catt = new ScrollPanel();
        catt.borderColor = Decoder.BORDER_COLOR;
        catt.normalEnabled = true;
        AlignLayout topicAlign = new AlignLayout();
        catt.layoutListener = topicAlign;

        layout.headerItem = catt;

        TextItem cat = new TextItem(StringTable.get(282));
        cat.normalEnabled = false;
        catt.addChild(cat);
        catt.addChild(new SpacerItem(Decoder.SPACER_HEIGHT, 1, true));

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
            Widget opt = (Widget) options.elementAt(i);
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
