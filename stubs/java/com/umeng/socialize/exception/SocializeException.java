// Stands in for Umeng social's SocializeException (com.umeng.socialize.exception): why a sign-in failed.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
