// Stands in for Umeng push's IUmengRegisterCallback (com.umeng.message): told the registration id once the device is registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
