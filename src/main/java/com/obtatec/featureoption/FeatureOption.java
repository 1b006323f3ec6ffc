/*
 * Compile-time true flags; nothing in these files reads them.
 */
package com.obtatec.featureoption;

public final class FeatureOption {
	public static final boolean GN_APK_PUBLIC_JAR = true;
	public static final boolean GN_APK_ADD_PROFILE = true;
	public static final boolean GN_APK_HAS_JNI_LIBRARIES = true;
}
