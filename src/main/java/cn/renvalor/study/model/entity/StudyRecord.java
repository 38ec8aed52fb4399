/*
 * Holds one record tied to a resource and a pack, stamped with the current user when it is
 * created. The numeric fields and error start at zero or null and are set by callers, and toString
 * lists every field.
 */
package cn.renvalor.study.model.entity;

import cn.renvalor.study.network.Network;

public class StudyRecord {
    public String packId;
    public String userId;
    public String resourceId;

    public int page;
    public int time;
    public long start;
    public long length;
    public int count;
    public String error;

    /**
     * The argument order is resourceId then packId, the reverse of the field order, so swapped
     * arguments still compile.
     */
    public StudyRecord(String resourceId, String packId) {
        this.packId = packId;
        this.resourceId = resourceId;
        this.userId = Network.USER_ID;
    }
    
    @Override
    public String toString() {
        return "StudyRecord{" +
                "userId='" + userId + '\'' +
                ", packId='" + packId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", page=" + page +
                ", time=" + time +
                ", start=" + start +
                ", length=" + length +
                ", count=" + count +
                ", error='" + error + '\'' +
                '}';
    }
}
