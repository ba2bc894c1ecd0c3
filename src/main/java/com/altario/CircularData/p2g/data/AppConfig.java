package com.altario.CircularData.p2g.data;

/**
 * Entry of the AppConfig reply. The parser reads each Key and Data pair straight into its map, so
 * this type carries no values of its own.
 */
public class AppConfig {
}
