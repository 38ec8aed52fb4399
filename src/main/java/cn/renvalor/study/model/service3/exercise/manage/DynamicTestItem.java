/*
 * List entry for a live exam: its id, its title and counts of sessions, rooms and students.
 */
package cn.renvalor.study.model.service3.exercise.manage;

public class DynamicTestItem {

    // 考试标识
    public String Id;
    // 考试标题
    public String Title;
    // 场次数量
    public int BatchCount;
    // 考场数量
    public int RoomCount;
    // 学员数量
    public int PersonCount;
}
