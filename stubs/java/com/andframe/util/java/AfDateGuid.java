// Stands in for the AndFrame framework (com.andframe): time-ordered unique ids.
package com.andframe.util.java;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AfDateGuid {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** yyyyMMddHHmmssSSS plus a 3-digit sequence, e.g. 20240102030405006001. */
    public static String NewID() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%03d", SEQUENCE.incrementAndGet() % 1000);
    }
}
