/*
 * Loads the component and depend configuration maps through mGnCommplatformImpl.mGnLocalConfig and
 * throws a RuntimeException when either map is empty or when a depend id is not found among the
 * components. readGnComponentConfig must run first, because readGnDependConfig checks its ids
 * against that result. checkReference and checkAccountReference then enlarge the static
 * GnCommplatformImplForBase.sNeedCheckComponentMap, which they share. checkReference adds all
 * indirect dependencies, and checkAccountReference adds one more component when the installed
 * account package is an older version.
 */
package com.obtatec.gsp.service;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.GnEDependComponent;
import com.obtatec.gsp.GnELocalDependComponent;
import com.obtatec.gsp.data.GnComponentConfigData;
import com.obtatec.gsp.data.GnDependConfigData;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;
import com.obtatec.gsp.util.GnUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BusinessSub {
	
	
	GnCommplatformImplForBase mGnCommplatformImpl;

	public BusinessSub(GnCommplatformImplForBase gnCommplatformImpl) {
		this.mGnCommplatformImpl = gnCommplatformImpl;
	}

	/**
	 * Throws instead of returning an empty map, so a caller can rely on any returned map holding
	 * at least one component.
	 */
	public Map<Integer, GnComponentConfigData> readGnComponentConfig(Context ctx) {
		Map<Integer, GnComponentConfigData> componentConfigMap =  mGnCommplatformImpl.mGnLocalConfig.getComponentConfig(ctx);
		//开发者按照要求配置config文件，如果开发者没有而会导致componentConfigMap为空
		if(componentConfigMap.size() == 0){
			String str = "解析gn_component_config.json数据为空，返回，不做处理。";
			GnLogUtil.w(str);
			throw new RuntimeException(str);
		}
		return componentConfigMap;
	}

	/**
	 * Needs the map returned by readGnComponentConfig. An empty depend map throws before
	 * checkDependIdIsRight runs.
	 */
	public Map<Integer, GnDependConfigData> readGnDependConfig(Activity activity,Map<Integer, GnComponentConfigData> componentConfigMap) {
		Map<Integer, GnDependConfigData> dependConfigMap =  mGnCommplatformImpl.mGnLocalConfig.getDependConfig(activity);
		if(dependConfigMap.size() == 0){
			String str = "解析gn_depend_config.json数据为空，返回，不做处理。";
			GnLogUtil.w(str);
			throw new RuntimeException(str);
		}
		checkDependIdIsRight(dependConfigMap,componentConfigMap);
		return dependConfigMap;
	}
	
	/**
	 * Expands sNeedCheckComponentMap to every direct and indirect dependency. New ids collect in
	 * tempMap and are merged only after the pass, so the map is never changed while its entry set
	 * is being iterated. The loop ends on the first pass that finds nothing new. Example: needed
	 * {1}, 1 depends on [2], 2 on [3]: pass one adds 2, pass two adds 3, pass three adds nothing
	 * and stops. A cycle also ends, because ids already in the map are skipped.
	 */
	public void checkReference(Map<Integer, GnDependConfigData> dependConfigMap,Map<Integer, GnComponentConfigData> componentConfigMap){
		 Map<Integer,GnComponentConfigData>	tempMap= null;
		do{
			  tempMap = new HashMap<Integer,GnComponentConfigData>();
			  Set<Entry<Integer,GnComponentConfigData>> set = GnCommplatformImplForBase.sNeedCheckComponentMap.entrySet();
			  for (Iterator<Entry<Integer, GnComponentConfigData>> iterator = set.iterator(); iterator
					.hasNext();) {
						Entry<Integer, GnComponentConfigData> entry = iterator.next();
						int id = entry.getKey();
						GnDependConfigData data = dependConfigMap.get(id);
						if(dependConfigMap.containsKey(id)){
							int[] ids = data.depend;
							if(!GnCommonUtil.isNull(ids) && ids.length > 0){
								for (int temp_id : ids) {
									if(!GnCommplatformImplForBase.sNeedCheckComponentMap.containsKey(temp_id)){
										// The value comes from componentConfigMap, so it is null
										// for an id missing there unless checkDependIdIsRight has
										// already rejected that id.
										tempMap.put(temp_id, componentConfigMap.get(temp_id));
									}
								}
							}
						}
				}
			  
			if(tempMap.size()>0){
				GnCommplatformImplForBase.sNeedCheckComponentMap
						.putAll(tempMap);
			}
		}while(tempMap.size()>0);
	}
	
	/**
	 * Finds the account component among the needed ones and reads the installed version of its
	 * package. Below 1.6.0, the member-centre service config from componentConfigMap becomes
	 * required as well, and a missing config throws. If the package has no version name, or its
	 * version is 2.0.0 or above, nothing changes.
	 */
	public void checkAccountReference(Context ctx,Map<Integer, GnComponentConfigData> componentConfigMap){
		Iterator<Entry<Integer, GnComponentConfigData>> iterator = GnCommplatformImplForBase.sNeedCheckComponentMap.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<Integer, GnComponentConfigData> entery = iterator.next();
			GnComponentConfigData gnComponentConfigData = entery.getValue();
			int id = gnComponentConfigData.id;
			if(id == GnEDependComponent.ACCOUNT.getValue()){
				String packageName = gnComponentConfigData.packageName;
				String minVersion = "1.6.0";
				String independentApkVersion = "2.0.0";
				if(GnUtils.isNull(GnCommonUtil.getVersionName(ctx, packageName))){
					return;
				}
				String versionName = GnCommonUtil.getVersionName(ctx, packageName);
				
				// 低版本账号需要额外检查会员中心组件
				if(GnCommonUtil.compareVersion(versionName, minVersion) < 0){
					
					GnComponentConfigData gnComponentConfigDataTemp = componentConfigMap.get(GnELocalDependComponent.GNSERVICE.getValue());
					if(GnUtils.isNull(gnComponentConfigDataTemp)){
						throw new RuntimeException("没有检查到会员中心的配置信息，请检查gn_component_config.json文件");
					}
					// Returning straight after the put means the iterator is never advanced again
					// over the map that was just changed.
					GnCommplatformImplForBase.sNeedCheckComponentMap.put(gnComponentConfigDataTemp.id, gnComponentConfigDataTemp);
					return;
				}
				if(GnCommonUtil.compareVersion(versionName, independentApkVersion) >= 0){
					
					return;
				}
			}
		}
	}
	
	/**
	 * Each key and each id in its depend array must exist in componentConfigMap; a null depend
	 * array is skipped. The message names the key id even when the missing id is one of its
	 * dependencies.
	 */
	private void checkDependIdIsRight(Map<Integer, GnDependConfigData> dependConfigMap,Map<Integer, GnComponentConfigData> componentConfigMap){
		  Set<Entry<Integer,GnDependConfigData>> set = dependConfigMap.entrySet();
		  for (Iterator<Entry<Integer, GnDependConfigData>> iterator = set.iterator(); iterator
				.hasNext();) {
					Entry<Integer, GnDependConfigData> entry = iterator.next();
					int id = entry.getKey();
					GnDependConfigData data = entry.getValue();
					if(!componentConfigMap.containsKey(id)){
						throw new RuntimeException("gn_depend_config.json里面的id"+id+"在gn_component_config.json文件没有找到，请确认gn_depend_config.json里面的id是否正确？");
					}
					if(GnCommonUtil.isNull(data.depend)){
						continue;
					}
					int[] dependArray = data.depend;
					for(int i : dependArray){
						if(!componentConfigMap.containsKey(i)){
							throw new RuntimeException("gn_depend_config.json里面的id"+id+"在gn_component_config.json文件没有找到，请确认gn_depend_config.json里面的id是否正确？");
						}
					}
			}
	}

}
