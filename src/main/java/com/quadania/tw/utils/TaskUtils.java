/*
 * Checks menu lists for fixed action keys and filters task attachments by media type. The three
 * key checks scan the list in order and stop at the first MenuModel whose key matches exactly; a
 * null list gives false.
 */
package com.quadania.tw.utils;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class TaskUtils {
	
	
	/**
	 * 
	 * Function：checkHasResetKey
	 * 
	 * @param menus
	 * @return
	 */
	public static boolean checkHasResetKey(List<MenuModel> menus){
		boolean has = false;
		if(menus != null){
			int len = menus.size();
			for(int i = 0; i < len; i++){
				// getMenuKey is compared by calling equals on it, so each menu in the list needs a
				// non-null key.
				if(menus.get(i).getMenuKey().equals("RETURN")){
					has = true;
					break;
				}
			}
		}
		return has;
	}
	
	/**
	 * 
	 * Function：checkHasComplateKey
	 * 
	 * @param menus 结束
	 * @return
	 */
	public static boolean checkHasComplateKey(List<MenuModel> menus){
		boolean has = false;
		if(menus != null){
			int len = menus.size();
			for(int i = 0; i < len; i++){
				if(menus.get(i).getMenuKey().equals("FINISH")){
					has = true;
					break;
				}
			}
		}
		return has;
	}
	
	/**
	 * 
	 * Function：checkHasEditKey
	 * 
	 * @param menus 编辑
	 * @return
	 */
	public static boolean checkHasEditKey(List<MenuModel> menus){
		boolean has = false;
		if(menus != null){
			int len = menus.size();
			for(int i = 0; i < len; i++){
				if(menus.get(i).getMenuKey().equals("EDIT")){
					has = true;
					break;
				}
			}
		}
		return has;
	}
	
	/**
	 * 对任务的附件 进行分类
	 * @param ams
	 * @param type	附件类型 图片 或 其它文件
	 * @return
	 */
	public static List<AudioModel> classifyAttachment(List<AudioModel> ams,String type){
		
		List<AudioModel>	listData = new ArrayList<AudioModel>();
		if(ams != null && ams.size()>0){
		// Only "IMAGE" or "OTHERS", in any case, select a filter; any other type, or a null or
		// empty list, returns an empty list.
		if(type.equalsIgnoreCase("IMAGE")){//图片
			AudioModel tempModel;
			for(int i=0;i<ams.size();i++){
				tempModel =ams.get(i);
				// Matches are chosen by comparing each model's media type with the requested type,
				// ignoring case.
				if(type.equalsIgnoreCase(tempModel.getMediaType())){
					listData.add(tempModel);
				}
			}
		} else if (type.equalsIgnoreCase("OTHERS")) {// 其它文件
			AudioModel tempModel;
			for (int i = 0; i < ams.size(); i++) {
				tempModel = ams.get(i);
				if (type.equalsIgnoreCase(tempModel.getMediaType())) {
					listData.add(tempModel);
				}
			}
		}
		}
		return listData;
	}
}
