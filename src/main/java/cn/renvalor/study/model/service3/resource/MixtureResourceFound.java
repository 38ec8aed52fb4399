/*
 * Discovery-list resource with purchase and collection state. It adjusts the opening arguments and
 * the pager class for groups and paid items, then defers to its parents.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service.base.ResourceType;

import java.text.DecimalFormat;

public class MixtureResourceFound extends MixtureResourceAdvert {

    /**
     * 是否已收藏
     */
    public boolean IsAdded;

    /**
     * 是否共享
     */
    public boolean IsShare;

    /**
     * 是否免费资料
     */
    public boolean IsFree;

    /**
     * 是否购买资料
     */
    public boolean IsBuyed;

    /**
     * 价格
     */
    public float Price;

    /**
     * 时间长度
     */
    public int TimeLen;

    /**
     * 页数
     */
    public int PageCount;

    /**
     * 总评分
     */
    public int AvgScore;

    /**
     * 习题总数
     */
    public int ExerCount;

    @Override
    public Object[] getExtraArgs() {
        if (getRelType() == ResourceType.RelTypeEnum.group) {
            // Groups receive the whole object rather than its Id.
            return new Object[]{"EXTRA_DATA", this};
        } else if (!IsFree && Price > 0 && (isExample() || isTestPaper() || isExamination())) {
            // Paid exercise-type items leave out the EXTRA_MAIN flag that MixtureResource would
            // add.
            return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", Name};
        }
        return super.getExtraArgs();
    }

    @Override
    public Class getPagerClass(boolean... ext) {
        // Relation type 2 bases the pager on not being collected yet; other types base it on being
        // paid, meaning not free and with Price above 0.
        if (RelType == 2) {
            return super.getPagerClass(!IsAdded);
        } else {
            return super.getPagerClass(!IsFree && Price > 0);
        }
    }

    public String getPrice() {
        return new DecimalFormat("#.##").format(Price);
    }
}
