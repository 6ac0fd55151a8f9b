/*
 * Turns a Request into a Screen. Four request types are built here directly. Every other type is
 * offered in turn to six factories, and the first non-null result is returned, with a FormBuilder
 * as the final fallback. The static helpers build common screen shapes, such as a titled screen,
 * text with a soft key and a menu, or a label/value form. They also build reusable groups that
 * combine an image, a title and text, which ItemBuilders calls as well. Across calls, a dispatcher
 * keeps only its factory instances.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ScreenDispatcher {

    /**
     * Each factory lives as long as the dispatcher, and buildItem queries them in the order they
     * are declared here.
     */
    private AccountScreenFactory textFactory = new AccountScreenFactory();
    private FormComponentFactory imageFactory = new FormComponentFactory();
    private ScreenBuilder choiceFactory = new ScreenBuilder();
    private ItemBuilders listFactory = new ItemBuilders();
    private ViewFactory buttonFactory = new ViewFactory();
    private ColumnComponentFactory fieldFactory = new ColumnComponentFactory();
    private FormBuilder defaultFactory = new FormBuilder();

    private static Screen buildNamedItem(Request request) {
        return createItem(request.title, request.primaryImage);
    }

    /** Creates a screen with the given title and header image. */
    public static Screen createItem(String title, AppImage headerImage) {
        Screen panel = new Screen();
        panel.setText(title);
        panel.icon = headerImage;

        return panel;
    }

    private static Screen buildLabelledItem(Request request) {
        // Both vectors must be non-null because elements() is called on each of them.
        Vector labels = request.keys;
        Vector fills = request.values;
        Screen panel = buildNamedItem(request);        
        panel.setSoftKeyCommand(request.handler);

        // Args: 0 is the top label text, 1 its style, 2 the bottom label text, 3 its style; a null
        // label leaves its row out.
        String label1 = request.getString(0);
        int label1Style = request.getInt(1);
        String label2 = request.getString(2);
        int label2Style = request.getInt(3);
        if (request.handlers != null) panel.setMenuCommands(request.handlers);

        FormLayout form = new FormLayout();
        panel.addComponent(form);

        // Each row is added both as a screen component and as a FormLayout item, with a separator
        // before it. The second addItem argument depends on the row's role: 6 for the top and
        // bottom labels, 4 for keys, 5 for values and 3 for the image row.
        if (label1 != null) {

            TextItem label1Text = new TextItem(label1);
            label1Text.setStyle(label1Style);

            panel.addComponent(label1Text);            
            form.addSeparator();
            form.addItem(label1Text, 6);
        }

        // Keys and values pair up by position, and the loop stops at the shorter vector, so with 3
        // keys and 2 values the third key is not shown.
        for(Enumeration k = labels.elements(), v = fills.elements();
                k.hasMoreElements() && v.hasMoreElements();) {

            Object key = k.nextElement();
            Object value = v.nextElement();

            // The separator is added even when both key and value are null.
            form.addSeparator();
            
        	if (key != null) {
            	TextLabel keyText = new TextLabel(key.toString());
        		panel.addComponent(keyText);
        		form.addItem(keyText, 4);
    		}
        	
        	if (value != null) {
            	TextLabel valueText = new TextLabel(value.toString());
        		panel.addComponent(valueText);
        		form.addItem(valueText, 5);
    		}
        } 
        if (label2 != null) {

            TextItem label2Text = new TextItem(label2);

            label2Text.setStyle(label2Style);

            panel.addComponent(label2Text);
            form.addSeparator();
            form.addItem(label2Text, 6);
        }

        if (request.secondaryImage != null) {
            addImageRow(panel, request.secondaryImage, form);
        }
        panel.fireRunsFirstCommand = request.dismissable;
        return panel;
    }

    /**
     * Title and text swap places: this method's title becomes the body text and its text becomes
     * the screen title. For example, buildFieldItem passes its composed message as title and
     * request.title as text. The soft key is set to null, and cmd1 goes into the menu.
     */
    private static Screen createCommandedItem(String title, Command cmd1, String text) {
        Screen panel = createCommandItem(text, title, null);

        panel.setMenuCommand(cmd1);
        return panel;
    }

    public static Screen createCommandItem(String title, String text, Command ok) {
        // Starts with an empty menu command list and no image.
        return createCommandItemWithList(title, text, ok, new Vector());
    }

    private static Screen createCommandItemWithList(String title,
                                                    String text,
                                                    Command ok,
                                                    Vector others) {
        return createCommandItemWithImage(title, text, ok, others, null);
    }

    private static Screen buildListItem(Request request) {
        Vector cmds = request.handlers;
        // A missing handlers vector becomes empty so that setMenuCommands gets a vector.
        if (cmds == null) cmds = new Vector();
        Screen panel = createCommandItemWithImage(request.title, request.text, request.handler,
                cmds, request.secondaryImage);

        // Replaces the null icon that createItem set, but only when a primary image is given.
        if (request.primaryImage != null) {
            panel.icon = request.primaryImage;
        }
        panel.fireRunsFirstCommand = request.dismissable;
        return panel;
    }

    private static Screen createCommandItemWithImage(String title,
                                                     String text,
                                                     Submittable ok,
                                                     Vector others,
                                                     AppImage image) {
        Screen panel = createItem(title, null);
        panel.addComponent(new TextItem(text));
        panel.addComponent(new AlignLayout());
        panel.setSoftKeyCommand(ok);
        panel.setMenuCommands(others);

        if (image != null) {
            // Passing true makes addImage call markDirty after adding the image.
            addImage(panel, image, true);
        }

        return panel;
    }

    public final Screen buildItem(Request request) {
        // The four types with builders in this class are matched first, and everything else falls
        // through to the factory chain.
        switch(request.type) {
        case 7002: {
            return buildChoiceItem(request);
        }
        case 7003: {
            return buildListItem(request);
        }
        case 7004: {
            return buildFieldItem(request);
        }
        case 7007: {
            return buildLabelledItem(request);
        }
        default: {
            Screen panel = null;
            // Each assignment stores the factory's result, and || stops at the first non-null one,
            // so later factories are never called once one returns a screen. A type that only
            // ItemBuilders handles, such as 7036, reaches listFactory only after the three
            // factories before it return null.
            if ((panel = textFactory.createScreen(request)) != null ||
                (panel = imageFactory.create(request)) != null ||
                (panel = choiceFactory.createPanel(request)) != null ||
                (panel = listFactory.buildItem(request)) != null ||
                (panel = buttonFactory.createComponent(request)) != null ||
                (panel = fieldFactory.create(request)) != null) {
                return panel;
            } else {
                // Reached only when all six factories return null, and its result is returned as
                // is.
                return defaultFactory.createForm(request);
            }
        }
        }
    }

    private static Screen buildChoiceItem(Request request) {
        // extras must contain only Command objects; each becomes one TextItem on the screen, in
        // vector order, and a null vector throws on size().
        Vector labels = request.extras;

        Screen form = buildNamedItem(request);
        for(int i = 0; i < labels.size(); i++) {
            Command text = (Command) labels.elementAt(i);
            TextItem item = new TextItem(text);

            item.normalEnabled = false;
            form.addComponent(item);        
        }

        if (request.secondaryImage != null) {
            addImage(form, request.secondaryImage, false);
        }

        // Left soft key and commands are set on the canvas directly rather than through
        // setSoftKeyCommand.
        form.softKeyMenu.setCommand(request.handler);

        form.softKeyMenu.setItemList(request.handlers);
        AlignLayout align = new AlignLayout();
        align.alignment = 5;
        form.addComponent(align);

        return form;
    }

    private static Screen buildFieldItem(Request request) {
        // Args: 0 is the name, 1 the command id, 2 omitLabel, 3 whether an exit soft key is added,
        // 4 and 5 two optional values placed in the text, 6 whether the command id is forced to
        // 1005.
        String name = request.getString(0);
        int inputType = request.getInt(1);

        boolean omitLabel = request.getBoolean(2);
        boolean dismissable = request.getBoolean(3);
        String extra = request.getString(4);
        String extra2 = request.getString(5);
        boolean overrideMessage = request.getBoolean(6);
                
        StringBuffer text = new StringBuffer();
        if (ArrayUtils.isNullOrEmpty(name)) text.append(Labels.TRANSACTION);
        else text.append(name);

        // With omitLabel false and extra set, the text reads name, message 113, extra, then
        // optionally message 114 and extra2, and ends with message 115, all separated by single
        // spaces. For example, name "Pay" with extra "A" and no extra2 gives "Pay", message 113,
        // "A", message 115.
        if(!omitLabel) {
            if (extra != null) {
                text.append(" ");
                text.append(Messages.get(113));
                text.append(" ");
                text.append(extra);
    			if (extra2 != null) {
                    text.append(" ");
                    text.append(Messages.get(114));
                    text.append(" ");
                    text.append(extra2);
    			}
                text.append(" ");
                text.append(Messages.get(115));
            }
        }
        // When arg 6 is true, command id 1005 replaces whatever id arg 1 supplied.
        if (overrideMessage) {
            inputType = 1005;
        }

        // The fourth argument is 3 only for id 1094, the id ItemBuilders uses for its cancel
        // command, and 0 for every other id.
        Command next = new Command(inputType,
                                request.factory,
                                Labels.OK,
                                inputType == 1094? 3: 0,
                                false);
        Screen form = createCommandedItem(text.toString(), next, request.title);
        // request.dismissable controls fireRunsFirstCommand, while arg 3 separately decides
        // whether the exit soft key is added.
        form.fireRunsFirstCommand = request.dismissable;
        if (dismissable) {
            // The exit command (id 1045) becomes the soft key, next to the ok command that
            // createCommandedItem placed in the menu.
            form.setSoftKeyCommand(new Command(1045, request.factory, Labels.EXIT, false));
        }
        return form;
    }

    /** Creates a selectable group with an icon and a title, followed by a line of text. */
    public static final PropagatingContainer createHeaderGroup(Command cmd, AppImage header,
                                           String title, String info) {
        PropagatingContainer hpanel = new PropagatingContainer();
        hpanel.layoutListener = new AlignLayout();
        hpanel.setDefaultItem(cmd, true);

        TextLabel titleText = new TextLabel(title);
        titleText.setStyle(1);
        TextItem infoText = new TextItem(info);

        ScrollPanel images = new ScrollPanel();
        // Within the header row, the image takes the dock's center slot and the title its left
        // slot, and both are also added as children of the row.
        DockLayout header2 = new DockLayout(false);
        images.layoutListener = header2;
        ImageAnchor img = new ImageAnchor(header);
        header2.centerItem = img;
        header2.leftItem = titleText;
        images.addChild(img);
        images.addChild(titleText);

        hpanel.addChild(images);
        hpanel.addChild(infoText);
        return hpanel;
    }

    /**
     * Adds a separator and then the image as one FormLayout row, and also adds the image to the
     * panel's components.
     */
    public static void addImageRow(Screen panel, AppImage image, FormLayout tableLayout) {
        tableLayout.addSeparator();
        ImageAnchor bitmap = new ImageAnchor(image);
        panel.addComponent(bitmap);
        tableLayout.addItem(bitmap, 3);
    }

    /**
     * The spacer goes straight onto the pane, bypassing addComponent, ahead of a horizontally
     * centered image.
     */
    public static void addImage(Screen panel, AppImage image, boolean vertical) {
        panel.pane.addChild(new SpacerItem(10, false));
        panel.addComponent(new ImageAnchor(image, 2));
        if (vertical) panel.markDirty();
    }

    /** Creates a group with an image beside a title, followed by a line of text. */
    public static PropagatingContainer createLabelledImageGroup(String title, String info,
                                                      AppImage image) {
        PropagatingContainer vp = new PropagatingContainer();
        vp.layoutListener = new AlignLayout();

        // Any exception while building the parts is printed, and the container is returned with
        // the children added before the failure.
        try {
            ScrollPanel images = new ScrollPanel();
            DockLayout header2 = new DockLayout(false);
            images.layoutListener = header2;
            ImageAnchor img = new ImageAnchor(image);
            images.addChild(img);
            header2.centerItem = img;
            TextLabel labelText = new TextLabel(title, 1);
            images.addChild(labelText);
            header2.leftItem = labelText;

            vp.addChild(images);
            vp.addChild(new TextLabel(info));
        } catch (Exception e) { e.printStackTrace(); }

        return vp;
    }

    /** Creates a group showing a label and a value side by side. */
    public static PropagatingContainer createPairGroup(String title, String info) {
        PropagatingContainer vp = new PropagatingContainer();
        DockLayout header2 = new DockLayout(false);
        // Set on the dock that places the title in its center slot and the value in its right
        // slot.
        header2.limitToHalf = true;
        vp.layoutListener = header2;
        FormItem labelText = new TextLabel(title);
        header2.centerItem = labelText;
        vp.addChild(labelText);

        FormItem valueText = new TextLabel(info);
        vp.addChild(valueText);
        header2.rightItem = valueText;

        return vp;
    }

    /** Creates a group with an image on the right and two lines of text beside it. */
    public static FormItem createImageAndLabels(AppImage image, String msg1, String msg2) {
        PropagatingContainer vp = new PropagatingContainer();
        DockLayout layout = new DockLayout(false);
        vp.layoutListener = layout;

        // As in createLabelledImageGroup, any exception is printed and the partly built container
        // is still returned.
        try {
            
            ImageAnchor errorImage = new ImageAnchor(image);
            // horizontalAlign 3 right-aligns the image, and paddingRight 3 is the gap from the right
            // edge.
            errorImage.paddingRight = 3;
            errorImage.horizontalAlign = 3;

            layout.rightItem = errorImage;
            vp.addChild(errorImage);

            ScrollPanel matter = new ScrollPanel();
            TextLabel titleText = new TextLabel(msg1, 1);
            TextLabel messageText = new TextLabel(msg2);

            AlignLayout aligned = new AlignLayout();
            // The text panel holds the bold-style title line above the message line.
            aligned.alignment = 3;
            matter.layoutListener = aligned;
            matter.addChild(titleText);
            matter.addChild(messageText);
            layout.leftItem = matter;
            vp.addChild(matter);
        } catch (Exception e) { e.printStackTrace(); }

        return vp;
    }

    /** Creates a non-focusable text label for the given command. */
    public static FormItem createTextItem(Submittable text) {
        TextLabel textItem = new TextLabel(text);
        textItem.normalEnabled = false;
        return textItem;
    }

    /** Applies the default focus and normal styles to the given panel's pane. */
    public static void applyDefaultStyle(Screen panel) {
        // Focus and normal states get the same style and the same arc sizes, so the pane's focused
        // and unfocused settings are identical.
        panel.pane.focusStyle = 12;
        panel.pane.normalStyle = 12;
        panel.pane.focusArcW = AppState.ARC_WIDTH;
        panel.pane.focusArcH = AppState.ARC_HEIGHT;
        panel.pane.normalArcW = AppState.ARC_WIDTH;
        panel.pane.normalArcH = AppState.ARC_HEIGHT;
    }
}
