package com.ralrarel.doit;

public class SqlUtils {

    /**
     * Doubles every ' so user text stays inside the quoted SQL literal it is put into.
     */
    public static String escape(String text) {
        return text.replace("'", "''");
    }
}
