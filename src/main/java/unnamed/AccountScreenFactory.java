/*
 * Turns a Request into one of five screens, chosen in createScreen by request.type; any other type
 * yields null. Each builder reads positional arguments from the request by index (getVector,
 * getString, getArg and so on). It also uses the images, handlers and factory reference the
 * request carries. It then creates the screen through ScreenDispatcher.createItem and fills it.
 * Items placed with a FormLayout are added both to that layout, after a separator, and to the
 * screen. Rows that can be chosen carry a Command built from the request's factory reference and
 * the data object the row shows.
 */
package unnamed;

import java.util.Vector;

// Screen factory — builds UI screens based on request type

public final class AccountScreenFactory {

    /**
     * Argument slots 0 to 6 hold the first account group, a second account group, whether balances
     * are shown, the soft-key command, the status and flip menu commands and the header text. The
     * flip command in slot 5 may be null, and then only the status command goes into the menu.
     */
    private Screen buildAccountListScreen(Request request) {
        Vector accounts = request.getVector(0);
        Vector otherAccounts = request.getVector(1);
        boolean showBalances = request.getBoolean(2);
        Submittable okCmd = request.getHandler(3);
        Submittable statusCmd = request.getHandler(4);
        Submittable flipCmd = request.getHandler(5);
        String headerText = request.getString(6);

        AppImage primaryImg = request.primaryImage;
        AppImage secondaryImg = request.secondaryImage;
        Restorable appRef = request.factory;
        Screen screen = ScreenDispatcher.createItem(Messages.get(29), primaryImg);
        Vector cmds = new Vector();
        // When the flip command is present it comes ahead of the status command in the menu.
        if (flipCmd != null) cmds.addElement(flipCmd);
        cmds.addElement(statusCmd);
        screen.setMenuCommands(cmds);
        screen.setSoftKeyCommand(okCmd);
        FormLayout layout = new FormLayout();
        screen.setListener(layout);

        TextItem headerItem = new TextItem(headerText);
        headerItem.horizontalAlign = 2;
        layout.addSeparator();
        layout.addItem(headerItem, 6);
        screen.addComponent(headerItem);

        SpacerItem spacer1 = new SpacerItem();
        layout.addSeparator();
        layout.addItem(spacer1, 6);
        screen.addComponent(spacer1);

        int i;
        // Each account becomes one label row through addAccountRow, and i is reused by the second
        // loop.
        for (i = 0; i < accounts.size(); i++) {
            addAccountRow(screen, layout, (MidletAccount) accounts.elementAt(i), showBalances, appRef);
        }

        for (i = 0; i < otherAccounts.size(); i++) {
            // A spacer between the two groups is added only before the first row of the second
            // group, and only when the first group has rows. With an empty first group, the second
            // group follows the top spacer directly.
            if (!accounts.isEmpty() && i == 0) {
                SpacerItem sp = new SpacerItem();
                layout.addSeparator();
                layout.addItem(sp, 6);
                screen.addComponent(sp);
            }
            addAccountRow(screen, layout, (MidletAccount) otherAccounts.elementAt(i), showBalances, appRef);
        }

        SpacerItem spacer2 = new SpacerItem();
        layout.addSeparator();
        layout.addItem(spacer2, 6);
        screen.addComponent(spacer2);

        // The primary image serves both as the title image given to createItem and as the icon,
        // while the secondary image gets its own row after the closing spacer.
        screen.icon = primaryImg;
        ScreenDispatcher.addImageRow(screen, secondaryImg, layout);
        return screen;
    }

    /**
     * Shows the account name, a space and either its balance or, when the balance is null, the
     * text from Messages slot 32. Only when showBal is true does the label get a default Command
     * holding the factory reference and the account itself; otherwise the row has no command.
     */
    private static void addAccountRow(Screen screen, FormLayout layout, MidletAccount acct, boolean showBal, Restorable appRef) {
        String balText = Messages.get(32);
        if (acct.balance != null) {
            balText = String.valueOf(acct.balance);
        }

        Command historyCmd = showBal ? new Command(5005, appRef, Messages.get(37), acct, true) : null;
        TextLabel acctLabel = new TextLabel(new StringBuffer().append(acct.accountName).append(" ").append(balText).toString());
        if (showBal) {
            acctLabel.setDefaultItem(new Command(5005, appRef, Messages.get(37), acct, true), false);
        }
        layout.addSeparator();
        layout.addItem(acctLabel, 6);
        screen.addComponent(acctLabel);
    }

