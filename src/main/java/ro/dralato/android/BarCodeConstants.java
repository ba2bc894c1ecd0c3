package ro.dralato.android;

/**
 * Class containing information related to the parameters parsed for the output intent
 */
public class BarCodeConstants {
  /**
   * Keys for the output intent's extras; each key string equals its constant name.
   */
  public static final String BAR_CODE_TEXT = "BAR_CODE_TEXT";
  public static final String BAR_CODE_FORMAT = "BAR_CODE_FORMAT";
  public static final String BAR_CODE_RAW_BYTES = "BAR_CODE_RAW_BYTES";
  public static final String BAR_CODE_TIMESTAMP = "BAR_CODE_TIMESTAMP";
}
