package ro.dralato.android;

/**
 * Identifies how the path was specified to the barcode scanner.
 */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE marks a scan that came from none of the sources above.
   */
  NONE
}
