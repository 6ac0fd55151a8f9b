package unnamed;

import java.util.Vector;

public final class ColumnComponentFactory
{
  /**
   * Each vector entry is an Object array of {AppImage, String, String, Command}; other shapes
   * fail with a ClassCastException. A null vector would fail at size().
   */
  private static Screen buildColumnPanel(Request request)
  {
    Vector accounts = request.getVector(0);
    Screen form = ScreenDispatcher.createItem(Messages.get(221), request.primaryImage);
    form.setSoftKeyCommand(request.handler);
    form.setMenuCommands(request.handlers);
    form.setListener(new AlignLayout());
    for (int i = 0; i < accounts.size(); i++)
    {
      Object[] entry = (Object[]) accounts.elementAt(i);
      FormItem item = ScreenDispatcher.createImageAndLabels((AppImage) entry[0], (String) entry[1], (String) entry[2]);
      // The entry's command becomes the item's default action, and normal enabling is switched
      // off.
      item.setDefaultItem((Command) entry[3], true);
      item.normalEnabled = false;
      form.addComponent(item);
    }
    return form;
  }

  /**
   * Only type 7115 is handled here; any other type returns null.
   */
  public final Screen create(Request request)
  {
    switch (request.type)
    {
      case 7115:
        return buildColumnPanel(request);
    }
    return null;
  }

}
