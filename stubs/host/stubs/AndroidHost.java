/*
 * Host stand-in: what Android itself provides around the app, here under Robolectric. It makes
 * the libraries that look for Android (Retrofit, OkHttp) see it, so that Retrofit calls back on
 * the main thread as on a device, and it starts the API stand-in on a free loopback port and
 * points the app's own ApiUtil.DEFAULT_API_URL setting at it.
 */
package stubs;

import android.content.Context;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;

import java.io.IOException;

public class AndroidHost {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static FaxApiServer startApiServer(Context context) throws IOException {
        FaxApiServer server = new FaxApiServer(context.getString(R.string.api_key)).start(0);
        ApiUtil.DEFAULT_API_URL = server.getUrl();
        return server;
    }
}
