package unnamed;

import java.util.Vector;

/**
 * Maps request types to screens; unknown types give null.
 */
public final class ViewFactory {

    private static Screen buildForm(Request requestobject) {
        Vector vector = requestobject.getVector(0);
        Screen component = ScreenFactory2.createItem(Messages.get(159), requestobject.primaryImage);
        component.setSoftKeyCommand(requestobject.handler);
        component.setMenuCommands(requestobject.handlers);
        component.setListener(new AlignLayout());
        for(int i = 0; i < vector.size(); i++) {
            // Each entry is [ComponentType, String, String, Command]; any other shape fails the
            // casts.
            Object[] aobj = (Object[])(Object[])vector.elementAt(i);
            FormItem panel;
            (panel = ScreenFactory2.createImageAndLabels((AppImage)aobj[0], (String)aobj[1], (String)aobj[2])).normalEnabled = false;
            panel.setDefaultItem((Command)aobj[3], true);
            component.addComponent(panel);
        }

        component.softKeyMenu.setLayoutMode(1);
        return component;
    }

    public final Screen createComponent(Request requestobject) {
        switch(requestobject.type) {
            case 7114:
                return buildForm(requestobject);
            default:
                return null;
        }
    }
}
