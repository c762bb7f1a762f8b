// Stand-in for the app store's in-app billing result (IabResult), which can't be had here.
package com.ralrarel.doit.billing;

public class IabResult {
    static final int OK = 0;
    static final int USER_CANCELLED = -1005;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
