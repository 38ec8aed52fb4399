package cn.renvalor.study.widget.emoji;

/**
 * Turns emoji code points into strings for the emoticon tables.
 */
public class EmojiParse {

    /** Any code point, supplementary ones (above 0xFFFF) included, e.g. 0x1F604 gives a surrogate pair. */
    public static String fromCodePoint(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /** A code point that fits in one char. */
    public static String fromChar(char ch) {
        return Character.toString(ch);
    }
}
