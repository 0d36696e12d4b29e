// Stand-in for the push-messaging service: issues this install's device token and records the registered user id.
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushService {
    private final SharedPreferences store;

    public PushService(Context context) {
        store = context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    /** This install's token: issued on first request, then the same until the app's data goes. */
    public String token() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).apply();
        }
        return token;
    }

    public void register(String userId) {
        store.edit().putString("user", userId).apply();
    }

    public String userId() {
        return store.getString("user", null);
    }
}
