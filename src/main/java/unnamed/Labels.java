/*
 * Gives the screens fixed strings as static constants, each fetched from Messages by number.
 * Several names share one message: OK, ok and okLabel take 1, EXIT, exit and CONFIRM_EXIT take 2,
 * and toLabel and toAccount take 14. Changing one index changes only that name.
 */
package unnamed;

public final class Labels {
  /**
   * Command labels, captions and titles read from Messages once, when the class initializes. Each
   * is bound to the message whose text fits the place it is shown.
   */
  public static final String EXIT = Messages.get(2);
  public static final String OK = Messages.get(1);
  public static final String CANCEL = Messages.get(3);
  /**
   * Shows the same text as the Exit command, message 2, rather than a wording of its own.
   */
  public static final String CONFIRM_EXIT = Messages.get(2);
  public static final String TRANSACTION = Messages.get(71);

  public static final String ok = Messages.get(1);
  public static final String exit = Messages.get(2);
  public static final String next = Messages.get(11);
  public static final String pending = Messages.get(159);
  public static final String supportLabel = Messages.get(289);
  public static final String institutions = Messages.get(99);
  public static final String mainTitle = Messages.get(203);
  public static final String helpLabel = Messages.get(4);
  public static final String backToMenu = Messages.get(0);
  public static final String terminated = Messages.get(12);

  public static final String okLabel = Messages.get(1);
  public static final String backLabel = Messages.get(0);
  public static final String submitLabel = Messages.get(50);
  public static final String cancelLabel = Messages.get(3);
  public static final String errorTitle = Messages.get(285);
  public static final String errorMessage = Messages.get(51);
  public static final String fromLabel = Messages.get(15);
  public static final String toLabel = Messages.get(14);
  public static final String dateLabel = Messages.get(234);

  public static final String toAccount = Messages.get(14);
  public static final String fromAccount = Messages.get(15);
  public static final String amount = Messages.get(75);
  /**
   * Reads message 234, the same message as dateLabel.
   */
  public static final String date = Messages.get(234);

  /**
   * The private constructor means the class is only a holder of constants and is never
   * instantiated.
   */
  private Labels() {
  }
}