    /**
     * Builds a transaction list: a fixed header with the description, account name and a
     * caption-and-balance row, then a scrolling list with one row per history item. Arguments 0 to
     * 4 are the account name, description, balance text, the item array and the account object
     * used by the trailing more row. The item array must be non-null, since its length is read
     * directly.
     */
    private static Screen buildHistoryScreen(Request request) {
        Submittable backCmd = request.handler;
        Vector handlers = request.handlers;
        AppImage image = request.primaryImage;
        Restorable appRef = request.factory;

        String acctName = request.getString(0);
        String description = request.getString(1);
        String balance = request.getString(2);
        AccountHistoryItem[] items = (AccountHistoryItem[]) request.getArg(3);
        MidletAccount tag = (MidletAccount) request.getArg(4);

        Screen screen = ScreenDispatcher.createItem(Messages.get(37), image);
        screen.icon = request.primaryImage;
        screen.setSoftKeyCommand(backCmd);
        screen.setMenuCommands(handlers);
        // In SoftKeyMenu, layout mode 1 puts the secondary items ahead of the main items and the
        // right items in the popup cursor.
        screen.softKeyMenu.setLayoutMode(1);

        // The dock keeps the header in headerItem and the list in leftItem, and the pane itself
        // stops scrolling so only the list panel scrolls under the fixed header.
        DockLayout dock = new DockLayout(true);
        screen.pane.layoutListener = dock;
        screen.pane.scrollable = false;

        ScrollPanel header = new ScrollPanel();
        header.backgroundColor = AppState.headerColor;
        header.normalEnabled = true;
        header.layoutListener = new AlignLayout();

        TextItem descLabel = new TextItem(description);
        descLabel.normalEnabled = false;
        header.addChild(descLabel);

        TextItem balLabel = new TextItem(acctName);
        balLabel.normalEnabled = false;
        header.addChild(balLabel);

        // The balance row docks the caption in the centre and the balance value on the right.
        ScrollPanel balRow = new ScrollPanel();
        DockLayout balDock = new DockLayout(false);
        balRow.layoutListener = balDock;

        TextLabel asLabel = new TextLabel(Messages.get(70));
        asLabel.normalEnabled = false;
        balDock.centerItem = asLabel;
        balRow.addChild(asLabel);

        TextLabel balValue = new TextLabel(balance);
        balValue.normalEnabled = false;
        balDock.rightItem = balValue;
        balRow.addChild(balValue);

        header.addChild(balRow);
        // A SpacerItem in the divider colour closes off the header block.
        header.addChild(new SpacerItem(AppState.dividerColor, 1, true));
        screen.addComponent(header);
        dock.headerItem = header;

        ScrollPanel list = new ScrollPanel();
        list.scrollable = true;
        list.layoutListener = new AlignLayout();
        list.normalEnabled = true;
        screen.addComponent(list);
        dock.leftItem = list;

        int len = items.length;
        for (int i = 0; i < len; i++) {
            // Each row's default command carries its own history item, and the amount text comes
            // from amount.format(true, false).
            Command selectCmd = new Command(5004, appRef, "", items[i], 2, false);
            PropagatingContainer row = ScreenDispatcher.createPairGroup(items[i].description, items[i].amount.format(true, false));
            FormItem rowItem = row;
            row.setDefaultItem(selectCmd, true);
            // Row colours alternate by index: rows 0, 2 and 4 take the even colour, rows 1 and 3
            // the odd one.
            rowItem.backgroundColor = (i % 2 == 0) ? AppState.evenRowColor : AppState.oddRowColor;
            list.addChild(rowItem);
        }

        // The more row appears only when at least five items are listed. Its caption is the
        // Messages slot 43 text, a space, the number 5 and an ellipsis. Its command carries the
        // account object rather than a history item.
        if (len >= 5) {
            Command moreCmd = new Command(5035, appRef, new StringBuffer().append(Messages.get(43)).append(" ").append(5).append("...").toString(), tag, 6, true);
            TextLabel moreLabel = new TextLabel(moreCmd);
            FormItem moreItem = moreLabel;
            moreLabel.setStyle(1);
            // With an odd count the last row was even-coloured and this row would come next as
            // odd, yet its backgroundColor is set to -1 here. With an even count it keeps its default.
            if (len % 2 != 0) {
                moreItem.backgroundColor = -1;
            }
            list.addChild(moreItem);
        }

        return screen;
    }

