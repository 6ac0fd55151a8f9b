/*
 * Builds four screens from a Request, chosen in create by its type code: a plain list of bills, a
 * bill list with an optional footer link, a filter form with account, amount and optional sender
 * pickers, and a query form that shows payee, memo and amount next to an editable maximum. Each
 * builder reads positional arguments from the Request and lays out labels, lists and input fields
 * in rows using AlignLayout and DockLayout. Editable widgets are registered on the submit Command
 * under numeric attribute keys. create returns null for any type code it does not know.
 */
package unnamed;

import java.util.Vector;

public final class FormComponentFactory
{
    /**
     * Argument 0 must be a Bill array, and a null array fails at length. Argument 1 is an optional
     * Command for a footer link. Each bill becomes a container with the biller name above a row
     * that holds the due date in the center and the amount on the right. Choosing the container
     * fires command 5011, which carries the bill id as a Long.
     */
    private static Screen buildChoiceGroup(Request request) {
        Bill[] bills = (Bill[]) request.getArg(0);
        Command footerCommand = (Command) request.getArg(1);
        Restorable owner = request.factory;
        Screen form = ScreenDispatcher.createItem(Messages.get(271),
                                                    request.primaryImage);
        form.setListener(new AlignLayout());
        // With an empty array a single message item takes the place of the bill rows, and the
        // footer, image and soft key are still added.
        if (bills.length == 0)
            form.addComponent(new TextItem(Messages.get(47)));
        else
            for (int i = 0; i < bills.length; i++) {
                Bill bill = bills[i];
                PropagatingContainer container = new PropagatingContainer();
                container.layoutListener = new AlignLayout(5);
                container.addChild(new TextLabel(bill.billerName, 1));
                ScrollPanel item = new ScrollPanel();
                DockLayout dockLayout = new DockLayout(
                        false);
                item.layoutListener = dockLayout;
                TextLabel dueText = new TextLabel(
                        (new StringBuffer()).append(Messages.get(226)).append(
                                " ").append(bill.dueDate).toString());
                dockLayout.centerItem = dueText;
                item.addChild(dueText);
                TextLabel amountText = new TextLabel(
                        bill.amount.toString());
                dockLayout.rightItem = amountText;
                item.addChild(amountText);
                container.addChild(item);
                // Unlike buildEntryPanel, the bill command is set as the container's default item
                // rather than its commandListener, and it takes an extra argument 1.
                container.setDefaultItem(
                        new Command(5011, owner, bill.billerName,
                                new Long(bills[i].id), 1, false),
                        true);
                container.normalEnabled = false;
                form.addComponent(container);
                // Spacers go only between bills: with three bills they follow indices 0 and 1, and
                // none follows the last one.
                if (i < bills.length - 1)
                    form.addComponent(new SpacerItem(1));
            }

        // The footer gets its own leading spacer, is built as a text item from the command and
        // uses style 1.
        if (footerCommand != null) {
            form.addComponent(new SpacerItem(1));
            // The cast requires createTextItem to return a TextLabel; any other item type throws a
            // ClassCastException here.
            TextLabel footer = (TextLabel) ScreenDispatcher.createTextItem(footerCommand);
            footer.setStyle(1);
            form.addComponent(footer);
        }
        ScreenDispatcher.addImage(form, request.secondaryImage, true);
        // The soft key comes from the static Request.getLeftSoftKey, not from request.handler as
        // in the other builders.
        form.setSoftKeyCommand(Request.getLeftSoftKey());
        return form;
    }

