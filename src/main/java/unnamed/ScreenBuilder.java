/*
 * Builds the application's screens from a Request, choosing a builder by the request's numeric
 * type in createPanel and returning null for any type it does not handle. Each builder reads its
 * arguments from the request by position through getString, getBoolean, getInt, getVector or
 * getArg, creates a Screen, adds its components and arranges them with a FormLayout, AlignLayout
 * or DockLayout. Commands carry a numeric id and, in most builders, the request's factory as their
 * target, and putAttribute ties each input field to a command under a numeric key from 3000
 * upward. The PIN, activation and time-zone builders finish with ScreenDispatcher's default style,
 * while the two order screens hand a preselected entry to selectItem for focus.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ScreenBuilder
{

	/**
	 * Builds the new-PIN screen with two password fields of at most six characters. The first
	 * field goes under key 3003 and the confirmation under 3004, both on the single menu command
	 * 1021, while the soft key runs exit command 1001.
	 */
	private static Screen buildCreatePinPanel(Request request)
	{
		Restorable handler = request.factory;
		Command exitCommand = new Command(1001, handler, Actions.exitText, 2, false);
		Screen screen = ScreenDispatcher.createItem(Messages.get(77), null);
		FormLayout form = new FormLayout();
		// The form is attached first, and each label and field is added to the screen directly and
		// then, near the end, registered with the form through a separator and addItem, with
		// labels at 6 and fields at 3.
		screen.addComponent(form);
		screen.setSoftKeyCommand(exitCommand);
		TextItem pinLabel;
		(pinLabel = new TextItem(Messages.get(78))).horizontalAlign = 2;
        screen.addComponent(pinLabel);
		InputField pinField;
		(pinField = new InputField()).password = true;
		pinField.maxLength = 6;
		screen.addComponent(pinField);
		TextItem confirmLabel;
        (confirmLabel = new TextItem(Messages.get(79))).widthHint = -2;
		screen.addComponent(confirmLabel);
		InputField confirmField = new InputField();
		// Unlike the other labels, the confirmation label's alignment is set only after its field
		// is created, and it alone gets widthHint -2.
		confirmLabel.horizontalAlign = 2;
		confirmField.password = true;
		confirmField.maxLength = 6;
		screen.addComponent(confirmField);
        Vector commands = new Vector();
		Command cmd;
		(cmd = new Command(1021, handler, Messages.get(224), false)).putAttribute(pinField, 3003);
		cmd.putAttribute(confirmField, 3004);
		commands.addElement(cmd);
		screen.setMenuCommands(commands);
		form.addSeparator();
		form.addItem(pinLabel, 6);
		form.addSeparator();
		form.addItem(pinField, 3);
		form.addSeparator();
		form.addItem(confirmLabel, 6);
		form.addSeparator();
		form.addItem(confirmField, 3);
		screen.fireRunsFirstCommand = true;
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Builds the change-PIN screen with current, new and confirmation password fields under keys
	 * 3005, 3006 and 3007 on command 1041. The soft key comes from Request.getLeftSoftKey rather
	 * than from a command built here.
	 */
	private static Screen buildChangePinPanel(Request request)
	{
		Restorable handler = request.factory;
		boolean longHeading = request.getBoolean(0);
		Command command = Request.getLeftSoftKey();
		Screen screen = ScreenDispatcher.createItem(Messages.get(80), null);
		FormLayout form = new FormLayout();
		screen.addComponent(form);
		screen.setSoftKeyCommand(command);
		String heading;
		// Request argument 0 picks the heading: true selects message 278 and false selects message
		// 81.
		if (longHeading)
            heading = Messages.get(278);
		else
			heading = Messages.get(81);
		TextItem headingItem;
        (headingItem = new TextItem(heading)).horizontalAlign = 2;
		screen.addComponent(headingItem);
		InputField currentPinField;
        (currentPinField = new InputField()).password = true;
		currentPinField.maxLength = 6;
		screen.addComponent(currentPinField);
        TextItem newPinLabel;
        (newPinLabel = new TextItem(Messages.get(82))).horizontalAlign = 2;
		screen.addComponent(newPinLabel);
        InputField newPinField;
        (newPinField = new InputField()).password = true;
		newPinField.maxLength = 6;
		screen.addComponent(newPinField);
        TextItem confirmPinLabel;
        (confirmPinLabel = new TextItem(Messages.get(83))).horizontalAlign = 2;
		screen.addComponent(confirmPinLabel);
        InputField confirmPinField;
        (confirmPinField = new InputField()).password = true;
		confirmPinField.maxLength = 6;
		screen.addComponent(confirmPinField);
        Vector commands = new Vector();
		Command cmd;
		(cmd = new Command(1041, handler, Messages.get(80), 2, true)).putAttribute(currentPinField, 3005);
		cmd.putAttribute(newPinField, 3006);
		cmd.putAttribute(confirmPinField, 3007);
		commands.addElement(cmd);
		screen.setMenuCommands(commands);
		form.addSeparator();
		form.addItem(headingItem, 6);
		form.addSeparator();
		form.addItem(currentPinField, 3);
		form.addSeparator();
		form.addItem(newPinLabel, 6);
		form.addSeparator();
		form.addItem(newPinField, 3);
		form.addSeparator();
		form.addItem(confirmPinLabel, 6);
		form.addSeparator();
		form.addItem(confirmPinField, 3);
		screen.fireRunsFirstCommand = true;
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Builds a single-choice list from the strings in argument 0, with the entry at argument 1
	 * preselected, and submits it through command 1054 under key 3008. The request's handler, not
	 * a new command, becomes the soft key.
	 */
	private static Screen buildTimeZonePanel(Request request)
	{
        Submittable handler = request.handler;
		Restorable factory = request.factory;
		Vector values = request.getVector(0);
		int selectIndex = request.getInt(1);
		Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(84), null)).setSoftKeyCommand(handler);
        FormItem prompt;
        (prompt = new TextLabel(Messages.get(85))).horizontalAlign = 2;
        screen.addComponent(prompt);
        SelectableList selectList;
        (selectList = new SelectableList(values)).setSelectedIndex(selectIndex);
		// The list starts 5 past the prompt's current width at y 10, so a prompt 60 wide places it
		// at x 65.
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
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * When hidePhone is true, only the eight-digit primary field is shown and sent under key 3001.
	 */
	private static Screen buildActivationPanel(Request req)
	{
		// Argument 0 is an optional phone number used to prefill the alternate field, and argument
		// 1 is the hidePhone flag.
		String phoneNumber = req.getString(0);
		boolean hidePhone = req.getBoolean(1);
		Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(202), null)).setSoftKeyCommand(req.handler);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
		TextItem codeLabel;
        (codeLabel = new TextItem(Messages.get(122))).horizontalAlign = 2;
		screen.addComponent(codeLabel);
        form.addSeparator();
		form.addItem(codeLabel, 6);
		InputField codeField;
		(codeField = new InputField(true)).horizontalAlign = 3;
		codeField.maxLength = 8;
		screen.addComponent(codeField);
        form.addSeparator();
		form.addItem(codeField, 3);
		Command activateCmd;
        (activateCmd = new Command(1020, req.factory, Messages.get(202), 2, true)).putAttribute(codeField, 3001);
		if (!hidePhone)
		{
            TextItem phoneLabel;
            (phoneLabel = new TextItem(Messages.get(89))).horizontalAlign = 2;
			screen.addComponent(phoneLabel);
            form.addSeparator();
			form.addItem(phoneLabel, 6);
			InputField phoneField;
			(phoneField = new InputField(true)).horizontalAlign = 3;
			phoneField.maxLength = 10;
			// A null number leaves the phone field with whatever text InputField starts with.
			if (phoneNumber != null)
				phoneField.setText(phoneNumber);
			screen.addComponent(phoneField);
            form.addSeparator();
			form.addItem(phoneField, 3);
			// Once the primary field is full it submits, and phoneField is recorded as its owner;
			// the alternate value is sent under key 3017.
			codeField.submitOnFull = true;
			codeField.owner = phoneField;
			activateCmd.putAttribute(phoneField, 3017);
		}
		FormItem footer = new TextItem(Messages.get(123));
		screen.addComponent(footer);
        form.addSeparator();
		// The footer goes in through addFooterItem instead of addItem, after its own separator.
		form.addFooterItem(footer, 6);
		Vector cmds;
        (cmds = new Vector()).addElement(activateCmd);
        screen.setMenuCommands(cmds);
        screen.fireRunsFirstCommand = true;
        ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Builds the reactivation screen, which always shows both the eight-character code field and
	 * the ten-character phone field. The code field goes under key 3002 and the phone field under
	 * 3017 on command 1127. Unlike the activation screen, the code field submits when full in
	 * every case, and both fields use the no-argument InputField constructor.
	 */
	private static Screen buildReactivationPanel(Request req)
	{
		String phoneNumber = req.getString(0);
		Restorable handler = req.factory;
		Command exitCmd = new Command(1045, handler, Actions.exitText, 2, false);
        Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(264), null)).setSoftKeyCommand(exitCmd);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
        TextItem codeLabel;
        (codeLabel = new TextItem(Messages.get(90))).horizontalAlign = 2;
		screen.addComponent(codeLabel);
        form.addSeparator();
		form.addItem(codeLabel, 6);
		InputField codeField;
        (codeField = new InputField()).maxLength = 8;
		codeField.submitOnFull = true;
		screen.addComponent(codeField);
        form.addSeparator();
		form.addItem(codeField, 3);
		TextItem phoneLabel;
        (phoneLabel = new TextItem(Messages.get(89))).horizontalAlign = 2;
		screen.addComponent(phoneLabel);
        form.addSeparator();
		form.addItem(phoneLabel, 6);
		InputField phoneField;
		(phoneField = new InputField()).horizontalAlign = 3;
		phoneField.maxLength = 10;
		// A null phone number leaves the field empty rather than setting null text.
		if (phoneNumber != null)
			phoneField.setText(phoneNumber);
		screen.addComponent(phoneField);
        form.addSeparator();
		form.addItem(phoneField, 3);
		codeField.owner = phoneField;
		Vector cmds = new Vector();
        Command reactivateCmd;
        (reactivateCmd = new Command(1127, handler, Messages.get(224), 2, true)).putAttribute(codeField, 3002);
		reactivateCmd.putAttribute(phoneField, 3017);
		cmds.addElement(reactivateCmd);
        screen.setMenuCommands(cmds);
        screen.fireRunsFirstCommand = true;
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Builds the PIN-entry screen. The prompt comes from request.text and the six-character PIN is
	 * submitted under key 3000 by menu command 1002. Command 1120 goes in a separate list through
	 * setCommands, and an image row is added only when the request carries a secondary image.
	 */
	private static Screen buildPinLoginPanel(Request request)
	{
		Screen screen = ScreenDispatcher.createItem(Messages.get(92), null);
		String prompt = request.text;
		Command exitCommand = new Command(1045, request.factory, Actions.exitText, 2, false);
		screen.setSoftKeyCommand(exitCommand);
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
            ScreenDispatcher.addImageRow(screen, request.secondaryImage, form);
        screen.fireRunsFirstCommand = true;
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	/**
	 * Arguments by index: title, icon, rows, pending count, unlock mode, show-all flag,
	 * multiple-institutions flag.
	 */
	private Screen buildAccountSummary(Request req)
	{
		String title = req.getString(0);
        AppImage icon = req.getItem(1);
        Vector rows = req.getVector(2);
        int pendingCount = req.getInt(3);
        boolean unlockMode = req.getBoolean(4);
        boolean showAll = req.getBoolean(5);
        boolean multipleInstitutions = req.getBoolean(6);
        Restorable handler = req.factory;
		Submittable commands[];
        // With several institutions the summary offers only command 1019. Otherwise it offers
        // 1019, 1051, 1023 and help 1049, plus the counted command 1030 when pendingCount is
        // positive.
        if (multipleInstitutions)
		{
            commands = new Submittable[] {
                new Command(1019, handler, Messages.get(20), 2, true)
            };
        } else
		{
            // The command showing a count appears only when pendingCount is positive; its label reads
            // like "Label (3)".
            if (pendingCount > 0)
			{
				StringBuffer label;
                (label = new StringBuffer(Messages.get(159))).append(" (").append(pendingCount).append(")");
				commands = (new Submittable[] {
                    new Command(1019, handler, Messages.get(20), 2, true),
                    new Command(1051, handler, Messages.get(221), 1, false),
                    new Command(1030, handler, label.toString(), 1, false),
                    new Command(1023, handler, Messages.get(98), 2, false),
                    new Command(1049, handler, Actions.helpLabel, 1, false)
                });
            } else
			{
				commands = (new Submittable[] {
                    new Command(1019, handler, Messages.get(20), 2, true),
                    new Command(1051, handler, Messages.get(221), 1, false),
                    new Command(1023, handler, Messages.get(98), 2, false),
                    new Command(1049, handler, Actions.helpLabel, 1, false)
                });
            }
        }
		Screen screen = new Screen();
		// In unlock mode the title is replaced by message 240 and the icon from argument 1 is not
		// applied.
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
		// With no rows only message 270 is shown, and the spacer and the extras items below are
		// skipped.
		if (rows.size() == 0)
		{
			screen.addComponent(new TextItem(Messages.get(270)));
		}
		else
		{
			// only the first four rows are listed, followed by a link to the rest
			if (rows.size() > 4 && !showAll)
			{
				// For example, six rows with showAll false list rows 0 to 3 and then the link
				// built from command 1117; with showAll true, or with four rows or fewer, every
				// row is listed.
				for (int i = 0; i < 4; i++)
				{
                    PropagatingContainer row = buildAccountRow((Object[])rows.elementAt(i));
                    screen.addComponent(row);
				}
				Command moreCmd;
                moreCmd = new Command(1117, handler, Messages.get(251), 6, false);
				TextLabel labelledCmd;
                (labelledCmd = new TextLabel(moreCmd, true)).setStyle(1);
				labelledCmd.setDefaultItem(moreCmd, false);
				labelledCmd.normalEnabled = false;
				screen.addComponent(labelledCmd);
			} else
			{
				Enumeration enumeration = rows.elements();
				while (enumeration.hasMoreElements())
				{
                    PropagatingContainer row = buildAccountRow((Object[])enumeration.nextElement());
                    screen.addComponent(row);
				}
			}
			screen.addComponent(new SpacerItem(1));
			Vector optionalAds = req.extras;
            // The request's extras must be non-null here, and each element must be a Submittable,
            // because every one is turned into a text item.
            for (int i = 0; i < optionalAds.size(); i++) {
                screen.addComponent(ScreenDispatcher.createTextItem((Submittable)optionalAds.elementAt(i)));
            }
        }
        // The command array and soft-key menu mode 1 are set after all components, and the
        // secondary image is handed to addImage with true whether or not it is null.
        screen.setCommandArray(commands);
        screen.softKeyMenu.setLayoutMode(1);
        ScreenDispatcher.addImage(screen, req.secondaryImage, true);
		return screen;
	}

	/**
	 * Columns used: 0 is the account name, 2 is the balance text, 3 is the command, and 6 is a Boolean
	 * highlight flag; the cast fails if index 6 is not a Boolean.
	 */
	private static PropagatingContainer buildAccountRow(Object columns[])
	{
		String accountName = (String)columns[0];
		String balance = (String)columns[2];

		Command accountLink = (Command)columns[3];

		boolean greyBalance = ((Boolean)columns[6]).booleanValue();

		// Each row uses a DockLayout limited to half, with the name in the centre slot and the
		// balance in the right slot.
		PropagatingContainer row = new PropagatingContainer();
		DockLayout rowLayout;
		(rowLayout = new DockLayout(false)).limitToHalf = true;
		row.layoutListener = rowLayout;

		TextItem nameItem = new TextItem(accountName);
		rowLayout.centerItem = nameItem;
		row.addChild(nameItem);

		TextItem balanceItem = new TextItem(balance);
		rowLayout.rightItem = balanceItem;
		row.addChild(balanceItem);

		// The account's command becomes the row's default item, so selecting the row runs that
		// command.
		row.setDefaultItem(accountLink, true);
		row.normalEnabled = false;
        row.drawFrame = false;

		if (greyBalance)
        {
			// The highlight colour is the same in both states, so focus does not change how the
			// balance looks.
			balanceItem.setTextColor(-7960954);
			balanceItem.setHighlightColor(-7960954);
		}
		return row;
	}

	/**
	 * The logos and institutionAccounts entries are matched to institutions by index and need at least
	 * as many entries as there are institutions.
	 */
	private static Screen buildInstitutionAccounts(Request req)
	{
        FinancialInstitution institutions[] = (FinancialInstitution[])req.getArg(0);
        AppImage logos[] = (AppImage[])req.getArg(1);
        Vector institutionAccounts = req.getVector(2);
        boolean unlockMode = req.getBoolean(3);
        int pendingCount = req.getInt(4);
        Restorable handler = req.factory;
		Submittable commands[];
		// A positive pendingCount adds command 1030 with a label like the summary's, so 2 gives
		// "label (2)". Zero or negative counts leave just 1019 and 1051.
		if (pendingCount > 0)
		{
			StringBuffer label = new StringBuffer(Messages.get(159));
            label.append(" (").append(pendingCount).append(")");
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
        // Unlike the summary screen, 1023 and help 1049 are kept out of the main array and passed
        // separately through setOptionCommands.
        Submittable optionalCommands[] = {
            new Command(1023, handler, Messages.get(98), 2, false),
    		new Command(1049, handler, Actions.helpLabel, 1, false)
		};
        Command backCommand = new Command(1001, handler, Actions.exitText, 2, false);
		Screen screen;
        (screen = new Screen()).setText(unlockMode ? Messages.get(240) : Messages.get(99));
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(backCommand);
		for (int i = 0; i < institutions.length; i++)
		{
			// A failure in one institution is printed and that institution is skipped, so the remaining
			// institutions still get built.
			try
			{
                PropagatingContainer group;
				(group = new PropagatingContainer()).layoutListener = new AlignLayout();
				// Each institution's group selects through command 1105, which carries that
				// institution's id wrapped as a Long.
				Command selectCmd = new Command(1105, handler, Messages.get(102), new Long(institutions[i].financialInstitutionId), 2, false);
				group.setDefaultItem(selectCmd, true);
                ScrollPanel header = new ScrollPanel();
                DockLayout leftRight = new DockLayout(false);
                header.layoutListener = leftRight;
				ImageAnchor logoItem;
                (logoItem = new ImageAnchor(logos[i])).setUniformMargin(3);
				header.addChild(logoItem);
				leftRight.centerItem = logoItem;
				TextLabel nameLabel = new TextLabel(institutions[i].name, 1);
				header.addChild(nameLabel);
				leftRight.leftItem = nameLabel;
				group.addChild(header);
                MidletAccount accounts[];
                // The element at i must be a MidletAccount array, or the cast throws inside the
                // try and the catch below skips the institution. An empty array shows message 270
                // instead of rows.
                if ((accounts = (MidletAccount[])institutionAccounts.elementAt(i)).length == 0)
				{
					group.addChild(new TextItem(Messages.get(270)));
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
						// Children are added value first, then name, while the DockLayout fields
						// put the name on the left and the value on the right.
						subRow.addChild(valueCol);
						subRow.addChild(nameCol);
                        group.addChild(subRow);
						// highlighted values are greyed and marked with an asterisk
						if (accounts[j].detailRetrievalFailed)
						{
							valueCol.setTextColor(-7960954);
							valueCol.setHighlightColor(-7960954);
							// The asterisk is appended to the already formatted balance, so
							// "12.50" becomes "12.50*".
							valueCol.setText(new StringBuffer().append(valueCol.text).append("*").toString());
						}
					}
				}
				group.normalEnabled = false;
                screen.addComponent(group);
				// A spacer is placed between institutions, never after the last one.
				if (i < institutions.length - 1)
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
	 * The first institution gets command 1032 and every later one gets 1031; the group whose id
	 * matches the current institution gets focus.
	 */
	private Screen buildBankOrder(Request req)
	{
		FinancialInstitution institutions[] = (FinancialInstitution[])req.getArg(0);
        AppImage logos[] = (AppImage[])req.getArg(1);
        FinancialInstitution currentInstitution = (FinancialInstitution)req.getArg(2);
        Restorable handler = req.factory;
		Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(103), null)).addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
		// If several institutions share the current id, the last one wins. A null current
		// institution or no match leaves selectItem with nothing to focus.
		PropagatingContainer selectedGroup = null;
		for (int i = 0; i < institutions.length; i++)
		{
			FinancialInstitution institution = institutions[i];
            PropagatingContainer radioGroup;
            (radioGroup = new PropagatingContainer()).layoutListener = new DockLayout(false);
			ImageAnchor logoItem = new ImageAnchor(logos[i]);
			radioGroup.addChild(logoItem);
			((DockLayout)radioGroup.layoutListener).centerItem = logoItem;
			TextLabel nameLabel = new TextLabel(institution.name, 1);
			radioGroup.addChild(nameLabel);
			((DockLayout)radioGroup.layoutListener).leftItem = nameLabel;
			// The invisible default command 1126 with an empty label carries the institution
			// object and is not added as a separate child.
			radioGroup.setDefaultItem(new Command(1126, handler, "", institution, 2, false), false);
			radioGroup.normalEnabled = false;
            // The first entry gets command 1032 with message 106 and each later entry gets 1031
            // with message 105, all with style 6.
            if (i == 0)
				radioGroup.addChild(new Command(1032, handler, Messages.get(106), institution, 6, false));
            else
                radioGroup.addChild(new Command(1031, handler, Messages.get(105), institution, 6, false));
            // Matching is by financialInstitutionId rather than object identity, so a separately
            // loaded copy of the current institution still selects its group.
            if (currentInstitution != null && currentInstitution.financialInstitutionId == institution.financialInstitutionId)
				selectedGroup = radioGroup;
            screen.addComponent(radioGroup);
		}
        selectItem(screen, selectedGroup);
		return screen;
	}

	/**
	 * Builds the account-ordering screen from the accounts in argument 0, with the request's
	 * primary image as icon. The first account gets command 5029 and every later one gets 5030.
	 * The label whose accountId equals that of the default account in argument 1 is focused.
	 */
	private Screen buildAccountOrder(Request req)
	{
		MidletAccount accounts[] = (MidletAccount[])req.getArg(0);
        MidletAccount defaultAccount = (MidletAccount)req.getArg(1);
        Restorable handler = req.factory;
		Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(104), null)).icon = req.primaryImage;
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
		TextLabel selectedLabel = null;
		for (int i = 0; i < accounts.length; i++)
		{
			MidletAccount account;
            TextLabel radioLabel;
            (radioLabel = new TextLabel((account = accounts[i]).accountName, 1)).normalEnabled = false;
			// The commands are added as children of the label itself through TextLabel.addChild.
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

	/**
	 * Builds the deactivation screen with one six-character PIN field under key 3003, the same key
	 * the create-PIN screen uses for its first field.
	 */
	private static Screen buildDeactivatePanel(Request req)
	{
		Restorable handler = req.factory;
		boolean longHeading = req.getBoolean(0);
		Screen screen = ScreenDispatcher.createItem(Messages.get(165), null);
        FormLayout form = new FormLayout();
		screen.addComponent(form);
		String heading;
		// Request argument 0 picks the heading: true selects message 279 and false selects message
		// 217.
		if (longHeading)
            heading = Messages.get(279);
		else
			heading = Messages.get(217);
		TextItem headingItem;
        (headingItem = new TextItem(heading)).horizontalAlign = 2;
		screen.addComponent(headingItem);
        InputField pinField;
        (pinField = new InputField()).password = true;
		pinField.maxLength = 6;
		screen.addComponent(pinField);
        // Command -1 takes the soft key; submit 1103 joins the menu's items through addMenuCommand,
        // which adds it.
        Command cancelCmd = new Command(-1, handler, Actions.cancelLabel, 5, false);
		Command submit;
        (submit = new Command(1103, handler, Messages.get(218), 2, true)).putAttribute(pinField, 3003);
        screen.setSoftKeyCommand(cancelCmd);
        screen.addMenuCommand(submit);
		form.addSeparator();
		form.addItem(headingItem, 6);
		form.addSeparator();
		form.addItem(pinField, 3);
		screen.fireRunsFirstCommand = true;
		ScreenDispatcher.applyDefaultStyle(screen);
		return screen;
	}

	private static Screen buildMorePanel(Request request)
	{
		Restorable handler = request.factory;
		Screen screen = ScreenDispatcher.createItem(Messages.get(97), null);
        // Command 1111 is created with true as its last argument and 1058 with false, both with
        // style 1.
        Command browseCommand = new Command(1111, handler, Messages.get(238), 1, true);
        Command activateCommand = new Command(1058, handler, Messages.get(202), 1, false);
        PropagatingContainer browseItem;
        PropagatingContainer activateItem;
        AppImage browseImage = null;
        AppImage lockImage = null;
        // Each icon loads separately, so a missing browse image does not stop the lock image from
        // loading; a failed load leaves that icon null for createHeaderGroup.
        try {
            browseImage = AppState.getApp().loadImage("browse_20x20.png");
        } catch (IOException e) {
            // shown without an icon
        }
        try {
            lockImage = AppState.getApp().loadImage("lock_20x20.png");
        } catch (IOException e) {
            // shown without an icon
        }
        (browseItem = ScreenDispatcher.createHeaderGroup(browseCommand, browseImage, Messages.get(245), Messages.get(246))).normalEnabled = false;
        (activateItem = ScreenDispatcher.createHeaderGroup(activateCommand, lockImage, Messages.get(202), Messages.get(247))).normalEnabled = false;
        screen.addComponent(new AlignLayout());
		screen.setSoftKeyCommand(Request.getLeftSoftKey());
        screen.addComponent(browseItem);
        screen.addComponent(new SpacerItem(1));
        screen.addComponent(activateItem);
		return screen;
	}

	/**
	 * Lists each institution from argument 0 with its logo from argument 1 and its support number,
	 * and can attach call commands. The request's handler is the soft key and the first entry of
	 * request.handlers, if any, is the menu command.
	 */
	private static Screen buildSupportPanel(Request request)
	{
        FinancialInstitution institutions[] = (FinancialInstitution[])request.getArg(0);
        AppImage logos[] = (AppImage[])request.getArg(1);
        boolean showCallActions = request.getBoolean(2);
        Submittable backCmd = request.handler;
        Restorable handler = request.factory;
        Screen screen;
        (screen = ScreenDispatcher.createItem(Messages.get(289), null)).addComponent(new AlignLayout());
		String noNumber = Messages.get(294);
		for (int i = 0; i < institutions.length; i++)
		{
			PhoneNumber supportNumber = institutions[i].supportNumber;
			// An institution without a support number shows message 294 in place of the number.
			PropagatingContainer institutionItem = ScreenDispatcher.createLabelledImageGroup(institutions[i].name, supportNumber != null ? supportNumber.toString() : noNumber, logos[i]);
			// A call command 5033 with the raw number is attached only when a number exists and
			// argument 2 allows call actions.
			if (supportNumber != null && showCallActions)
				institutionItem.setDefaultItemWithLabel(new Command(5033, handler, Actions.callLabel, supportNumber.number, 2, false), true, Actions.callLabel);
			screen.addComponent(institutionItem);
		}

		screen.setSoftKeyCommand(backCmd);
		// Only the first handler is used; later entries are ignored, and a null or empty list sets
		// no menu command.
		if (request.handlers != null && request.handlers.size() > 0)
            screen.setMenuCommand((Submittable)request.handlers.elementAt(0));
		return screen;
	}

	/**
	 * Gives an item focus on a screen: marks it focused, makes it the pane's focusedChild and sets
	 * the screen's animating flag. A null item changes nothing.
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
	 * Dispatches on req.type to the matching builder; any other type, such as 7104, returns null,
	 * so callers must handle a missing screen.
	 */
	public final Screen createPanel(Request req)
	{
		switch (req.type)
		{
        case 7103:
            return buildCreatePinPanel(req);

        case 7107:
            return buildChangePinPanel(req);

        case 7101:
            return buildTimeZonePanel(req);

        case 7110:
            return buildActivationPanel(req);

        case 7102:
            return buildReactivationPanel(req);

        case 7108:
            return buildPinLoginPanel(req);

        case 7112:
            return buildAccountSummary(req);

        case 7106:
            return buildInstitutionAccounts(req);

        case 7100:
            return buildBankOrder(req);

        case 7099:
            return buildAccountOrder(req);

        case 7111:
            return buildDeactivatePanel(req);

        case 7118:
            return buildMorePanel(req);

        case 7033:
            return buildSupportPanel(req);
        }

		return null;
	}
}
