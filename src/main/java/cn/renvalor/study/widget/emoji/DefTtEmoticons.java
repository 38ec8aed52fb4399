/*
 * Maps bracketed text codes to mipmap drawable ids for one emoticon set, and turns such a map into
 * keyboard EmoticonEntity objects. The table is filled once, in a static initializer that runs
 * when the class is first loaded, so any later reader sees the full map. imageIdByKey looks up one
 * code in that table and returns -1 when the code is absent. ParseTtData takes any code-to-id map,
 * such as this table, and builds one entity per entry. Neither method changes the map it reads.
 */
package cn.renvalor.study.widget.emoji;

import cn.renvalor.study.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sj.keyboard.data.EmoticonEntity;

public class DefTtEmoticons {
    /**
     * Shared by the whole class: keys are the codes exactly as they appear in text, brackets
     * included, and values are R.mipmap resource ids. Within this class it is written only in the
     * static block below. Being a HashMap, it keeps no insertion order and is not synchronized.
     */
    public static final HashMap<String, Integer> sTtEmoticonHashMap = new HashMap<String, Integer>();

    static {
        // Each put links a code to the drawable with the same suffix, for example "[adt]" to
        // emoji_tt_adt. Putting a key a second time would replace the earlier id rather than add
        // another entry.
        sTtEmoticonHashMap.put("[adt]", R.mipmap.emoji_tt_adt);
        sTtEmoticonHashMap.put("[adu]", R.mipmap.emoji_tt_adu);
        sTtEmoticonHashMap.put("[ady]", R.mipmap.emoji_tt_ady);
        sTtEmoticonHashMap.put("[adz]", R.mipmap.emoji_tt_adz);
        sTtEmoticonHashMap.put("[ae0]", R.mipmap.emoji_tt_ae0);
        sTtEmoticonHashMap.put("[ae1]", R.mipmap.emoji_tt_ae1);
        sTtEmoticonHashMap.put("[ae2]", R.mipmap.emoji_tt_ae2);
        sTtEmoticonHashMap.put("[ae3]", R.mipmap.emoji_tt_ae3);
        sTtEmoticonHashMap.put("[ae4]", R.mipmap.emoji_tt_ae4);
        sTtEmoticonHashMap.put("[ae5]", R.mipmap.emoji_tt_ae5);
        sTtEmoticonHashMap.put("[ae6]", R.mipmap.emoji_tt_ae6);
        sTtEmoticonHashMap.put("[ae7]", R.mipmap.emoji_tt_ae7);
        sTtEmoticonHashMap.put("[ae8]", R.mipmap.emoji_tt_ae8);
        sTtEmoticonHashMap.put("[ae9]", R.mipmap.emoji_tt_ae9);
        sTtEmoticonHashMap.put("[aea]", R.mipmap.emoji_tt_aea);
        sTtEmoticonHashMap.put("[aeb]", R.mipmap.emoji_tt_aeb);
        sTtEmoticonHashMap.put("[aec]", R.mipmap.emoji_tt_aec);
        sTtEmoticonHashMap.put("[aed]", R.mipmap.emoji_tt_aed);
        sTtEmoticonHashMap.put("[aee]", R.mipmap.emoji_tt_aee);
        sTtEmoticonHashMap.put("[aef]", R.mipmap.emoji_tt_aef);
        sTtEmoticonHashMap.put("[aeg]", R.mipmap.emoji_tt_aeg);
        sTtEmoticonHashMap.put("[aeh]", R.mipmap.emoji_tt_aeh);
        sTtEmoticonHashMap.put("[aei]", R.mipmap.emoji_tt_aei);
        sTtEmoticonHashMap.put("[aej]", R.mipmap.emoji_tt_aej);
        sTtEmoticonHashMap.put("[aek]", R.mipmap.emoji_tt_aek);
        sTtEmoticonHashMap.put("[ael]", R.mipmap.emoji_tt_ael);
        sTtEmoticonHashMap.put("[aem]", R.mipmap.emoji_tt_aem);
        sTtEmoticonHashMap.put("[aen]", R.mipmap.emoji_tt_aen);
        sTtEmoticonHashMap.put("[aeo]", R.mipmap.emoji_tt_aeo);
        sTtEmoticonHashMap.put("[aep]", R.mipmap.emoji_tt_aep);
        sTtEmoticonHashMap.put("[aeq]", R.mipmap.emoji_tt_aeq);
        sTtEmoticonHashMap.put("[aer]", R.mipmap.emoji_tt_aer);
        sTtEmoticonHashMap.put("[aes]", R.mipmap.emoji_tt_aes);
        sTtEmoticonHashMap.put("[aet]", R.mipmap.emoji_tt_aet);
        sTtEmoticonHashMap.put("[aeu]", R.mipmap.emoji_tt_aeu);
        sTtEmoticonHashMap.put("[aev]", R.mipmap.emoji_tt_aev);
        sTtEmoticonHashMap.put("[aew]", R.mipmap.emoji_tt_aew);
        sTtEmoticonHashMap.put("[aex]", R.mipmap.emoji_tt_aex);
        sTtEmoticonHashMap.put("[aey]", R.mipmap.emoji_tt_aey);
        sTtEmoticonHashMap.put("[aez]", R.mipmap.emoji_tt_aez);
        sTtEmoticonHashMap.put("[af0]", R.mipmap.emoji_tt_af0);
        sTtEmoticonHashMap.put("[af1]", R.mipmap.emoji_tt_af1);
        sTtEmoticonHashMap.put("[af2]", R.mipmap.emoji_tt_af2);
        sTtEmoticonHashMap.put("[af3]", R.mipmap.emoji_tt_af3);
        sTtEmoticonHashMap.put("[af4]", R.mipmap.emoji_tt_af4);
        sTtEmoticonHashMap.put("[af5]", R.mipmap.emoji_tt_af5);
        sTtEmoticonHashMap.put("[af6]", R.mipmap.emoji_tt_af6);
        sTtEmoticonHashMap.put("[af7]", R.mipmap.emoji_tt_af7);
        sTtEmoticonHashMap.put("[af8]", R.mipmap.emoji_tt_af8);
        sTtEmoticonHashMap.put("[af9]", R.mipmap.emoji_tt_af9);
        sTtEmoticonHashMap.put("[afa]", R.mipmap.emoji_tt_afa);
        sTtEmoticonHashMap.put("[afb]", R.mipmap.emoji_tt_afb);
        sTtEmoticonHashMap.put("[afc]", R.mipmap.emoji_tt_afc);
        sTtEmoticonHashMap.put("[afd]", R.mipmap.emoji_tt_afd);
        sTtEmoticonHashMap.put("[afe]", R.mipmap.emoji_tt_afe);
        sTtEmoticonHashMap.put("[aff]", R.mipmap.emoji_tt_aff);
        sTtEmoticonHashMap.put("[afg]", R.mipmap.emoji_tt_afg);
        sTtEmoticonHashMap.put("[afh]", R.mipmap.emoji_tt_afh);
        sTtEmoticonHashMap.put("[afi]", R.mipmap.emoji_tt_afi);
        sTtEmoticonHashMap.put("[afj]", R.mipmap.emoji_tt_afj);
        sTtEmoticonHashMap.put("[afl]", R.mipmap.emoji_tt_afl);
        sTtEmoticonHashMap.put("[afm]", R.mipmap.emoji_tt_afm);
        sTtEmoticonHashMap.put("[afn]", R.mipmap.emoji_tt_afn);
        sTtEmoticonHashMap.put("[afo]", R.mipmap.emoji_tt_afo);
        sTtEmoticonHashMap.put("[afp]", R.mipmap.emoji_tt_afp);
        sTtEmoticonHashMap.put("[afq]", R.mipmap.emoji_tt_afq);
        sTtEmoticonHashMap.put("[afr]", R.mipmap.emoji_tt_afr);
        sTtEmoticonHashMap.put("[afs]", R.mipmap.emoji_tt_afs);
        sTtEmoticonHashMap.put("[aft]", R.mipmap.emoji_tt_aft);
        sTtEmoticonHashMap.put("[afu]", R.mipmap.emoji_tt_afu);
        sTtEmoticonHashMap.put("[afv]", R.mipmap.emoji_tt_afv);
        sTtEmoticonHashMap.put("[afw]", R.mipmap.emoji_tt_afw);
        sTtEmoticonHashMap.put("[afx]", R.mipmap.emoji_tt_afx);
        sTtEmoticonHashMap.put("[afy]", R.mipmap.emoji_tt_afy);
        sTtEmoticonHashMap.put("[afz]", R.mipmap.emoji_tt_afz);
        sTtEmoticonHashMap.put("[ag0]", R.mipmap.emoji_tt_ag0);
        sTtEmoticonHashMap.put("[ag1]", R.mipmap.emoji_tt_ag1);
        sTtEmoticonHashMap.put("[ag2]", R.mipmap.emoji_tt_ag2);
        sTtEmoticonHashMap.put("[ag3]", R.mipmap.emoji_tt_ag3);
        sTtEmoticonHashMap.put("[ag4]", R.mipmap.emoji_tt_ag4);
        sTtEmoticonHashMap.put("[ag5]", R.mipmap.emoji_tt_ag5);
        sTtEmoticonHashMap.put("[ag6]", R.mipmap.emoji_tt_ag6);
        sTtEmoticonHashMap.put("[ag7]", R.mipmap.emoji_tt_ag7);
        sTtEmoticonHashMap.put("[ag8]", R.mipmap.emoji_tt_ag8);
        sTtEmoticonHashMap.put("[aga]", R.mipmap.emoji_tt_aga);
        sTtEmoticonHashMap.put("[agb]", R.mipmap.emoji_tt_agb);
        sTtEmoticonHashMap.put("[agc]", R.mipmap.emoji_tt_agc);
        sTtEmoticonHashMap.put("[agd]", R.mipmap.emoji_tt_agd);
        sTtEmoticonHashMap.put("[age]", R.mipmap.emoji_tt_age);
        sTtEmoticonHashMap.put("[agf]", R.mipmap.emoji_tt_agf);
        sTtEmoticonHashMap.put("[agg]", R.mipmap.emoji_tt_agg);
        sTtEmoticonHashMap.put("[agh]", R.mipmap.emoji_tt_agh);
        sTtEmoticonHashMap.put("[agi]", R.mipmap.emoji_tt_agi);
        sTtEmoticonHashMap.put("[agj]", R.mipmap.emoji_tt_agj);
        sTtEmoticonHashMap.put("[agk]", R.mipmap.emoji_tt_agk);
        sTtEmoticonHashMap.put("[agl]", R.mipmap.emoji_tt_agl);
        sTtEmoticonHashMap.put("[agm]", R.mipmap.emoji_tt_agm);
        sTtEmoticonHashMap.put("[ago]", R.mipmap.emoji_tt_ago);
        sTtEmoticonHashMap.put("[agp]", R.mipmap.emoji_tt_agp);
        sTtEmoticonHashMap.put("[ags]", R.mipmap.emoji_tt_ags);
        sTtEmoticonHashMap.put("[agt]", R.mipmap.emoji_tt_agt);
        sTtEmoticonHashMap.put("[agu]", R.mipmap.emoji_tt_agu);
        sTtEmoticonHashMap.put("[agv]", R.mipmap.emoji_tt_agv);
    }


