// Stand-in for the vendor's (Dinsafe) code decoder com.keyparser.DeviceKeyParser, whose format is not in
// the repo. parse: QR id → din; the id is taken as the din itself ([0] type digit, [1..3) type code,
// [1..11) the id); a malformed id gives "X", which the callers' type check turns into "Illegal ID".
// decode: camera key → "devID:pwd"; the key is taken as plain "devID:pwd" both ways.
package com.keyparser;

public class DeviceKeyParser {

    private static final String ILLEGAL = "X";

    public static String parse(String qrId) {
        if (qrId == null) {
            return ILLEGAL;
        }
        String din = qrId.trim();
        if (din.length() < 11 || !din.matches("[0-9A-Za-z]+")) {
            return ILLEGAL;
        }
        return din;
    }

    public static String decode(String key) {
        if (key == null || key.trim().length() == 0) {
            return null;
        }
        return key.trim();
    }
}