    /**
     * Builds the screen of one history item. The text values are set only after the layout is
     * attached, and markDirty is then called so the screen is redrawn with them.
     */
    private static Screen buildHistoryItemScreen(Request request) {
        Submittable backCmd = request.handler;
        Vector handlers = request.handlers;
        AppImage image = request.primaryImage;
        AppImage secondaryImage = request.secondaryImage;

        String date = request.getString(0);
        String amount = request.getString(1);
        String description = request.getString(2);

        Screen screen = ScreenDispatcher.createItem(Messages.get(44), image);
        screen.setSoftKeyCommand(backCmd);
        screen.setMenuCommands(handlers);

        // The field captions come from Actions; the date and amount values are filled in further
        // down.
        TextLabel dateLabel = new TextLabel(Actions.dateText);
        TextLabel amountLabel = new TextLabel(Actions.amountText);
        // The description item goes first on its own layout line, above the date and amount lines.
        TextItem infoItem = new TextItem();
        infoItem.setStyle(1);
        infoItem.paddingLeft = 0;

        TextLabel dateVal = new TextLabel();
        TextLabel amountVal = new TextLabel();
        screen.addComponent(dateLabel);
        screen.addComponent(dateVal);
        screen.addComponent(amountLabel);
        screen.addComponent(amountVal);
        screen.addComponent(infoItem);

        FormLayout layout = new FormLayout();
        layout.addSeparator();
        layout.addItem(infoItem, 6);
        layout.addSeparator();
        // Each caption and its value share one line after a separator, the caption added with 4
        // and the value with 5.
        layout.addItem(dateLabel, 4);
        layout.addItem(dateVal, 5);
        layout.addSeparator();
        layout.addItem(amountLabel, 4);
        layout.addItem(amountVal, 5);

        ScreenDispatcher.addImageRow(screen, secondaryImage, layout);
        screen.setListener(layout);
        dateVal.setText(date);
        amountVal.setText(amount);
        infoItem.setText(description);
        screen.markDirty();
        return screen;
    }

    /**
     * Builds the transfer form: from and to account lists, then a row with the amount caption, a
     * dollar sign and a decimal input. Arguments 0 to 5 are the two account vectors, the
     * preselected source and target, the starting amount text and a length limit. Either
     * preselection may be null, which skips setSelectedItem. The first of request.handlers must be
     * a Command. It becomes the menu command and is given the two lists and the field as
     * attributes under 3010, 3011 and 3015.
     */
    private static Screen buildTransferScreen(Request request) {
        Submittable backCmd = request.handler;
        Vector fromAccounts = request.getVector(0);
        Vector toAccounts = request.getVector(1);
        String sourceAccount = request.getString(2);
        String targetAccount = request.getString(3);
        String amount = request.getString(4);
        int maxLength = request.getInt(5);

        AppImage image = request.primaryImage;
        AppImage secondaryImage = request.secondaryImage;
        Command textCmd = (Command) request.handlers.elementAt(0);
        Screen screen = ScreenDispatcher.createItem(Actions.transferTitle, image);

        TextLabel fromLabel = new TextLabel(Actions.fromText, 1);
        TextLabel toLabel = new TextLabel(Actions.toText, 1);
        TextLabel amtLabel = new TextLabel(Actions.amountText, 1);
        TextLabel dollarIcon = new TextLabel("$");
        dollarIcon.horizontalAlign = 3;

        InputField amtField = new InputField();
        amtField.setDecimal(true);
        // The field allows three characters beyond the given limit; a limit of 7 gives 10.
        amtField.maxLength = maxLength + 3;
        // Both account lists take the amount field's first command as their listener.
        Submittable fieldCommand = (Submittable) amtField.commands.firstElement();

        SelectableList fromList = new SelectableList();
        fromList.commandListener = fieldCommand;

        SelectableList toList = new SelectableList();
        toList.commandListener = fieldCommand;

        screen.setSoftKeyCommand(backCmd);
        textCmd.putAttribute(fromList, 3010);
        textCmd.putAttribute(toList, 3011);
        textCmd.putAttribute(amtField, 3015);
        screen.addMenuCommand(textCmd);

        ScrollPanel layout = screen.pane;
        // Alignment 5 stretches every child across the pane, and each starts at the left padding
        // of 3.
        layout.layoutListener = new AlignLayout(5);
        layout.paddingLeft = 3;
        layout.paddingRight = 3;
        layout.addChild(fromLabel);
        layout.addChild(fromList);
        layout.addChild(new SpacerItem(5, false));
        layout.addChild(toLabel);
        layout.addChild(toList);
        layout.addChild(new SpacerItem(10, false));

        // In the amount row the caption docks centre, the dollar sign left and the input right.
        ScrollPanel amtRow = new ScrollPanel();
        DockLayout amtDock = new DockLayout(false);
        amtRow.layoutListener = amtDock;
        amtDock.centerItem = amtLabel;
        amtDock.leftItem = dollarIcon;
        amtDock.rightItem = amtField;
        amtRow.addChild(amtLabel);
        amtRow.addChild(dollarIcon);
        amtRow.addChild(amtField);
        layout.addChild(amtRow);

        // Each preselection runs only after setItems, since it picks among the items just set.
        fromList.setItems(fromAccounts);
        if (sourceAccount != null) fromList.setSelectedItem(sourceAccount);
        toList.setItems(toAccounts);
        if (targetAccount != null) toList.setSelectedItem(targetAccount);

        amtField.setText(amount);
        amtField.commandListener = textCmd;
        ScreenDispatcher.addImage(screen, secondaryImage, false);
        ScreenDispatcher.applyDefaultStyle(screen);
        return screen;
    }

