package com.fennodor.stubs.billing;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test-only switch of the market billing stand-in (BazaarBillingService): lets a test make the
 * purchase flow answer paid, and unpaid again, by setting the stand-in's state through reflection
 * (the stand-in itself has no such switch). Lives among the tests only.
 */
public final class BillingAnswers {

    private BillingAnswers() {
    }

    public static void paid() {
        answer(true);
    }

    public static void unpaid() {
        answer(false);
    }

    /** Sets the stand-in's paid flag and forgets what was owned. */
    private static void answer(boolean paid) {
        try {
            Field flag = BazaarBillingService.class.getDeclaredField("paid");
            flag.setAccessible(true);
            flag.setBoolean(null, paid);
            Field instance = BazaarBillingService.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Field owned = BazaarBillingService.class.getDeclaredField("owned");
            owned.setAccessible(true);
            Object service = instance.get(null);
            synchronized (service) {
                ((Map<?, ?>) owned.get(service)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