    /**
     * Reads slots 0 to 5: account names, the preselected account, the amount text, sender names,
     * the preselected sender and the submit command. Lays out an account list, then a row with the
     * amount label in the center, a dollar sign on the left and a decimal field on the right, and
     * a sender list when there are senders.
     */
    private static Screen buildFilterPanel(Request request)
    {
        Vector accountNames = request.getVector(0);
        String selectedAccount = request.getString(1);
        String amount = request.getString(2);
        Vector senderNames = request.getVector(3);
        String selectedSender = request.getString(4);
        Command command = request.getLink(5);
        Screen form = ScreenDispatcher.createItem(Messages.get(49),
                                                    request.primaryImage);
        form.pane.paddingLeft = 3;
        form.pane.paddingRight = 3;
        TextLabel accountsLabel = new TextLabel(Messages
                .get(73), 1);
        TextLabel amountLabel = new TextLabel(Messages.get(75),
                                                    1);
        TextLabel dollarSign = new TextLabel("$");
        dollarSign.horizontalAlign = 3;
        SelectableList accountList = new SelectableList();
        InputField amountField = new InputField();
        amountField.setDecimal(true);
        // The amount field takes decimal input of at most 7 characters, so a value such as 9999.99
        // fits exactly.
        amountField.maxLength = 7;
        amountField.commandListener = command;
        // panel is the same object as form.pane, so the padding here is the same padding set a few
        // lines above.
        ScrollPanel panel = form.pane;
        panel.layoutListener = new AlignLayout(5);
        panel.paddingLeft = 3;
        panel.paddingRight = 3;
        panel.addChild(accountsLabel);
        panel.addChild(accountList);
        panel.addChild(
          new SpacerItem(5, false));
        ScrollPanel horizontalPanel = new ScrollPanel();
        DockLayout dockLayout = new DockLayout(
                false);
        horizontalPanel.layoutListener = dockLayout;
        dockLayout.centerItem = amountLabel;
        dockLayout.leftItem = dollarSign;
        dockLayout.rightItem = amountField;
        horizontalPanel.addChild(amountLabel);
        horizontalPanel.addChild(dollarSign);
        horizontalPanel.addChild(amountField);
        panel.addChild(horizontalPanel);
        // Sender controls are added only when the sender vector is non-null and non-empty;
        // otherwise no list is registered under key 3010.
        if (senderNames != null && !senderNames.isEmpty()) {
            TextLabel senderLabel = new TextLabel(Messages
                    .get(15), 1);
            SelectableList senderList = new SelectableList();
            panel.addChild(new SpacerItem(5, false));
            panel.addChild(senderLabel);
            panel.addChild(senderList);
            // Keys used on the command: 3010 for the sender list, 3014 for accounts and 3015 for
            // the amount. buildQueryForm uses 3010 for its account list instead.
            command.putAttribute(senderList, 3010);
            senderList.setItems(senderNames);
            if (selectedSender != null)
                senderList.setSelectedItem(selectedSender);
        }
        ScreenDispatcher.addImage(form, request.secondaryImage, false);
        form.setSoftKeyCommand(request.handler);
        command.putAttribute(accountList, 3014);
        command.putAttribute(amountField, 3015);
        // setMenuCommand is used so the submit command is not added twice to the form.
        form.setMenuCommand(command);
        // Items are set before the saved selection is applied. A null selected account or amount
        // leaves the list and the field at their defaults.
        accountList.setItems(accountNames);
        if (selectedAccount != null)
            accountList.setSelectedItem(selectedAccount);
        if (amount != null)
            amountField.setText(amount);
        ScreenDispatcher.applyDefaultStyle(form);
        return form;
    }

    /**
     * Reads slots 0 to 6: payee name, memo, amount, maximum amount, accounts, the preselected
     * account and the submit command. Shows payee, memo and the parsed amount as read-only rows,
     * then an editable maximum amount with a dollar sign, and adds an account list only when
     * accounts are present.
     */
    private static Screen buildQueryForm(Request request)
    {
        String payeeName = request.getString(0);
        String memo = request.getString(1);
        String amount = request.getString(2);
        String maxAmount = request.getString(3);
        Vector accounts = request.getVector(4);
        String selectedAccount = request.getString(5);
        Command command = request.getLink(6);
        Screen form = ScreenDispatcher.createItem(Messages.get(227),
                                                    request.primaryImage);
        form.icon = request.primaryImage;
        form.pane.paddingLeft = 3;
        form.pane.paddingRight = 3;
        TextLabel payerLabel = new TextLabel(
                Messages.get(14));
        payerLabel.verticalAlign = 4;
        TextLabel memoLabel = new TextLabel(
                Messages.get(74));
        TextLabel amountLineLabel = new TextLabel(Messages.get(226));
        TextLabel maxAmountLabel = new TextLabel(
                Messages.get(75));
        TextLabel accountListLabel = new TextLabel(
                Messages.get(15));
        FormItem payee = new TextItem(payeeName);
        payee.verticalAlign = 4;
        payee.horizontalAlign = 3;
        TextLabel memoField = new TextLabel(memo);
        // The amount string goes through MoneyUtil.parseAmount, and the result's toString is shown
        // rather than the raw text.
        TextLabel amountValue = new TextLabel(MoneyUtil
                .parseAmount(amount).toString());
        // Style 1 marks the amount row, the maximum label and the account label; the payee and
        // memo rows keep the default style.
        amountLineLabel.setStyle(1);
        amountValue.setStyle(1);
        maxAmountLabel.setStyle(1);
        accountListLabel.setStyle(1);
        TextLabel dollarSymbol = new TextLabel("$");
        dollarSymbol.horizontalAlign = 3;
        InputField maxAmountField = new InputField();
        maxAmountField.maxLength = 7;
        maxAmountField.horizontalAlign = 3;
        maxAmountField.setDecimal(true);
        maxAmountField.commandListener = command;
        // accountList stays null when accounts is null or empty. Each later use repeats the same
        // test, so a null list is never added or registered.
        SelectableList accountList = null;
        if (accounts != null && !accounts.isEmpty())
            accountList = new SelectableList(accounts);
        if (selectedAccount != null && accountList != null)
            accountList.setSelectedItem(selectedAccount);
        ScrollPanel panel = form.pane;
        panel.layoutListener = new AlignLayout(5);
        panel.paddingLeft = 3;
        panel.paddingRight = 3;
        ScrollPanel nameLine = new ScrollPanel();
        DockLayout nameLayout = new DockLayout(
                false);
        // limitToHalf is set only on the payee row, whose name item is aligned top right.
        nameLayout.limitToHalf = true;
        nameLine.layoutListener = nameLayout;
        nameLayout.centerItem = payerLabel;
        nameLayout.rightItem = payee;
        nameLine.addChild(payerLabel);
        nameLine.addChild(payee);
        panel.addChild(nameLine);
        panel.addChild( new SpacerItem(5, false));
        ScrollPanel memoLine = new ScrollPanel();
        DockLayout memoLayout = new DockLayout(false);
        memoLine.layoutListener = memoLayout;
        memoLayout.centerItem = memoLabel;
        memoLayout.rightItem = memoField;
        memoLine.addChild(memoLabel);
        memoLine.addChild(memoField);
        panel.addChild(memoLine);
        panel.addChild(
          new SpacerItem(5, false));
        ScrollPanel amountLine = new ScrollPanel();
        DockLayout amountLayout = new DockLayout(false);
        amountLine.layoutListener = amountLayout;
        amountLayout.centerItem = amountLineLabel;
        amountLayout.rightItem = amountValue;
        amountLine.addChild(amountLineLabel);
        amountLine.addChild(amountValue);
        panel.addChild(amountLine);
        panel.addChild(
          new SpacerItem(5, false));
        ScrollPanel maxAmountLine = new ScrollPanel();
        DockLayout maxAmountLayout = new DockLayout(false);
        maxAmountLine.layoutListener = maxAmountLayout;
        maxAmountLayout.centerItem = maxAmountLabel;
        maxAmountLayout.leftItem = dollarSymbol;
        maxAmountLayout.rightItem = maxAmountField;
        maxAmountLine.addChild(
          maxAmountLabel);
        maxAmountLine.addChild(
          dollarSymbol);
        maxAmountLine.addChild(
          maxAmountField);
        panel.addChild(maxAmountLine);
        panel.addChild(
          new SpacerItem(5, false));
        if (accounts != null && !accounts.isEmpty())
        {
            // The account controls are added with form.addComponent, not panel.addChild like the
            // rows above, and they come after the last spacer.
            form.addComponent(accountListLabel);
            form.addComponent(accountList);
        }
        ScreenDispatcher.addImage(form, request.secondaryImage, false);
        form.setSoftKeyCommand(request.handler);
        command.putAttribute(maxAmountField, 3015);
        if (accounts != null && !accounts.isEmpty())
            command.putAttribute(accountList, 3010);
        // maxAmount is passed to setText as given, even when it is null.
        maxAmountField.setText(maxAmount);
        // The menu commands are given as a one-element Vector that holds only the submit command.
        Vector list = new Vector();
        list.addElement(command);
        form.setMenuCommands(list);
        ScreenDispatcher.applyDefaultStyle(form);
        return form;
    }

