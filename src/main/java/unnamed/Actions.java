/*
 * Binds display strings from the Messages table into static constants by index when the class is
 * first initialized. Static field initializers and static blocks run in source order, so the
 * discarded lookups of 5, 7, 8, 18 and 20 happen between the field lookups. Many constants reuse
 * an index, but each one makes its own Messages.get call. For example, index 1 is read for
 * MESSAGE_1, OK, dismissLabel and okText.
 */
package unnamed;

public final class Actions {
  /**
   * Each constant is read once, during class initialization, and then stays fixed for the life of
   * the class.
   */
  public static final String MESSAGE_0 = Messages.get(0);
  public static final String MESSAGE_1 = Messages.get(1);
  public static final String MESSAGE_2 = Messages.get(2);
  public static final String MESSAGE_3 = Messages.get(3);
  public static final String MESSAGE_4 = Messages.get(4);

  /* Looked up but not kept. */
  static {
    // This call runs at this point of initialization, after MESSAGE_4 and before MESSAGE_6 is
    // assigned.
    Messages.get(5);
  }

  public static final String MESSAGE_6 = Messages.get(6);
  /**
   * Declaration order, not index order, sets when each lookup runs, so index 21 is fetched before
   * 7, and 108 before 8.
   */
  public static final String MESSAGE_21 = Messages.get(21);

  static {
    Messages.get(7);
  }

  public static final String MESSAGE_108 = Messages.get(108);

  static {
    Messages.get(8);
  }

  public static final String MESSAGE_9 = Messages.get(9);

  public static final String MESSAGE_10 = Messages.get(10);
  public static final String MESSAGE_11 = Messages.get(11);
  public static final String MESSAGE_12 = Messages.get(12);
  public static final String MESSAGE_13 = Messages.get(13);
  public static final String MESSAGE_14 = Messages.get(14);
  public static final String MESSAGE_15 = Messages.get(15);

  public static final String MESSAGE_16 = Messages.get(16);
  public static final String MESSAGE_17 = Messages.get(17);

  static {
    Messages.get(18);
  }

  public static final String MESSAGE_19 = Messages.get(19);

  static {
    Messages.get(20);
  }

  /* Labels, captions and titles used by the handlers and screens, each bound like those above. */
  public static final String CANCEL = Messages.get(3);
  /**
   * OK and CANCEL repeat the indexes used by MESSAGE_1 and MESSAGE_3.
   */
  public static final String OK = Messages.get(1);
  public static final String TO_NICKNAME = Messages.get(14);
  public static final String FROM_NICKNAME = Messages.get(15);
  public static final String AMOUNT = Messages.get(75);
  /**
   * exitLabel, exitText and signOut all come from index 2.
   */
  public static final String exitLabel = Messages.get(2);
  public static final String helpLabel = Messages.get(4);
  public static final String exitText = Messages.get(2);
  public static final String cancelLabel = Messages.get(3);
  public static final String callLabel = Messages.get(10);
  public static final String dateText = Messages.get(234);
  public static final String amountText = Messages.get(75);
  public static final String transferTitle = Messages.get(13);
  public static final String fromText = Messages.get(15);
  public static final String toText = Messages.get(14);
  public static final String leftSoftKeyLabel = Messages.get(0);
  public static final String dismissLabel = Messages.get(1);
  public static final String defaultInputTitle = Messages.get(249);
  public static final String firstDetailKey = Messages.get(14);
  public static final String secondDetailKey = Messages.get(15);
  public static final String amountKey = Messages.get(75);
  public static final String signOut = Messages.get(2);
  public static final String call = Messages.get(10);
  public static final String helpTitle = Messages.get(4);
  public static final String okText = Messages.get(1);
  public static final String backText = Messages.get(0);
  /**
   * confirmDeleteText and deleteText both use index 9, the same index as MESSAGE_9.
   */
  public static final String confirmDeleteText = Messages.get(9);
  public static final String cancelText = Messages.get(3);
  public static final String editText = Messages.get(6);
  public static final String deleteText = Messages.get(9);
  public static final String toCaption = Messages.get(14);
  public static final String fromCaption = Messages.get(15);
  public static final String amountCaption = Messages.get(75);

  /**
   * Private, so the class cannot be instantiated from outside and is used only for its constants.
   */
  private Actions() {
  }
}
