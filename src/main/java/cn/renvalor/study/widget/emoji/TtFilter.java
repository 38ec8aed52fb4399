package cn.renvalor.study.widget.emoji;

/**
 * The QqFilter for the Tt emoticon set (DefTtEmoticons): its keys shown as images while typing.
 */
public class TtFilter extends QqFilter {

    @Override
    protected int imageIdByKey(String key) {
        return DefTtEmoticons.imageIdByKey(key);
    }
}
