package com.fennodor.stubs.billing;

import java.lang.reflect.Field;
import java.security.Signature;
import java.util.Map;

/**
 * Test-only switch of the market billing stand-in (BazaarBillingService): lets a test make the
 * purchase flow answer paid, its purchases signed by a signer the test gives, and unpaid again (with
 * no signer), by setting the stand-in's state through reflection
 * (the stand-in itself has no such switch). Lives among the tests only.
 */
public final class BillingAnswers {

    private BillingAnswers() {
    }

    /** signer: a SHA1withRSA Signature initialised for signing with the test's private key. */
    public static void paid(Signature signer) {
        answer(true, signer);
    }

    public static void unpaid() {
        answer(false, null);
    }

    /** Sets the stand-in's paid flag and signer and forgets what was owned. */
    private static void answer(boolean paid, Signature signer) {
        try {
            Field flag = BazaarBillingService.class.getDeclaredField("paid");
            flag.setAccessible(true);
            flag.setBoolean(null, paid);
            Field signs = BazaarBillingService.class.getDeclaredField("signer");
            signs.setAccessible(true);
            signs.set(null, signer);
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
