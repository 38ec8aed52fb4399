/*
 * Resource attachment that chooses its pager and launch arguments by whether it is free.
 */
package cn.renvalor.study.model.service3.common;

import cn.renvalor.study.model.service.base.ResourceType;

public class Attachment extends ResourceType {

    public String HeadUrl;
    public String ResId;
    public String ResName;
    public boolean IsFree;
    public int Position;
    public String PositionStr;

    @Override
    public Class getPagerClass(boolean... isLimitCourse) {
        // Ignores any flag the caller passes and hands !IsFree to the parent as its isLimitCourse
        // argument.
        return super.getPagerClass(!IsFree);
    }

    @Override
    public Object[] getExtraArgs(){
        if(IsFree){
            // Free items also send Position under EXTRA_INDEX; paid items send only the id and
            // name.
            return new Object[]{"EXTRA_DATA",ResId, "EXTRA_DEPUTY",ResName,"EXTRA_INDEX",Position};
        }
        return new Object[]{"EXTRA_DATA",ResId, "EXTRA_DEPUTY",ResName};
    }
}
