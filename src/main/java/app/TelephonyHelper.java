/*
 * Finds the operator code of the SIM that carries mobile data. getDefaultDataSimOperator gets the
 * data subscription id from getDefaultDataSubscriptionId and, if it is not negative, passes it to
 * getSimOperatorForSubscription. On older releases both lookups reach hidden platform methods
 * through invokeHiddenMethod and report a missing SIM or failed reflection as -1 or null.
 */
package app;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyHelper {
    public static String getDefaultDataSimOperator(Context context) {
        int defaultDataSubscriptionId = getDefaultDataSubscriptionId(context);
        // A negative id means no ready SIM or no usable lookup, so there is no operator to report.
        if (defaultDataSubscriptionId < 0) {
            return null;
        }
        return getSimOperatorForSubscription(context, defaultDataSubscriptionId);
    }

    public static int getDefaultDataSubscriptionId(Context context) {
        // Without a ready SIM the method falls through to -1 on every release.
        if (((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_READY) {
            Log.i("TelephoneyHelper", "getDefaultDataSubscriptionId: SimState not ready");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the default data subscription is a public static call.
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Older releases only offer a hidden method, reached by reflection
            try {
                // The hidden method is static, so the target is null; a missing method, a
                // non-Integer result or a null result all land in the catch and give -1.
                return ((Integer) invokeHiddenMethod(SubscriptionManager.class, null, SubscriptionManager.class, "getDefaultDataSubId", null)).intValue();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static String getSimOperatorForSubscription(Context context, int subscriptionId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (subscriptionId >= 0) {
            int sdkInt = Build.VERSION.SDK_INT;
            // The per-subscription getSimOperator is hidden; its parameter type differs between releases
            try {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Lollipop MR1 and later declare the id as int.
                    return invokeHiddenMethod(TelephonyManager.class, new Class[]{Integer.TYPE}, telephonyManager, "getSimOperator", new Object[]{Integer.valueOf(subscriptionId)});
                }
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    // Plain Lollipop declares the parameter as long; Method.invoke unboxes the
                    // Integer argument and widens it to long.
                    return invokeHiddenMethod(TelephonyManager.class, new Class[]{Long.TYPE}, telephonyManager, "getSimOperator", new Object[]{Integer.valueOf(subscriptionId)});
                }
            } catch (Exception e) {
                return null;
            }
            // Below Lollipop the id is ignored and the manager's general getSimOperator answer is
            // returned.
            return telephonyManager.getSimOperator();
        }
        return null;
    }

    /**
     * Looks up a method declared on clazz itself, not inherited, lifts access checks and invokes
     * it; the result is cast unchecked, so a wrong T fails only where the caller uses the value.
     */
    public static <T> T invokeHiddenMethod(Class<?> clazz, Class<?>[] parameterTypes, Object target, String methodName, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return (T) declaredMethod.invoke(target, args);
    }
}
