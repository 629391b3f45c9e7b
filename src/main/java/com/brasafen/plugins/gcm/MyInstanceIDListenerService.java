/*
 * Token refresh callbacks arrive here and are ignored; nothing is registered again.
 */
package com.brasafen.plugins.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {

    }
}