    /**
     * Shows a styled title and then, for each index of balance.labels, a label, its value and a
     * spacer. A null or empty label or value is left out, but the spacer is added every time.
     * values must be at least as long as labels, since it is read at the same index.
     */
    private static Screen buildBalanceScreen(Request request) {
        String title = request.getString(0);
        Balance balance = (Balance) request.getArg(1);

        // No image is passed to createItem here; the primary image is set as the icon afterwards.
        Screen screen = ScreenDispatcher.createItem(Messages.get(38), null);
        screen.setSoftKeyCommand(request.handler);
        screen.setMenuCommands(request.handlers);
        screen.setListener(new AlignLayout(5));

        screen.icon = request.primaryImage;
        TextItem titleItem = new TextItem(title);
        // The title keeps the header colour and style 10 whether it is focused or not.
        titleItem.backgroundColor = AppState.headerColor;
        titleItem.focusBackgroundColor = AppState.headerColor;
        titleItem.focusEnabled = true;
        titleItem.normalEnabled = true;
        titleItem.focusStyle = 10;
        titleItem.normalStyle = 10;
        titleItem.enabled = true;
        titleItem.setStyle(1);
        screen.addComponent(titleItem);

        screen.addComponent(new SpacerItem(1));

        Object[] labels = balance.labels;
        Object[] values = balance.values;
        for (int i = 0; i < labels.length; i++) {
            String lbl = labels[i] != null ? labels[i].toString() : null;
            String val = values[i] != null ? values[i].toString() : null;
            if (!ArrayUtils.isNullOrEmpty(lbl)) {
                TextItem itm = new TextItem(lbl);
                itm.setStyle(1);
                screen.addComponent(itm);
            }
            if (!ArrayUtils.isNullOrEmpty(val)) {
                screen.addComponent(new TextItem(val));
            }
            screen.addComponent(new SpacerItem(1));
        }

        ScreenDispatcher.addImage(screen, request.secondaryImage, false);
        return screen;
    }

    /**
     * Types 7041, 7049, 7044, 7043 and 7048 lead to the account list, balance, history, transfer
     * and history item screens. Any other type gives null.
     */
    public final Screen createScreen(Request request) {
        switch (request.type) {
            case 7041:
                return buildAccountListScreen(request);

            case 7049:
                return buildBalanceScreen(request);

            case 7044:
                return buildHistoryScreen(request);

            case 7043:
                return buildTransferScreen(request);

            case 7048:
                return buildHistoryItemScreen(request);

            default:
                return null;
        }
    }
}
