package unnamed;

public final class Actions {
  /**
   * Each constant is read from Messages by index once, when the class initializes, in declaration
   * order.
   */
  public static final String MESSAGE_0 = Messages.get(0);
  public static final String MESSAGE_1 = Messages.get(1);
  public static final String MESSAGE_2 = Messages.get(2);
  public static final String MESSAGE_3 = Messages.get(3);
  public static final String MESSAGE_4 = Messages.get(4);

  /* Looked up but not kept. */
  static {
    Messages.get(5);
  }

  public static final String MESSAGE_6 = Messages.get(6);
  public static final String MESSAGE_21 = Messages.get(21);

  static {
    // As above, the lookup runs during class initialization and its result is dropped.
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

  /**
   * Holds constants only and is never instantiated.
   */
  private Actions() {
  }
}
