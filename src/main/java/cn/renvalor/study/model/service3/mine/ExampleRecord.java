package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service.base.ResourceCode;

import java.text.DecimalFormat;

/**
 * 考试记录
 */
public class ExampleRecord extends ResourceCode {

    public String Id = null;            /* TestId/QuestId */
    public String Title = null;         /* 标题 */
    public int ResType = 0;             /* 资源类型 2_个人试题(内部测试) 3_个人问卷 4_企业试题(外部测试) 5_企业问卷 */
    public String HeadUrl = null;       /* 封面图片 */
    public String CorrectRate = null;   /* 正确率 xx%(问卷没有) */
    public String UseTime = null;       /* 用时 x分x秒(问卷没有) */
    public String ExamTime = null;      /* 考试时间 yyyy-MM-dd hh:mm(问卷没有) */
    public float TestScore = 0;        /* 得分 */
    /**
     * Up to two decimals with trailing zeros dropped: 85.0f gives "85", 85.5f gives "85.5", and
     * the default 0 gives "0".
     */
    public String getTestScore(){
        return new DecimalFormat("#.##").format(this.TestScore);
    }
    public boolean IsPass = false;      /* Bool 是否通过 */
    public boolean IsOver = false;      /* Bool 是否过期 */
    public boolean IsExamInStudy = false;

}