    /**
     * Builds the same bill rows as buildChoiceGroup, but with no empty-list message, footer,
     * secondary image or spacer before a footer. Each container's commandListener is command 5011,
     * which carries the biller name and the bill id. An empty array gives a form with no items,
     * and a null array fails at length.
     */
    private static Screen buildEntryPanel(Request request)
    {
        Bill[] bills = (Bill[]) request.getArg(0);
        Screen form = ScreenDispatcher.createItem(Messages.get(271),
                                                    request.primaryImage);
        form.setListener(new AlignLayout(5));
        form.setSoftKeyCommand(request.handler);
        for (int i = 0; i < bills.length; i++)
        {
            Bill bill = bills[i];
            PropagatingContainer container = new PropagatingContainer();
            container.layoutListener = new AlignLayout(5);
            container.addChild(new TextLabel(bill.billerName, 1));
            ScrollPanel item = new ScrollPanel();
            DockLayout dockLayout = new DockLayout(false);
            item.layoutListener = dockLayout;
            TextLabel dueText = new TextLabel(
                    (new StringBuffer()).append(Messages.get(226)).append(" ").append(bill.dueDate).toString());
            dockLayout.centerItem = dueText;
            item.addChild(dueText);
            TextLabel amountText = new TextLabel(bill.amount.toString());
            dockLayout.rightItem = amountText;
            item.addChild(amountText);
            container.addChild(item);
            // request.factory is the owner of the command, just as in buildChoiceGroup.
            container.commandListener = new Command(5011, request.factory,
                             bill.billerName, new Long(bill.id), false);
            container.normalEnabled = false;
            form.addComponent(container);
            if (i < bills.length - 1)
                form.addComponent(new SpacerItem(1));
        }

        return form;
    }

    /**
     * Dispatches on request.type: 7052 to the bill list, 7113 to the bill choices with a footer,
     * 7051 to the query form and 7050 to the filter panel.
     */
    public final Screen create(Request request)
    {
        switch (request.type)
        {
            case 7052:
                return buildEntryPanel(request);
            case 7113:
                return buildChoiceGroup(request);
            case 7051:
                return buildQueryForm(request);
            case 7050:
              return buildFilterPanel(request);
        }

        // Any other type code returns null, and no screen is built.
        return null;
    }
}
