package cn.renvalor.study.model.service3.mine;

import java.text.DecimalFormat;

/**
 * 集中培训
 */

public class Train {

    public String TrainId = null;           /* 集中培训id */
    public String TrainName = null;         /* 集中培训名称 */
    public String StatusName = null;        /* 状态 进行中、未开始、已结课 */
    public String TypeName = null;          /* 考试类型 开卷、闭卷 */
    public String GradeName = null;         /* 状态 展示借口人级别 如果级别名称多余1个 在外面套一个括号 */
    public String StartEndTimeName = null;  /* 时间 xx-xx-xx - xx-xx-xx */
    public float TheoryScore = 0;           /* 成绩（满分120）保留2位小数 理论 123.23 */
    /**
     * Up to two decimals with trailing zeros dropped: 123.23f gives "123.23", and the default 0
     * gives "0".
     */
    public String getTheoryScore(){
        return new DecimalFormat("#.##").format(this.TheoryScore);
    }
    /**
     * Integer flag where 0 is fail and 1 is pass; OperStatus follows the same rule.
     */
    public int TheoryStatus = 0;            /* 是否通过 0:不合格 1：合格 */
    public float OperScore = 0;             /* 操作 */
    public String getOperScore(){
        return new DecimalFormat("#.##").format(this.OperScore);
    }
    public int OperStatus = 0;              /* 状态 0:不合格 1：合格 */

}
