/*
 * Checked exception that carries an IabResultCafe, given directly or built from a response code
 * and message, with an optional cause.
 */
package com.miroRia.cafe;

public class IabExceptionCafe extends Exception {
    IabResultCafe mResult;

    public IabExceptionCafe(IabResultCafe r) {
        this(r, null);
    }
    public IabExceptionCafe(int response, String message) {
        this(new IabResultCafe(response, message));
    }
    /**
     * Every other constructor ends here, so the exception message always comes from the result's
     * message.
     */
    public IabExceptionCafe(IabResultCafe r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabExceptionCafe(int response, String message, Exception cause) {
        this(new IabResultCafe(response, message), cause);
    }

    public IabResultCafe getResult() { return mResult; }
}
