/*
 * Form checks for the transfer and code-entry screens. Most string validators return the literal
 * "no errors" on success and message text otherwise, so callers compare against that literal.
 * checkDigits, used inside them, returns an empty string on success instead. The Amount and id
 * checks return booleans that validateTransfer uses.
 */
package unnamed;

public final class Validator {

  private Validator() { }

  /**
   * True only when Amount.compareTo returns exactly -1.
   */
  public static boolean isBefore(final Amount a, final Amount b) {
    switch (a.compareTo(b)) {
      case -1:
        return true;
      default:
        return false;
    }
  }

  /**
   * True only when Amount.compareTo returns exactly 1.
   */
  public static boolean isAfter(final Amount a, final Amount b) {
    switch (a.compareTo(b)) {
      case 1:
        return true;
      default:
        return false;
    }
  }

  /**
   * Returns false only when both ids are equal and not -1. For example, 7 and 7 give false, 3 and
   * 5 give true, and -1 and -1 give true.
   */
  public static boolean hasChanged(final Long a, final Long b) {
    boolean result = false;
    long first = a;
    long notFound = -1L;
    if (first == b.longValue() && first != notFound) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Wraps checkDigits and turns its empty-string success into "no errors".
   */
  public static String validateAmount(final String amountPhraseEntered) {
    String error = new String();
    String errorCheck = checkDigits(amountPhraseEntered);
    error += errorCheck;
    if ("".equals(error)) {
      return "no errors";
    } else {
      return error;
    }
  }

  public static String validateAmountText(final String amountInput) {
    String error = new String();
    String errorCheck = checkDigits(amountInput);
    error += errorCheck;
    if ("".equals(error)) {
      return "no errors";
    } else {
      return error;
    }
  }

  /**
   * Order: empty, length not 6, all six equal, sequential, then mismatch with confirmation; the first
   * failure is returned. The length of confirmation is not checked here.
   */
  public static String validateCodePair(final char[] pin, final char[] confirmation) {
    String error = new String();
    if (pin == null || confirmation == null || pin.length == 0 || confirmation.length == 0) {
      error += Messages.get(191);
      return error;
    }
    if (pin.length != 6) {
      error += Messages.get(192);
      return error;
    }
    if (pin[0] == pin[1] &&
      pin[1] == pin[2] &&
      pin[2] == pin[3] &&
      pin[3] == pin[4] &&
      pin[4] == pin[5]) {
      error += Messages.get(193);
      return error;
    }
    if (Validator.isSequential(pin)) {
      error += Messages.get(193);
      return error;
    }
    // Reaching this point means every earlier check passed, so error is still empty unless the
    // codes differ.
    if (!ArrayUtils.areEqual(pin, confirmation)) {
      error += Messages.get(194);
      return error;
    }
    if ("".equals(error)) {
      return "no errors";
    } else {
      return error;
    }
  }

  /**
   * Expects six characters. A non-digit becomes -1 and so cannot continue a run.
   */
  private static boolean isSequential(final char[] digits) {
    int[] number = new int[6];
    number[0] = Character.digit(digits[0], 10);
    number[1] = Character.digit(digits[1], 10);
    number[2] = Character.digit(digits[2], 10);
    number[3] = Character.digit(digits[3], 10);
    number[4] = Character.digit(digits[4], 10);
    number[5] = Character.digit(digits[5], 10);

    // A trailing 0 counts as the digit after 9
    int end = number[5];
    // For example, 567890 becomes 5,6,7,8,9,10 and counts as ascending.
    if (number[5] == 0) {
      number[5] = 10;
    }

    // Check for an ascending sequence
    boolean ascending = false;

    // Every step must rise by exactly one; 123456 passes this check.
    if (number[0] + 1 == number[1]) {
      ascending = true;
      for (int i = 0; i < 5; ++i) {
        if (number[i + 1] != number[i] + 1) {
          ascending = false;
          break;
        }
      }
      if (ascending) {
        return true;
      }
    }

    // A leading 0 counts as the digit before 9
    number[5] = end;
    // The trailing digit has already been restored, so 543210 still counts as descending. With
    // this step, 098765 becomes 10,9,8,7,6,5.
    if (number[0] == 0) {
      number[0] = 10;
    }

    // Check for a descending sequence
    boolean descending = false;

    if (number[0] - 1 == number[1]) {
      descending = true;
      for (int i = 0; i < 5; ++i) {
        if (number[i + 1] != number[i] - 1) {
          descending = false;
          break;
        }
      }
      if (descending) {
        return true;
      }
    }

    return false;
  }

  /**
   * Null or empty input and input with no nonzero digit both give message 195. Any character other
   * than a digit or '.' gives message 196 at once. For example, "0.00" fails and "1.5" passes.
   */
  private static String checkDigits(final String numberPhrase) {
    String errorMessage;
    char nextChar;
    if (numberPhrase == null || (numberPhrase).equals("")) {
      errorMessage = Messages.get(195)
        + "\n";
      return errorMessage;
    }

    // Check for only digits and periods
    boolean setZero = true;
    // setZero stays true only if every digit seen is '0'.
    for (int i = 0, len = numberPhrase.length(); i < len; ++i) {
      nextChar = numberPhrase.charAt(i);
      if (Character.isDigit(nextChar)) {
        switch (nextChar) {
          case '0':
            break;
          default:
            setZero = false;
            break;
        }
      } else {
        switch (nextChar) {
          case '.':
            break;
          default:
            return Messages.get(196);
        }
      }
    }

    if (setZero) {
      errorMessage = Messages.get(195)
        + "\n";
      return errorMessage;
    }

    errorMessage = "";
    return errorMessage;
  }

  /**
   * The text must both parse as a long and be exactly 10 characters long; either failure gives
   * message 197.
   */
  public static String validateTenDigits(final String tenPhrase) {
    String errorMessage = new String();
    boolean numericFormatError = false;
    try {
      Long.parseLong(tenPhrase);
    } catch (NumberFormatException e) {
      numericFormatError = true;
    }
    if (tenPhrase.length() != 10) {
      numericFormatError = true;
    }
    if (numericFormatError) {
      errorMessage += Messages.get(197)
        + "\n";
    }
    if (errorMessage.equals("")) {
      return "no errors";
    } else {
      return errorMessage;
    }
  }

  /**
   * Only zero length fails, so a string of spaces passes.
   */
  public static String validateNotEmpty(final String phrase) {
    String errorMessage = new String();
    boolean zeroLengthInput = false;
    if (phrase.length() == 0) {
      zeroLengthInput = true;
    }
    if (zeroLengthInput) {
      errorMessage += Messages.get(244)
        + "\n";
    }
    if (errorMessage.equals("")) {
      return "no errors";
    } else {
      return errorMessage;
    }
  }
}
