package com.miroRia.cafe;

/**
 * The outcome of a billing operation: the market's response code (or one of IabHelperCafe's own
 * negative codes) with a message for the log.
 */
public class IabResultCafe {
    int mResponse;
    String mMessage;

    public IabResultCafe(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelperCafe.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelperCafe.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelperCafe.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
