/*
 * Makes top-up order ids from the clock.
 */
package com.selroza.sdk.util.order_id;

import java.util.Random;

/**
 * Order ids of platform-coin top-ups: the millisecond time followed by four random digits, for
 * either pay way ("wx", "zfb").
 */
public class PtbFactory {

    public String getOrderId(String key) {
        // nextInt(9000) gives 0 to 8999, so adding 1000 always gives exactly four digits, 1000 to
        // 9999.
        return System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
    }
}
