package com.dorririx;

/**
 * Persian digits for numbers and prices shown in the app.
 */
public class PersianClass {

    private static final char[] DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
    private static final char SEPARATOR = '٬';

    /**
     * Replaces each ASCII digit with its Persian form; other characters stay.
     */
    public static String FarsiNumbers(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c >= '0' && c <= '9' ? DIGITS[c - '0'] : c);
        }
        return sb.toString();
    }

    /**
     * Groups each whole number in the text by thousands, then turns its digits Persian:
     * "Total: 12500" gives "Total: ۱۲٬۵۰۰". Digits after a decimal point are not grouped.
     */
    public static String PersianNumbersPrice(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length() + 8);
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                int end = i;
                while (end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9')
                    end++;
                boolean fraction = i > 0 && text.charAt(i - 1) == '.';
                for (int k = i; k < end; k++) {
                    if (!fraction && k > i && (end - k) % 3 == 0)
                        sb.append(SEPARATOR);
                    sb.append(text.charAt(k));
                }
                i = end;
            } else {
                sb.append(c);
                i++;
            }
        }
        return FarsiNumbers(sb.toString());
    }
}