    /**
     * Resolves a code to its drawable id with a single hash lookup. The match is exact and
     * case-sensitive, brackets included, so "adt" without brackets returns -1.
     */
    public static int imageIdByKey(String key) {
        Integer integer = sTtEmoticonHashMap.get(key);
        // Unboxing a missing (null) result would throw, so an absent key, including a null key,
        // maps to -1. Callers can test for -1 before using the result as a resource id.
        return integer != null ? integer : -1;
    }


    /**
     * Builds a new list with one EmoticonEntity per map entry. An empty map gives an empty list,
     * and a null map throws NullPointerException at entrySet. The list follows the map's iteration
     * order, which for a HashMap is not the order in which entries were put.
     */
    public static ArrayList<EmoticonEntity> ParseTtData(HashMap<String, Integer> mapSmies) {
        ArrayList<EmoticonEntity> emoticonList = new ArrayList<EmoticonEntity>();

        Iterator<Map.Entry<String, Integer>> iterator = mapSmies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            String key = next.getKey();
            Integer value = next.getValue();
            // A fresh entity is created for every entry, so no entity is shared between entries or
            // between calls.
            EmoticonEntity emoticonEntity = new EmoticonEntity();
            // The content is the code string itself, for example "[adt]".
            emoticonEntity.setContent(key);
            // The drawable id is stored as a decimal string: an id of 42 gives the icon URI "42".
            emoticonEntity.setIconUri(value + "");
            // The same id is parsed again as a long for the event type, so 42 becomes 42L. A null
            // value would become the string "null", make Long.parseLong throw
            // NumberFormatException, and end the whole build.
            emoticonEntity.setEventType(Long.parseLong(value + ""));
            emoticonList.add(emoticonEntity);
        }

        // The input map is only read, so the same table can be parsed again to build another list.
        return emoticonList;
    }

}
