/*
 * Builds random strings of lowercase letters and digits.
 */
package zaltano.util;

import java.util.Random;

public class RandomStringUtil {

    /**
     * 产生一个指定长度的随机字符串
     */

    public static String randomString(int length) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            // nextInt(36) gives an index from 0 to 35, so each character is equally likely; a
            // length of zero or less returns an empty string.
            int number = rand.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }


}
