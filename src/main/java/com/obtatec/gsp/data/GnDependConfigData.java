/*
 * One dependency entry, keyed by its id in the map GnLocalConfig returns.
 */
package com.obtatec.gsp.data;

/**
 * gn_depend_config.json里的一项：组件id和它依赖的组件id，没有依赖时depend为null
 */
public class GnDependConfigData {
    public int id;
    public int[] depend;
}
