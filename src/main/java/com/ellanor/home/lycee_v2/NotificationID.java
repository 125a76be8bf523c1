/*
 * Hands out notification IDs from two independent counters, one for vouchers and one for deals,
 * held in static fields shared by every caller in the process.
 */
package com.ellanor.home.lycee_v2;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationID {
    private final static AtomicInteger voucherCounter = new AtomicInteger(0);
    private final static AtomicInteger dealCounter = new AtomicInteger(0);

    // IDs cycle through 1..4, returning 0 when the counter wraps
    public static int getVoucherID(){
        // Trace from a fresh counter: the calls return 1, 2, 3, 4, then 0 with a reset, then 1
        // again.
        if (voucherCounter.get() >= 4){
            voucherCounter.set(0);
            return 0;
        }else {
            return voucherCounter.incrementAndGet();
        }
    }

    public static int getDealID(){
        if (dealCounter.get() >= 4){
            dealCounter.set(0);
            return 0;
        }else {
            return dealCounter.incrementAndGet();
        }
    }
}
