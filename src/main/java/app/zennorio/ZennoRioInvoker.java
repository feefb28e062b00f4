package app.zennorio;

import com.ralsatec.zennorio.c.f_2;

import org.json.JSONObject;

/**
 * Static helpers that forward an argument to a cloud-game converter.
 */
public final class ZennoRioInvoker<UP, Down> {

    public static Object invokeRaw(f_2 fn, Object argument) {
        return fn.a(argument);
    }

    public static Object invokeWithJson(f_2 fn, Object argument) {
        // The cast throws ClassCastException for any non-JSONObject argument.
        return fn.a((JSONObject) argument);
    }
}
