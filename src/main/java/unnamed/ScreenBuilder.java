package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ScreenBuilder
{

	/**
	 * Builds a popup with two six-digit password fields whose values command 1021 submits under
	 * keys 3003 and 3004.
	 */
	private static Screen buildFormPanel(Request request)
	{
		Restorable handler = request.factory;
		Command command = new Command(1001, handler, Actions.labelB, 2, false);
		Screen screen = ScreenFactory2.createItem(Messages.get(77), (AppImage)null);
		FormLayout form = new FormLayout();
		screen.addComponent(form);
		screen.setSoftKeyCommand(command);
		TextItem lbl_oldPin;
		(lbl_oldPin = new TextItem(Messages.get(78))).horizontalAlign = 2;
        screen.addComponent(lbl_oldPin);
		InputField fld_oldPin;
		(fld_oldPin = new InputField()).password = true;
		fld_oldPin.maxLength = 6;
		screen.addComponent(fld_oldPin);
		TextItem altLabel;
        (altLabel = new TextItem(Messages.get(79))).widthHint = -2;
		screen.addComponent(altLabel);
		InputField fld_newPin = new InputField();
		altLabel.horizontalAlign = 2;
		fld_newPin.password = true;
		fld_newPin.maxLength = 6;
		screen.addComponent(fld_newPin);
        Vector commands = new Vector();
		Command cmd;
		(cmd = new Command(1021, handler, Messages.get(224), false)).putAttribute(fld_oldPin, 3003);
		cmd.putAttribute(fld_newPin, 3004);
		commands.addElement(cmd);
		screen.setMenuCommands(commands);
		form.addSeparator();
		// Separators and items alternate, and items are added in the order they appear on screen;
		// weight 6 is used for labels and 3 for fields.
		form.addItem(lbl_oldPin, 6);
		form.addSeparator();
		form.addItem(fld_oldPin, 3);
		form.addSeparator();
		form.addItem(altLabel, 6);
		form.addSeparator();
		form.addItem(fld_newPin, 3);
		screen.fireRunsFirstCommand = true;
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * The boolean at index 0 chooses the heading text; command 1041 submits all three six-digit
	 * fields under keys 3005 to 3007.
	 */
	private static Screen buildPasswordForm(Request request)
	{
		Restorable handler = request.factory;
		boolean de = request.getBoolean(0);
		Command command = Request.getLeftSoftKey();
		Screen screen = ScreenFactory2.createItem(Messages.get(80), (AppImage)null);
		FormLayout form = new FormLayout();
		screen.addComponent(form);
		screen.setSoftKeyCommand(command);
		String heading;
		if (de)
            heading = Messages.get(278);
		else
			heading = Messages.get(81);
		TextItem headingItem;
        (headingItem = new TextItem(heading)).horizontalAlign = 2;
		screen.addComponent(headingItem);
		InputField field1;
        (field1 = new InputField()).password = true;
		field1.maxLength = 6;
		screen.addComponent(field1);
        TextItem label2;
        (label2 = new TextItem(Messages.get(82))).horizontalAlign = 2;
		screen.addComponent(label2);
        InputField field2;
        (field2 = new InputField()).password = true;
		field2.maxLength = 6;
		screen.addComponent(field2);
        TextItem label3;
        (label3 = new TextItem(Messages.get(83))).horizontalAlign = 2;
		screen.addComponent(label3);
        InputField field3;
        (field3 = new InputField()).password = true;
		field3.maxLength = 6;
		screen.addComponent(field3);
        Vector commands = new Vector();
		Command cmd;
		(cmd = new Command(1041, handler, Messages.get(80), 2, true)).putAttribute(field1, 3005);
		cmd.putAttribute(field2, 3006);
		cmd.putAttribute(field3, 3007);
		commands.addElement(cmd);
		screen.setMenuCommands(commands);
		form.addSeparator();
		form.addItem(headingItem, 6);
		form.addSeparator();
		form.addItem(field1, 3);
		form.addSeparator();
		form.addItem(label2, 6);
		form.addSeparator();
		form.addItem(field2, 3);
		form.addSeparator();
		form.addItem(label3, 6);
		form.addSeparator();
		form.addItem(field3, 3);
		screen.fireRunsFirstCommand = true;
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Index 0 holds the list values and index 1 the initially selected index; command 1054 submits
	 * the list under key 3008.
	 */
	private static Screen buildListPanel(Request request)
	{
        Submittable handler = request.handler;
		Restorable factory = request.factory;
		Vector values = request.getVector(0);
		int selectIndex = request.getInt(1);
		Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(84), (AppImage)null)).setSoftKeyCommand(handler);
        FormItem prompt;
        (prompt = new TextLabel(Messages.get(85))).horizontalAlign = 2;
        screen.addComponent(prompt);
        SelectableList selectList;
        (selectList = new SelectableList(values)).setSelectedIndex(selectIndex);
		// The prompt width is read before any layout is done, so it may still be the width the
		// label was constructed with.
		selectList.setPosition(prompt.width + 5, 10);
		screen.addComponent(selectList);
		Vector commands = new Vector();
		Command cmd;
        (cmd = new Command(1054, factory, Messages.get(86), 2, false)).putAttribute(selectList, 3008);
		commands.addElement(cmd);
		screen.setMenuCommands(commands);
        FormLayout form;
        (form = new FormLayout()).addSeparator();
		form.addItem(prompt, 6);
		form.addSeparator();
		form.addItem(selectList, 3);
		screen.addComponent(form);
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * When hideAlt is true, only the eight-digit primary field is shown and sent under key 3001.
	 */
	private static Screen buildLinkPanel(Request req)
	{
		String altNumber = req.getString(0);
		boolean hideAlt = req.getBoolean(1);
		Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(202), (AppImage)null)).setSoftKeyCommand(req.handler);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
		TextItem primaryLabel;
        (primaryLabel = new TextItem(Messages.get(122))).horizontalAlign = 2;
		screen.addComponent(primaryLabel);
        form.addSeparator();
		form.addItem(primaryLabel, 6);
		InputField primaryField;
		(primaryField = new InputField(true)).horizontalAlign = 3;
		primaryField.maxLength = 8;
		screen.addComponent(primaryField);
        form.addSeparator();
		form.addItem(primaryField, 3);
		Command defaultCmd;
        (defaultCmd = new Command(1020, req.factory, Messages.get(202), 2, true)).putAttribute(primaryField, 3001);
		if (!hideAlt)
		{
            TextItem altLabel;
            (altLabel = new TextItem(Messages.get(89))).horizontalAlign = 2;
			screen.addComponent(altLabel);
            form.addSeparator();
			form.addItem(altLabel, 6);
			InputField altField;
			(altField = new InputField(true)).horizontalAlign = 3;
			altField.maxLength = 10;
			if (altNumber != null)
				altField.setText(altNumber);
			screen.addComponent(altField);
            form.addSeparator();
			form.addItem(altField, 3);
			// Once the primary field is full it submits, and altField is recorded as its owner;
			// the alternate value is sent under key 3017.
			primaryField.submitOnFull = true;
			primaryField.owner = altField;
			defaultCmd.putAttribute(altField, 3017);
		}
		FormItem footer = new TextItem(Messages.get(123));
		screen.addComponent(footer);
        form.addSeparator();
		form.addFooterItem(footer, 6);
		Vector cmds;
        (cmds = new Vector()).addElement(defaultCmd);
        screen.setMenuCommands(cmds);
        screen.fireRunsFirstCommand = true;
        ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * This has the same two fields as the link panel, but the alternate field is always shown, and
	 * command 1127 sends the primary value under key 3002.
	 */
	private static Screen buildEditPanel(Request req)
	{
		String altNumber = req.getString(0);
		Restorable handler = req.factory;
		Command cmd = new Command(1045, handler, Actions.labelB, 2, false);
        Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(264), (AppImage)null)).setSoftKeyCommand(cmd);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
        TextItem primaryLabel;
        (primaryLabel = new TextItem(Messages.get(90))).horizontalAlign = 2;
		screen.addComponent(primaryLabel);
        form.addSeparator();
		form.addItem(primaryLabel, 6);
		InputField primaryField;
        (primaryField = new InputField()).maxLength = 8;
		primaryField.submitOnFull = true;
		screen.addComponent(primaryField);
        form.addSeparator();
		form.addItem(primaryField, 3);
		TextItem altLabel;
        (altLabel = new TextItem(Messages.get(89))).horizontalAlign = 2;
		screen.addComponent(altLabel);
        form.addSeparator();
		form.addItem(altLabel, 6);
		InputField altField;
		(altField = new InputField()).horizontalAlign = 3;
		altField.maxLength = 10;
		if (altNumber != null)
			altField.setText(altNumber);
		screen.addComponent(altField);
        form.addSeparator();
		form.addItem(altField, 3);
		primaryField.owner = altField;
		Vector cmds = new Vector();
        Command reviewCmd;
        (reviewCmd = new Command(1127, handler, Messages.get(224), 2, true)).putAttribute(primaryField, 3002);
		reviewCmd.putAttribute(altField, 3017);
		cmds.addElement(reviewCmd);
        screen.setMenuCommands(cmds);
        screen.fireRunsFirstCommand = true;
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	private static Screen buildTextPanel(Request request)
	{
		Screen screen = ScreenFactory2.createItem(Messages.get(92), (AppImage)null);
		String prompt = request.text;
		Command backCommand = new Command(1045, request.factory, Actions.labelB, 2, false);
		screen.setSoftKeyCommand(backCommand);
        TextItem promptItem;
        (promptItem = new TextItem(prompt)).horizontalAlign = 2;
        screen.addComponent(promptItem);
		InputField pinField;
        (pinField = new InputField()).password = true;
        pinField.maxLength = 6;
		screen.addComponent(pinField);
        Vector cmds = new Vector();
		Command submitCmd;
        (submitCmd = new Command(1002, request.factory, Messages.get(94), 2, true)).putAttribute(pinField, 3000);
		cmds.addElement(submitCmd);
		screen.setMenuCommands(cmds);
        (cmds = new Vector()).addElement(new Command(1120, request.factory, Messages.get(259), 2, false));
        screen.setCommands(cmds);
        screen.softKeyMenu.setLayoutMode(2);
        FormLayout form;
        (form = new FormLayout()).addSpacerRow(promptItem.getPreferredHeight(), 5);
        form.addItem(promptItem, 6);
		form.addSeparator();
		form.addItem(pinField, 3);
		screen.addComponent(form);
		if (request.secondaryImage != null)
            ScreenFactory2.addImageRow(screen, request.secondaryImage, form);
        screen.fireRunsFirstCommand = true;
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Arguments by index: title, icon, rows, total count, unlock mode, more-rows flag,
	 * single-option flag.
	 */
	private Screen buildTablePanel(Request req)
	{
		String title = req.getString(0);
        AppImage icon = req.getItem(1);
        Vector rows = req.getVector(2);
        int totalRows = req.getInt(3);
        boolean unlockMode = req.getBoolean(4);
        boolean hasMoreRows = req.getBoolean(5);
        boolean singleOption = req.getBoolean(6);
        Restorable handler = req.factory;
		Submittable commands[];
        if (singleOption)
		{
            commands = new Submittable[] {
                new Command(1019, handler, Messages.get(20), 2, true)
            };
        } else
		{
            // The command showing a count appears only when totalRows is positive; its label reads
            // like "Label (3)".
            if (totalRows > 0)
			{
				StringBuffer label;
                (label = new StringBuffer(Messages.get(159))).append(" (").append(totalRows).append(")");
				commands = (new Submittable[] {
                    new Command(1019, handler, Messages.get(20), 2, true),
                    new Command(1051, handler, Messages.get(221), 1, false),
                    new Command(1030, handler, label.toString(), 1, false),
                    new Command(1023, handler, Messages.get(98), 2, false),
                    new Command(1049, handler, Actions.labelA, 1, false)
                });
            } else
			{
				commands = (new Submittable[] {
                    new Command(1019, handler, Messages.get(20), 2, true),
                    new Command(1051, handler, Messages.get(221), 1, false),
                    new Command(1023, handler, Messages.get(98), 2, false),
                    new Command(1049, handler, Actions.labelA, 1, false)
                });
            }
        }
		Screen screen = new Screen();
		// In unlock mode a fixed title replaces the given title, and no icon is set.
		if (unlockMode)
        {
			screen.setText(Messages.get(240));
        }
		else
        {
			screen.setText(title);
			screen.icon = icon;
		}
		screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(req.handler);
		if (rows.size() == 0)
		{
			screen.addComponent(new TextItem(Messages.get(270)));
		}
		else
		{
			// only the first four rows are listed, followed by a link to the rest
			if (rows.size() > 4 && !hasMoreRows)
			{
				for (int i = 0; i < 4; i++)
				{
					Object columns[];
                    PropagatingContainer row = buildRow(columns = (Object[])(Object[])rows.elementAt(i));
                    screen.addComponent(row);
				}
				Command moreCmd;
                moreCmd = new Command(1117, handler, Messages.get(251), 6, false);
				TextLabel labelledCmd;
                (labelledCmd = new TextLabel(moreCmd, true)).setStyle(1);
				// setDefaultItem runs a second time with false, after the constructor had already
				// attached it with true.
				labelledCmd.setDefaultItem(moreCmd, false);
				labelledCmd.normalEnabled = false;
				screen.addComponent(labelledCmd);
			} else
			{
				Enumeration enumeration = rows.elements();
				while (enumeration.hasMoreElements())
				{
					Object columns[];
                    PropagatingContainer row = buildRow(columns = (Object[])(Object[])enumeration.nextElement());
                    screen.addComponent(row);
				}
			}
			// The extras vector is read only when rows exist, and it must not be null.
			screen.addComponent(new SpacerItem(1));
			Vector optionalAds = req.extras;
            for (int i = 0; i < optionalAds.size(); i++) {
                screen.addComponent(ScreenFactory2.createTextItem((Submittable)optionalAds.elementAt(i)));
            }
        }
        screen.setCommandArray(commands);
        screen.softKeyMenu.setLayoutMode(1);
        ScreenFactory2.addImage(screen, req.secondaryImage, true);
		return screen;
	}

	/**
	 * Columns used: 0 is the balance text, 2 is the name, 3 is the command, and 6 is a Boolean
	 * highlight flag; the cast fails if index 6 is not a Boolean.
	 */
	private static PropagatingContainer buildRow(Object columns[])
	{
		String formattedBalance = (String)columns[0];
		String accountName = (String)columns[2];

		Command accountLink = (Command)columns[3];

		boolean hiliteNumbers = ((Boolean)columns[6]).booleanValue();

		PropagatingContainer pg = new PropagatingContainer();
		DockLayout rowLayout;
		(rowLayout = new DockLayout(false)).limitToHalf = true;
		pg.layoutListener = rowLayout;

		TextItem altColumnValue = new TextItem(formattedBalance);
		rowLayout.centerItem = altColumnValue;
		pg.addChild(altColumnValue);

		TextItem labelValue = new TextItem(accountName);
		rowLayout.rightItem = labelValue;
		pg.addChild(labelValue);

		pg.setDefaultItem(accountLink, true);
		pg.normalEnabled = false;
        pg.drawFrame = false;

		if (hiliteNumbers)
        {
			// The highlight colour is the same in both states, so focus does not change how the
			// name looks.
			labelValue.setTextColor(-7960954);
			labelValue.setHighlightColor(-7960954);
		}
		return pg;
	}

	/**
	 * The logo and serviceAccounts entries are matched to services by index and need at least as
	 * many entries as there are services.
	 */
	private static Screen buildListView(Request req)
	{
        FinancialInstitution service[] = (FinancialInstitution[])(FinancialInstitution[])req.getArg(0);
        AppImage logo[] = (AppImage[])(AppImage[])req.getArg(1);
        Vector serviceAccounts = req.getVector(2);
        boolean unlockMode = req.getBoolean(3);
        int totalRows = req.getInt(4);
        Restorable handler = req.factory;
		Submittable commands[];
		if (totalRows > 0)
		{
			StringBuffer label = new StringBuffer(Messages.get(159));
            label.append(" (").append(totalRows).append(")");
            commands = new Submittable[] {
                new Command(1019, handler, Messages.get(248), 2, true),
                new Command(1051, handler, Messages.get(221), 1, false),
                new Command(1030, handler, label.toString(), 1, false)
            };
		} else
		{
			commands = new Submittable[] {
                new Command(1019, handler, Messages.get(248), 2, true),
    			new Command(1051, handler, Messages.get(221), 1, false)
            };
		}
        Submittable optionalCommands[] = {
            new Command(1023, handler, Messages.get(98), 2, false),
    		new Command(1049, handler, Actions.labelA, 1, false)
		};
        Command backCommand = new Command(1001, handler, Actions.labelB, 2, false);
		Screen screen;
        (screen = new Screen()).setText(unlockMode ? Messages.get(240) : Messages.get(99));
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(backCommand);
		for (int i = 0; i < service.length; i++)
		{
			// A failure in one service is printed and that service is skipped, so the remaining
			// services still get built.
			try
			{
                PropagatingContainer pg;
				(pg = new PropagatingContainer()).layoutListener = new AlignLayout();
				Command cm = new Command(1105, handler, Messages.get(102), new Long(service[i].financialInstitutionId), 2, false);
				pg.setDefaultItem(cm, true);
                ScrollPanel headerCg = new ScrollPanel();
                DockLayout leftRight = new DockLayout(false);
                headerCg.layoutListener = leftRight;
				ImageAnchor logoItem;
                (logoItem = new ImageAnchor(logo[i])).setUniformMargin(3);
				headerCg.addChild(logoItem);
				leftRight.centerItem = logoItem;
				TextLabel nameLabel = new TextLabel(service[i].name, 1);
				headerCg.addChild(nameLabel);
				leftRight.leftItem = nameLabel;
				pg.addChild(headerCg);
                MidletAccount accounts[];
                if ((accounts = (MidletAccount[])(MidletAccount[])serviceAccounts.elementAt(i)).length == 0)
				{
					pg.addChild(new TextItem(Messages.get(270)));
				} else
				{
					for (int j = 0; j < accounts.length; j++)
					{
                        ScrollPanel subRow = new ScrollPanel();
						TextLabel nameCol = new TextLabel(accounts[j].accountName);
						TextLabel valueCol = new TextLabel(accounts[j].balance.toString());
						DockLayout subLayout = new DockLayout(false);
						subRow.layoutListener = subLayout;
						subLayout.leftItem = nameCol;
						subLayout.rightItem = valueCol;
						subRow.addChild(valueCol);
						subRow.addChild(nameCol);
                        pg.addChild(subRow);
						// highlighted values are greyed and marked with an asterisk
						if (accounts[j].detailRetrievalFailed)
						{
							valueCol.setTextColor(-7960954);
							valueCol.setHighlightColor(-7960954);
							valueCol.setText(new StringBuffer().append(valueCol.text).append("*").toString());
						}
					}
				}
				pg.normalEnabled = false;
                screen.addComponent(pg);
				// A spacer is placed between services, never after the last one.
				if (i < service.length - 1)
					screen.addComponent(new SpacerItem(1));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
        screen.setCommandArray(commands);
        screen.setOptionCommands(optionalCommands);
        screen.softKeyMenu.setLayoutMode(1);
		return screen;
	}

	/**
	 * The first service gets command 1032 and every later service gets 1031; the group whose id
	 * matches the current service gets focus.
	 */
	private Screen buildRadioGroup(Request req)
	{
		FinancialInstitution services[] = (FinancialInstitution[])(FinancialInstitution[])req.getArg(0);
        AppImage logos[] = (AppImage[])(AppImage[])req.getArg(1);
        FinancialInstitution curService = (FinancialInstitution)req.getArg(2);
        Restorable handler = req.factory;
		Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(103), (AppImage)null)).addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
		PropagatingContainer selectedGroup = null;
		for (int i = 0; i < services.length; i++)
		{
			FinancialInstitution service = services[i];
            PropagatingContainer radioGroup;
            (radioGroup = new PropagatingContainer()).layoutListener = new DockLayout(false);
			ImageAnchor logoItem = new ImageAnchor(logos[i]);
			radioGroup.addChild(logoItem);
			((DockLayout)radioGroup.layoutListener).centerItem = logoItem;
			TextLabel nameLabel = new TextLabel(service.name, 1);
			radioGroup.addChild(nameLabel);
			((DockLayout)radioGroup.layoutListener).leftItem = nameLabel;
			// The default command has an empty label and is attached without applying submit
			// attributes.
			radioGroup.setDefaultItem(new Command(1126, handler, "", service, 2, false), false);
			radioGroup.normalEnabled = false;
            if (i == 0)
				radioGroup.addChild(new Command(1032, handler, Messages.get(106), service, 6, false));
            else
                radioGroup.addChild(new Command(1031, handler, Messages.get(105), service, 6, false));
            if (curService != null && curService.financialInstitutionId == service.financialInstitutionId)
				selectedGroup = radioGroup;
            screen.addComponent(radioGroup);
		}
        selectItem(screen, selectedGroup);
		return screen;
	}

	/**
	 * Accounts are matched to the default by accountId, not by identity; the first account gets
	 * command 5029 and the others 5030.
	 */
	private Screen buildChoiceGroup(Request req)
	{
		MidletAccount accounts[] = (MidletAccount[])(MidletAccount[])req.getArg(0);
        MidletAccount defaultAccount = (MidletAccount)req.getArg(1);
        Restorable handler = req.factory;
		Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(104), (AppImage)null)).icon = req.primaryImage;
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
		TextLabel selectedLabel = null;
		for (int i = 0; i < accounts.length; i++)
		{
			MidletAccount account;
            TextLabel radioLabel;
            (radioLabel = new TextLabel((account = accounts[i]).accountName, 1)).normalEnabled = false;
			if (i == 0)
                radioLabel.addChild(new Command(5029, handler, Messages.get(106), account, 6, false));
            else
				radioLabel.addChild(new Command(5030, handler, Messages.get(105), account, 6, false));
            screen.addComponent(radioLabel);
			if (defaultAccount != null && account.accountId == defaultAccount.accountId)
				selectedLabel = radioLabel;
		}

        selectItem(screen, selectedLabel);
		return screen;
	}

	private static Screen buildConfirmPanel(Request req)
	{
		Restorable handler = req.factory;
		boolean de = req.getBoolean(0);
		Screen screen = ScreenFactory2.createItem(Messages.get(165), (AppImage)null);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
		String heading;
		if (de)
            heading = Messages.get(279);
		else
			heading = Messages.get(217);
		TextItem label;
        (label = new TextItem(heading)).horizontalAlign = 2;
		screen.addComponent(label);
        InputField pinField;
        (pinField = new InputField()).password = true;
		pinField.maxLength = 6;
		screen.addComponent(pinField);
        // Command -1 takes the soft key; submit 1103 joins the menu's items through addMenuCommand,
        // which adds it.
        Command cmd = new Command(-1, handler, Actions.labelF, 5, false);
		Command submit;
        (submit = new Command(1103, handler, Messages.get(218), 2, true)).putAttribute(pinField, 3003);
        screen.setSoftKeyCommand(cmd);
        screen.addMenuCommand(submit);
		form.addSeparator();
		form.addItem(label, 6);
		form.addSeparator();
		form.addItem(pinField, 3);
		screen.fireRunsFirstCommand = true;
		ScreenFactory2.applyDefaultStyle(screen);
		return screen;
	}

	private static Screen buildButtonBar(Request request)
	{
		Restorable handler = request.factory;
		Screen screen = ScreenFactory2.createItem(Messages.get(97), (AppImage)null);
        Command browseCommand = new Command(1111, handler, Messages.get(238), 1, true);
        Command lockCommand = new Command(1058, handler, Messages.get(202), 1, false);
        PropagatingContainer browseItem;
        PropagatingContainer lockItem;
        AppImage browse_image = null;
        AppImage lock_image = null;
        // A missing icon image is not fatal, since a null image is passed on to the header group.
        try {
            browse_image = AppState.getApp().loadImage("browse_20x20.png");
        } catch (IOException e) {
            // shown without an icon
        }
        try {
            lock_image = AppState.getApp().loadImage("lock_20x20.png");
        } catch (IOException e) {
            // shown without an icon
        }
        (browseItem = ScreenFactory2.createHeaderGroup(browseCommand, browse_image, Messages.get(245), Messages.get(246))).normalEnabled = false;
        (lockItem = ScreenFactory2.createHeaderGroup(lockCommand, lock_image, Messages.get(202), Messages.get(247))).normalEnabled = false;
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
        screen.addComponent(browseItem);
        screen.addComponent(new SpacerItem(1));
        screen.addComponent(lockItem);
		return screen;
	}

	/**
	 * Organisations without a support number show the fallback text and get no call command, even
	 * when showCallActions is set.
	 */
	private static Screen buildSummaryPanel(Request request)
	{
        FinancialInstitution orgs[] = (FinancialInstitution[])(FinancialInstitution[])request.getArg(0);
        AppImage logos[] = (AppImage[])(AppImage[])request.getArg(1);
        boolean showCallActions = request.getBoolean(2);
        Submittable backCmd = request.handler;
        Restorable handler = request.factory;
        Screen screen;
        (screen = ScreenFactory2.createItem(Messages.get(289), (AppImage)null)).addComponent(new AlignLayout());
		String misc = Messages.get(294);
		for (int i = 0; i < orgs.length; i++)
		{
			PhoneNumber supportNumber = orgs[i].supportNumber;
			PropagatingContainer orgItem = ScreenFactory2.createLabelledImageGroup(orgs[i].name, supportNumber != null ? supportNumber.toString() : misc, logos[i]);
			if (supportNumber != null && showCallActions)
				orgItem.setDefaultItemWithLabel(new Command(5033, handler, Actions.labelG, supportNumber.number, 2, false), true, Actions.labelG);
			screen.addComponent(orgItem);
		}

		screen.setSoftKeyCommand(backCmd);
		// Only the first extra handler is added, and only when the handlers vector is present and
		// not empty.
		if (request.handlers != null && request.handlers.size() > 0)
            screen.setMenuCommand((Submittable)request.handlers.elementAt(0));
		return screen;
	}

	/**
	 * A null item leaves the focus as it was; otherwise the item is focused, stored as the pane's
	 * focus, and the animating flag is set.
	 */
	private static void selectItem(Screen screen, FormItem item)
	{
		if (item != null)
		{
			item.setFocused(true);
			screen.pane.focusedChild = item;
			screen.animating = true;
		}
	}

	/**
	 * Maps a request type to its builder; unknown types return null, so callers have to check the
	 * result.
	 */
	public final Screen createPanel(Request req)
	{
		switch (req.type)
		{
        case 7103:
            return buildFormPanel(req);

        case 7107:
            return buildPasswordForm(req);

        case 7101:
            return buildListPanel(req);

        case 7110:
            return buildLinkPanel(req);

        case 7102:
            return buildEditPanel(req);

        case 7108:
            return buildTextPanel(req);

        case 7112:
            return buildTablePanel(req);

        case 7106:
            return buildListView(req);

        case 7100:
            return buildRadioGroup(req);

        case 7099:
            return buildChoiceGroup(req);

        case 7111:
            return buildConfirmPanel(req);

        case 7118:
            return buildButtonBar(req);

        case 7033:
            return buildSummaryPanel(req);
        }

		return null;
	}
}
