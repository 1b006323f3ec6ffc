package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the plugin app com.obtatec.gsp on the Robolectric device, not part of the SDK: it
 * installs the package at a version, as the system installer would, and registers the plugin's
 * services (the account and pay service stand-ins) the way the device resolves and binds them. The
 * services come with the package: an install or upgrade registers them again.
 */
public final class PluginApp {
    public static final String PACKAGE = "com.obtatec.gsp";

    private static final Map<String, Object[]> sServices = new LinkedHashMap<String, Object[]>();
    private static Context sApplication;

    private PluginApp() {
    }

    public static void install(Context context, String versionName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.versionName = versionName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        packageManager(context).installPackage(packageInfo);
        for (Map.Entry<String, Object[]> service : services(context).entrySet()) {
            register(context, (String) service.getValue()[0], service.getKey(), (IBinder) service.getValue()[1]);
        }
    }

    public static void uninstall(Context context) {
        packageManager(context).removePackage(PACKAGE);
    }

    /** Lets the service {@code className} of the plugin answer {@code action} with {@code binder}. */
    public static void addService(Context context, String action, String className, IBinder binder) {
        services(context).put(className, new Object[] {action, binder});
        register(context, action, className, binder);
    }

    private static Map<String, Object[]> services(Context context) {
        if (sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            sServices.clear();
        }
        return sServices;
    }

    private static void register(Context context, String action, String className, IBinder binder) {
        ComponentName component = new ComponentName(PACKAGE, className);
        ShadowPackageManager packageManager = packageManager(context);
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(action));
        Application application = (Application) context.getApplicationContext();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    private static ShadowPackageManager packageManager(Context context) {
        return shadowOf(context.getPackageManager());
    }
}
