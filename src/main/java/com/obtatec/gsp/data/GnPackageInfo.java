/*
 * Plain holder with public fields and no constructor logic.
 */
package com.obtatec.gsp.data;

/**
 * 手机上已安装应用的包名和版本
 */
public class GnPackageInfo {
    public String packageName;
    public String versionName;
}
