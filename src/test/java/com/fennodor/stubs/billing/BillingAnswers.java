package com.fennodor.stubs.billing;

/**
 * Test-only switch of the market billing stand-in (BazaarBillingService): lets a test make the
 * purchase flow answer paid, and unpaid again. Lives among the tests only.
 */
public final class BillingAnswers {

    private BillingAnswers() {
    }

    public static void paid() {
        BazaarBillingService.answerPaid(true);
    }

    public static void unpaid() {
        BazaarBillingService.answerPaid(false);
    }
}
