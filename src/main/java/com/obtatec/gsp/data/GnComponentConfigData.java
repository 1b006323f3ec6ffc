/*
 * One parsed entry of the component configuration. Its public fields are filled by the parser, and
 * toString lists every field for logging.
 */
package com.obtatec.gsp.data;

/**
 * gn_component_config.json里的一个组件
 */
public class GnComponentConfigData {
    /**
     * Key of this entry in the map GnLocalConfig returns.
     */
    public int id;
    public String name;
    public String packageName;
    /** assets下apk的文件名 */
    public String path;
    /** 要求安装的最低版本 */
    public String currentVersion;
    /** 升级服务器上的产品名 */
    public String product;
    public String minVersion;
    /** 要求的最低rom版本，""表示不要求 */
    public String rom;
    /** 支持的机型，逗号分隔，""表示不要求 */
    public String model;
    /** 要求的平台，""表示不要求 */
    public String platform;
    public String md5;
    public boolean test;

    @Override
    public String toString() {
        return "GnComponentConfigData [id=" + id + ", name=" + name + ", packageName=" + packageName + ", path=" + path
                + ", currentVersion=" + currentVersion + ", product=" + product + ", minVersion=" + minVersion
                + ", rom=" + rom + ", model=" + model + ", platform=" + platform + ", md5=" + md5 + ", test=" + test
                + "]";
    }
}
