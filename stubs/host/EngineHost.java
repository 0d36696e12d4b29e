// Stand-in for the game engine (native code not held here): runs MainActivity under Robolectric and calls the
// wrapper's methods by name from standard input, one line each ("getProductPrice 0 1"; "" is an empty string,
// k=v,k=v a map), and its two calls outside the wrapper as Class.method ("Connection951.useHomeWifi true"),
// printing each result.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.allabex.android.DeviceTokenReceiver;
import com.allabex.android.MainActivity;
import com.nordetec.mobile951.Connection951;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineHost {
    /** The classes whose statics the engine calls besides the wrapper. */
    private static final Map<String, Class<?>> STATICS = Map.of("Connection951", Connection951.class,
            "DeviceTokenReceiver", DeviceTokenReceiver.class);

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(EngineHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field field = MainActivity.class.getDeclaredField("wrapper");
        field.setAccessible(true);
        Object wrapper = field.get(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("Ready: type a wrapper method and its arguments, e.g. init client mobile951 secret en android live 951 \"\" \"\"");
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            try {
                System.out.println(words[0] + " -> " + call(wrapper, words));
            } catch (InvocationTargetException e) {
                System.out.println(words[0] + " failed: " + e.getCause());
            } catch (Exception e) {
                System.out.println(words[0] + " failed: " + e);
            }
            // Lets the engine's next call see the results that background work posted to the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    /** Calls the first method of that name whose parameters the words convert to, int and boolean before String. */
    private static Object call(Object wrapper, String[] words) throws Exception {
        String[] name = words[0].split("\\.", 2);
        Method[] methods = name.length == 1 ? wrapper.getClass().getDeclaredMethods()
                : STATICS.getOrDefault(name[0], Void.class).getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparingLong(m -> Arrays.stream(m.getParameterTypes()).filter(String.class::equals).count()));
        for (Method method : methods) {
            if (!method.getName().equals(name[name.length - 1]) || method.getParameterCount() != words.length - 1) continue;
            Object[] values = new Object[words.length - 1];
            try {
                for (int i = 0; i < values.length; i++) values[i] = convert(words[i + 1], method.getParameterTypes()[i]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(wrapper, values);
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class && (word.equals("true") || word.equals("false"))) return Boolean.parseBoolean(word);
        if (type == String.class) return word.equals("\"\"") ? "" : word;
        if (type == Intent.class) return new Intent(Intent.ACTION_VIEW, Uri.parse(word));
        if (type == Map.class) {
            Map<String, Object> map = new HashMap<>();
            for (String pair : word.split(",")) map.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
            return map;
        }
        throw new IllegalArgumentException(type.getName());
    }
}
