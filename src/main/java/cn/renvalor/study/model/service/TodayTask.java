/*
 * Holds a task's name, its score and coin offers, and its finished count against a maximum.
 */
package cn.renvalor.study.model.service;

import java.text.DecimalFormat;

public class TodayTask {

    public String Name;
    public String ScoreOffer;
    public float CoinOffer;
    /**
     * Formats with "#.##", so 2.0f gives "2".
     */
    public String getCoinOffer() {
        return new DecimalFormat("#.##").format(CoinOffer);
    }
    public int FinishedCount;
    public int FinishedMax;
}
