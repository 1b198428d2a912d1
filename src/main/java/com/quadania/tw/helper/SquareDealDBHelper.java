/*
 * Static wrappers around the shared SquareDBHelper instance. Each call opens the database, runs
 * one operation on SquareDetailModle rows and closes it again before returning, so no caller keeps
 * a connection open between calls. The public hasMore flag is static state that no method here
 * reads or writes.
 */
package com.quadania.tw.helper;

import com.quadania.tw.db.SquareDBHelper;
import com.quadania.tw.model.SquareDetailModle;

import java.util.List;

public class SquareDealDBHelper {

	// 是否还有更多数据
	public static boolean hasMore = true;

	/**
	 * 插入模型
	 * 
	 * @param squareModels
	 */
	public static void insertSquareListDB(List<SquareDetailModle> squareModels) {
		// A null or empty list returns before the database is opened, so no open/close pair is
		// spent when there is nothing to insert.
		if (null != squareModels && squareModels.size() != 0) {
			SquareDBHelper db = SquareDBHelper.getInstance();
			db.openDatabase();
			db.insertModels(squareModels);
			db.closeDatabase();
		}
	}

	/**
	 * 插入单条的模型
	 * 
	 * @param model
	 */
	public static void insertSquareModel(SquareDetailModle model) {
		if (null != model) {
			SquareDBHelper db = SquareDBHelper.getInstance();
			db.openDatabase();
			// A single model goes through updateOrInsertModel, while the list helper above uses
			// insertModels.
			db.updateOrInsertModel(model);
			db.closeDatabase();
		}
	}

	/**
	 * 删除节点
	 * 
	 * @param topicId
	 */
	public static void deleteTopicModels(String topicId) {
		SquareDBHelper db = SquareDBHelper.getInstance();
		db.openDatabase();
		db.deleteTopicModels(topicId);
		db.closeDatabase();
	}

	public static void deleteSquareModel(String id) {
		SquareDBHelper db = SquareDBHelper.getInstance();
		db.openDatabase();
		db.deleteSquareModel(id);
		db.closeDatabase();
	}

	/**
	 * 删除所有的节点
	 */
	public static void deleteAllModels() {
		SquareDBHelper db = SquareDBHelper.getInstance();
		db.openDatabase();
		db.clearDB();
		db.closeDatabase();
	}

	/**
	 * 获取节点
	 * 
	 * @param itemNum
	 * @param uid
	 * @return
	 */
	public static List<SquareDetailModle> getCreateTimeTopicModels(int itemNum, String uid) {
		SquareDBHelper db = SquareDBHelper.getInstance();
		db.openDatabase();
		// The list is read while the database is open and is returned after closeDatabase; it is
		// whatever getCreateTimeModels built.
		List<SquareDetailModle> squareModles = db.getCreateTimeModels(itemNum, uid);
		db.closeDatabase();
		return squareModles;
	}

	/**
	 * 获取本地父节点更新时间
	 * 
	 * @param squareId
	 * @return
	 */
	public static long getLastUpdateTime(String squareId) {
		SquareDBHelper db = SquareDBHelper.getInstance();
		db.openDatabase();
		long time = db.getLastUpdateTime(squareId);
		db.closeDatabase();
		return time;
	}
}
