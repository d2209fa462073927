/*
 * Holds the server base address as a public, non-final static string shared across the app.
 */
package com.teltetro.riderblack.util;

public class DataGlobal {
    public static String URL_SERVER = "http://media-server.example/streaming_toku/web/";
}
