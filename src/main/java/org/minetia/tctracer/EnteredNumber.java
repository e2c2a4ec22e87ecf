package org.minetia.tctracer;

import javax.swing.text.JTextComponent;

/**
 * Wrapper for a string containing a possible number value. This wraps a value
 * entered into a text field in order to query its attributes such as
 * whether it contains a integral number or a real (floating point) number.
 * Blank input is reported as empty, non-numeric input as invalid.
 * <p>
 * As a convenience there is also a method which takes a text field as input,
 * creates a wrapper based on its current text, and returns that wrapper object.
 */
public class EnteredNumber {
  
  /**
   * Constructs a numerical wrapper for a string value. Will try to parse the
   * value as an integer or a real number; if the string cannot be parsed
   * the entry is marked invalid. No exception is thrown on a bad field value.
   * If the string buffer is null, or an empty or spaces-only string, then the
   * member value will be set empty with an empty text string.
   */
  public EnteredNumber(String buf) {
    if (buf != null) {
      // Trimmed first, so " 12 " is an INTEGER and a spaces-only entry is EMPTY.
      buf = buf.trim();
    }

    if (buf == null || buf.length() < 1) {
      text = "";
      type = EMPTY;
    }
    else {
      text = buf;

      // try integral
      try {
        // Text with a decimal point or exponent, or outside int range, fails here and falls
        // through to the double parse.
        integer = Integer.parseInt(text);

        number = integer; // integer allows "upgrading" to real
        type = INTEGER;
      }
      catch (Exception e) {
        // try real
        try {
          // Double.parseDouble also accepts forms such as 1e3, NaN and Infinity, which are all
          // typed NUMBER.
          number = Double.parseDouble(text);

          // Rounds half up: 2.5 gives 3, and -2.5 gives -2.
          integer = (int)Math.round(number);
          type = NUMBER;
        }
        catch (Exception fail) {
          // value is a string, leave invalid
          type = INVALID;
        }
      }
    }
  }



  /**
   * Reports whether the buffer entered was blank originally and has no data.
   * @return true for blank, false for contains a value.
   */
  public boolean isEmpty() {
    if (type == EMPTY) {
      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Reports whether the wrapped value contains a numerical value. This does
   * not distinguish between floating point and integer values.
   */
  public boolean isNumber() {
    if (type == NUMBER || type == INTEGER) {
      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Reports whether the value is known to be an integral (int-compatible)
   * value.
   */
  public boolean isInteger() {
    if (type == INTEGER) {
      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Static wrapper to construct a wrapper from a string. A null input
   * produces an empty object.
   */
  public static EnteredNumber parse(String s) {
    return new EnteredNumber(s);
  }



  /**
   * Static wrapper to retrieve a wrapper for the text stored in a text
   * field. This is identical to creating with {@code new EnteredNumber(f.getText())},
   * a convenience wrapper for use when the field value is what's desired to
   * be queried.
   * @exception NullPointerException
   *      The field must be specified; any textual value (even invalid) is valid input.
   */
  public static EnteredNumber get(JTextComponent f) {
    if (f == null) {
      throw new NullPointerException("text field must be specified");
    }
    return new EnteredNumber(f.getText());
  }



  String text;
  double number = 0;
  int integer = 0;

  /**
   * Every constructor path assigns this field explicitly. Its zero default would read as EMPTY.
   */
  int type;


  public static final int INVALID = -1;
  public static final int EMPTY = 0;
  public static final int INTEGER = 1;
  public static final int NUMBER = 2;

}
