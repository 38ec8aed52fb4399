package cn.renvalor.study.widget.emoji;

import cn.renvalor.study.app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sj.keyboard.data.EmoticonEntity;

/**
 * Maps bracketed text keys to mipmap drawable ids for the QQ emoticon set. The table is every
 * mipmap named emoji_qq_<key>, keyed "[<key>]" (emoji_qq_ecf gives "[ecf]"), so adding an image
 * adds its emoticon.
 */
public class DefQqEmoticons {

    private static final String PREFIX = "emoji_qq_";

    public static final HashMap<String, Integer> sQqEmoticonHashMap = new HashMap<String, Integer>();

    static {
        for (Field field : R.mipmap.class.getFields()) {
            if (field.getName().startsWith(PREFIX)) {
                try {
                    sQqEmoticonHashMap.put("[" + field.getName().substring(PREFIX.length()) + "]", field.getInt(null));
                } catch (IllegalAccessException e) {
                    // public static final int: not reached
                }
            }
        }
    }

    /**
     * Returns the drawable id for a key, or -1 when the key is not in the map, null included.
     */
    public static int imageIdByKey(String key) {
        Integer integer = sQqEmoticonHashMap.get(key);
        return integer != null ? integer : -1;
    }

    /**
     * One EmoticonEntity per map entry: the content is the bracketed key, the icon URI the
     * resource id as decimal text and the event type the same id.
     */
    public static ArrayList<EmoticonEntity> ParseQqData(HashMap<String, Integer> mapSmies) {
        ArrayList<EmoticonEntity> emoticonList = new ArrayList<EmoticonEntity>();
        for (Map.Entry<String, Integer> next : mapSmies.entrySet()) {
            EmoticonEntity emoticonEntity = new EmoticonEntity();
            emoticonEntity.setContent(next.getKey());
            emoticonEntity.setIconUri(next.getValue() + "");
            emoticonEntity.setEventType(next.getValue());
            emoticonList.add(emoticonEntity);
        }
        return emoticonList;
    }
}
