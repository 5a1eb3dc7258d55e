// Stand-in for the vendor's sonic-wave Wi-Fi set-up SDK (voice.encoder): packs the network name and
// password into the bytes VoicePlayer plays: [ssid length][ssid UTF-8][password length][password UTF-8][sum].
package voice.encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DataEncoder {

    public static byte[] encodeSSIDWiFi(String ssid, String pwd) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeField(out, ssid);
        writeField(out, pwd);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write(sum & 0xFF);
        return out.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, String text) {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        int length = Math.min(bytes.length, 255);
        out.write(length);
        out.write(bytes, 0, length);
    }
}
