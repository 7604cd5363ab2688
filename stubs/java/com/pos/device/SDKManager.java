// Stand-in for the NewPOS device SDK's SDKManager (com.pos.device, a device SDK not served by any
// registry). Replaces the start-up of the terminal's SDK; there is no terminal service to bind here,
// so the start-up is finished at once and the callback told so.
package com.pos.device;

import android.content.Context;

public class SDKManager {

    public static void init(Context context, SDKManagerCallback callback) {
        callback.onFinish();
    }
}
