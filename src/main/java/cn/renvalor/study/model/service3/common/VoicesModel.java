/*
 * Adds a voice list on top of the file attachments, plus a non-empty check that treats null as
 * empty.
 */
package cn.renvalor.study.model.service3.common;

import cn.renvalor.study.model.service3.resource.Voice;

import java.util.List;

public class VoicesModel extends FilesModel {

    public List<Voice> VoiceList;

    public boolean hasVoices() {
        return VoiceList != null && VoiceList.size() > 0;
    }

}
