/*
 * Click-type codes for emoticons; the emoji adapter reports every click as text.
 */
package cn.renvalor.study.widget.emoji;

public class Constants {
    public static int EMOTICON_CLICK_TEXT = 1;
    public static int EMOTICON_CLICK_IMAGE = 2;
}
