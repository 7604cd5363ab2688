// Stand-in for the NewPOS device SDK's SDKManagerCallback (com.pos.device, a device SDK not served by
// any registry). Replaces the callback told when the SDK has finished starting.
package com.pos.device;

public interface SDKManagerCallback {
    void onFinish();
}
