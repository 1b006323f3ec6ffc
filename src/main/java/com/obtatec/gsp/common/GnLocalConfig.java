/*
 * Reads two JSON files bundled in assets as UTF-8 text and hands them to GnJsonUtil, which parses
 * them into maps keyed by component id. A missing or unreadable file is logged as a warning and
 * yields a new empty map rather than null, so callers can iterate the result without a file check.
 */
package com.obtatec.gsp.common;

import android.content.Context;

import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnDependConfigData;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnJsonUtil;
import com.obtatec.gsp.util.GnLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取assets下的组件配置和依赖配置。文件不存在时返回空的Map。
 */
public class GnLocalConfig {
    private static final String COMPONENT_CONFIG = "gn_component_config.json";
    private static final String DEPEND_CONFIG = "gn_depend_config.json";

    /**
     * 读取gn_component_config.json，key是组件id
     */
    public Map<Integer, GnComponentConfigData> getComponentConfig(Context context) {
        String text = readAsset(context, COMPONENT_CONFIG);
        if (text == null) {
            return new HashMap<Integer, GnComponentConfigData>();
        }
        // Unlike the depend parser, this parser also receives the context.
        return GnJsonUtil.parserComponentConfig(context, text);
    }

    /**
     * 读取gn_depend_config.json，key是组件id
     */
    public Map<Integer, GnDependConfigData> getDependConfig(Context context) {
        String text = readAsset(context, DEPEND_CONFIG);
        if (text == null) {
            return new HashMap<Integer, GnDependConfigData>();
        }
        return GnJsonUtil.parserDependConfig(text);
    }

    /**
     * 以UTF-8读取整个assets文件，读取失败返回null
     */
    private static String readAsset(Context context, String fileName) {
        // Any exception is caught, not only a missing file, so a read or decoding error also ends
        // in an empty map.
        try {
            return new String(GnCommonUtil.readInputStream(context.getAssets().open(fileName)), "UTF-8");
        } catch (Exception e) {
            GnLogUtil.w("读取assets下的" + fileName + "失败：" + e);
            return null;
        }
    }
}
