/*
 * Groups one Question with one Answer in public fields; unset fields stay null.
 */
package cn.renvalor.study.model.service3.resource.question;

public class QuestionAnswer {
    public Question Question;
    public Answer Answer;
}
