/*
 * Pairs an Answer with a question that also carries Id, ResId, ResType and ResName; the nested
 * Question shadows the package's Question.
 */
package cn.renvalor.study.model.service3.resource.question;

public class QuestionMine {

    public static class Question extends cn.renvalor.study.model.service3.resource.question.Question{
        public String Id;
        public String ResId;
        public int ResType;
        public String ResName;
    }

    public QuestionMine.Question Question;
    public Answer Answer;
}
