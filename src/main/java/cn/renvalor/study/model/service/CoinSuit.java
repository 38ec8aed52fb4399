/*
 * Holds a face value and a price.
 */
package cn.renvalor.study.model.service;

import java.text.DecimalFormat;

public class CoinSuit {

    public int FaceValue;
    public float Price;

    /**
     * Shows at most two decimals and drops trailing zeros, so 12.50f gives "12.5" and 3.0f gives
     * "3".
     */
    public String getPrice() {
        return new DecimalFormat("#.##").format(Price);
    }
}
