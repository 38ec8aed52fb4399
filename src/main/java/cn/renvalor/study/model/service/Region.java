/*
 * Extends the database Region with a Flag; isFlagDelete returns true when Flag is 0.
 */
package cn.renvalor.study.model.service;

public class Region extends cn.renvalor.study.model.database.Region {

    public int Flag;

    public boolean isFlagDelete() {
        return Flag == 0;
    }
}
