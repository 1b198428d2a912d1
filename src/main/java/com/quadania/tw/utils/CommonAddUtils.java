/*
 * Converts several domain models (personal files, square articles, outer links, audio, achieve
 * entries, schedules, locations) into the shared CommonAddModel, and converts a few kinds back. It
 * also flattens lists of CommonAddModel into comma-joined id or uuid strings, or a
 * semicolon-joined location string. Each item carries an integer type code from the constants
 * below, and that code doubles as an index into resourceIds to pick the item's icon. Most
 * converters stamp a fixed type and icon; those taking fileType look the icon up by that index. A
 * null input gives null from the single-item converters, an empty list from the converters that
 * build new lists, and an empty string from the string builders.
 */
package com.quadania.tw.utils;

import android.text.TextUtils;

import com.quadania.tw.R;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.BaseModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;
import java.util.List;

public class CommonAddUtils {

	/**
	 * The codes are positions in resourceIds, so a new code must be added together with an icon at
	 * the same index; both ADD_FILE (2) and ADD_FILE_UNKNOWN (8) map to type_unknown.
	 */
	public static final int ADD_VIDEO= 0;//视频
	public static final int ADD_TASK= 1;//任务
	public static final int ADD_FILE= 2;//文件
	public static final int ADD_ARTICLE= 3;//文章
	public static final int ADD_OUT_LINK= 4;//外链
	public static final int ADD_RECORD= 5;//录音
	public static final int ADD_DIARY= 6;//日记
	public static final int ADD_LOCATION= 7;//位置
	public static final int ADD_FILE_UNKNOWN= 8;//未知后缀
	public static final int ADD_FILE_PDF= 9;//PDF场景附件
	public static final int ADD_FILE_PPT= 10;//PPT场景附件
	public static final int ADD_FILE_EXCEL= 11;//EXCEL场景附件
	public static final int ADD_FILE_TXT= 12;//TXT场景附件
	public static final int ADD_FILE_ZIP= 13;//ZIP场景附件
	public static final int ADD_FILE_WORD= 14;//word场景附件
	
	/**
	 * Indexed by the ADD_* codes; a type outside 0..14 makes every lookup here throw
	 * ArrayIndexOutOfBoundsException. The array is public and not final, so changing an element
	 * changes the icon for all later conversions.
	 */
	public static int[] resourceIds = { R.drawable.type_video, R.drawable.type_task, R.drawable.type_unknown
			, R.drawable.type_article, R.drawable.type_link, R.drawable.type_audio, R.drawable.type_dairy, R.drawable.type_location
			, R.drawable.type_unknown, R.drawable.type_pdf, R.drawable.type_ppt, R.drawable.type_excel, R.drawable.type_txt, R.drawable.type_zip, R.drawable.type_word};

	/**
	 * 日程新增文章ids
	 * @param datas
	 * @return
	 */
	public static String toGetMyArticles(List<CommonAddModel> datas) {
		String ids = "";
		if (datas == null) {
			return ids;
		}
		for (CommonAddModel model : datas) {
			// Null items and items without an id are skipped, so they never leave empty slots such
			// as "a,,b".
			if (model == null || model.getId() == null) {
				continue;
			}
			if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
				ids += model.getId() + ",";
			}
		}
		// Removes the trailing comma left by the loop; the empty check avoids substring(0, -1),
		// which would throw. For example, "7,9," becomes "7,9".
		ids = "".equals(ids) ? "" : ids.substring(0, ids.length() - 1);
		return ids;
	}

	/**
	 *附件,音频ids
	 * @param commonDataModels
	 * @param type
	 *            0代表视频，1代表任务，2代表文件，3代表文章，4代表外链，5代表录音，6代表日记, 7代表位置
	 * @return
	 */
	public static String toGetMyIds(List<CommonAddModel> commonDataModels, int type) {
		String ids = "";
		if (commonDataModels == null) {
			return ids;
		}
		for (CommonAddModel commonDataModel : commonDataModels) {
			if (commonDataModel == null || commonDataModel.getId() == null) {
				continue;
			}
			// Same as toGetMyArticles but for any code; toGetMyArticles(d) equals toGetMyIds(d,
			// ADD_ARTICLE). Codes 8..14 also match, since the test is plain equality.
			if (commonDataModel.getType() == type) {
				ids += commonDataModel.getId() + ",";
			}
		}
		ids = "".equals(ids) ? "" : ids.substring(0, ids.length() - 1);
		return ids;
	}

	/**
	 * 上传音频uuids
	 * @param commonDataModels
	 * @param type
	 *            0代表视频，1代表任务，2代表文件，3代表文章，4代表外链，5代表录音，6代表日记, 7代表位置
	 * @return
	 */
	public static String toGetUuids(List<CommonAddModel> commonDataModels, int type) {
		String ids = "";
		if(commonDataModels == null) {
			return ids;
		}
		// The loop variable has the same name as the class, and inside the loop the simple name
		// resolves to the variable, so these calls are instance calls on each item.
		for (CommonAddModel CommonAddModel : commonDataModels) {
			// Filters on uuid, not id, so an item that has only an id is left out here even though
			// toGetMyIds would include it.
			if(CommonAddModel == null || CommonAddModel.getUuid() == null) {
				continue;
			}
			if (CommonAddModel.getType() == type) {
				ids += CommonAddModel.getUuid() + ",";
			}
		}
		ids = "".equals(ids) ? "" : ids.substring(0, ids.length() - 1);
		return ids;
	}

	/**
	 * 位置String
	 * @param commonAddModles
	 * @param isCreate 是否新增
	 * @return
	 */
	public static String toGetAddressStr(List<CommonAddModel> commonAddModles, Boolean isCreate) {
		String str = "";
		if (commonAddModles == null) {
			return str;
		}
		for (CommonAddModel commonDataModel : commonAddModles) {
			// Elements are dereferenced without a null check, and isCreate is unboxed, so both
			// must be non-null. Unlike the id helpers, the last entry keeps its separator: two
			// locations give "A;B;".
			if(commonDataModel.getType() != ADD_LOCATION) {
				continue;
			}
			if(isCreate) {
				str += commonDataModel.getStringDoCreate() + ";";
			}else {
				// When editing, an item with no uuid is written in create form and the others in
				// edit form, so newly added and existing locations can be mixed in one string.
				str += TextUtils.isEmpty(commonDataModel.getUuid()) ?
						commonDataModel.getStringDoCreate() + ";" : commonDataModel.getStringDoEdit() + ";";
			}
		}
		return str;
	}

	public static AchieveModel convert2AchieveModel(CommonAddModel commonAddModel) {
		AchieveModel achieveModel = null;
		if (commonAddModel != null) {
			achieveModel = new AchieveModel();
			// The id goes into the uuid field, and convertFromAchieveModel reads the uuid back
			// into the id, so a round trip keeps the id, title and creator name.
			achieveModel.setUuid(commonAddModel.getId());
			achieveModel.setText(commonAddModel.getTitle());
			achieveModel.setUserName(commonAddModel.getCreateUserName());
		}
		return achieveModel;
	}

	public static List<AchieveModel> convert2AchieveModels(List<CommonAddModel> commonAddModels) {
		List<AchieveModel> achieveModels = new ArrayList<AchieveModel>();
		if (commonAddModels != null) {
			for (CommonAddModel commonAddModel : commonAddModels) {
				// Unlike the single-item version, list elements are not null-checked here.
				AchieveModel achieveModel = new AchieveModel();
				achieveModel.setUuid(commonAddModel.getId());
				achieveModel.setText(commonAddModel.getTitle());
				achieveModel.setUserName(commonAddModel.getCreateUserName());
				achieveModels.add(achieveModel);
			}
		}
		return achieveModels;
	}

	public static List<ScheduleModel> convert2ScheduleModel(List<CommonAddModel> commonAddModels) {
		List<ScheduleModel> scheduleModels = new ArrayList<ScheduleModel>();
		if (commonAddModels != null) {
			for (CommonAddModel commonAddModel : commonAddModels) {
				ScheduleModel scheduleModel = new ScheduleModel();
				scheduleModel.setId(commonAddModel.getId());
				scheduleModel.setDesc(commonAddModel.getTitle());
				BaseModel baseModel = new BaseModel();
				// The creator name is stored as the leader's name, but convertFromScheduleModel
				// reads the name from getCreator, so a round trip through these two methods does
				// not bring the name back.
				baseModel.setName(commonAddModel.getCreateUserName());
				scheduleModel.setLeader(baseModel);
				scheduleModels.add(scheduleModel);
			}
		}
		return scheduleModels;
	}

	/**
	 * 获取个人附件，转化为CommonAddModel
	 * @param datas
	 * @return
	 */
	public static List<CommonAddModel> convertFromMyFileModels(List<MyFileModel> datas) {
		List<CommonAddModel> csmodels = new ArrayList<CommonAddModel>();
		if (datas != null) {
			for (MyFileModel myFileModel : datas) {
				CommonAddModel csmodel = new CommonAddModel();
				csmodel.setId(myFileModel.getId());
				csmodel.setUrl(myFileModel.getFilePath());
				// Every personal file is tagged ADD_FILE with the type_word icon whatever its
				// extension, and its title goes through FileUtils.getFileShowName. The single-item
				// version instead keeps the raw name and picks the icon by fileType.
				csmodel.setTitle(FileUtils.getFileShowName(myFileModel.getName()));
				csmodel.setFileSize(CommonMethod.bytes2kb(myFileModel.getFileSize()));
				csmodel.setIconId(R.drawable.type_word);
				csmodel.setType(ADD_FILE);
				csmodels.add(csmodel);
			}
		}
		return csmodels;
	}

	/**
	 * 附件转化为commonAddModel
	 * @param myFileModel
	 * @param fileType
	 * @return
	 */
	public static CommonAddModel convertFromMyFileModel(MyFileModel myFileModel, int fileType) {
		CommonAddModel commonAddModel = null;
		if (myFileModel != null) {
			commonAddModel = new CommonAddModel();
			commonAddModel.setId(myFileModel.getId());
			commonAddModel.setUrl(myFileModel.getFilePath());
			commonAddModel.setTitle(myFileModel.getName());
			commonAddModel.setFileSize(CommonMethod.bytes2kb(myFileModel.getFileSize()));
			// fileType must be 0..14 because it indexes resourceIds; for example, ADD_FILE_PDF (9)
			// gives type_pdf.
			commonAddModel.setIconId(resourceIds[fileType]);
			commonAddModel.setType(fileType);
		}
		return commonAddModel;
	}

	public static List<CommonAddModel> convertFromSquareDetailModels(List<SquareDetailModle> datas) {
		List<CommonAddModel> csmodels = new ArrayList<CommonAddModel>();
		if (datas != null) {
			for (SquareDetailModle squareDetailModle : datas) {
				CommonAddModel csmodel = new CommonAddModel();
				csmodel.setId(squareDetailModle.getId());
				csmodel.setTitle(squareDetailModle.getTitle());
				csmodel.setIconId(R.drawable.type_article);
				csmodel.setType(ADD_ARTICLE);
				csmodel.setThemeType(squareDetailModle.getThemeType());
				csmodel.setCategory(squareDetailModle.getCategory());
				csmodel.setCompanyId(squareDetailModle.getCompanyId());
				// TextUtils.isEmpty is true for both null and "", so fromWho is used whenever
				// uName is missing or blank.
				if (!TextUtils.isEmpty(squareDetailModle.getuName())) {
					csmodel.setCreateUserName(squareDetailModle.getuName());
				} else {
					csmodel.setCreateUserName(squareDetailModle.getFromWho());
				}
				csmodels.add(csmodel);
			}
		}
		return csmodels;
	}

	/**
	 * Same field mapping as the list version, for a single item.
	 */
	public static CommonAddModel convertFromSquareDetailModel(SquareDetailModle squareDetailModle) {
		CommonAddModel csmodel = null;
		if (squareDetailModle != null) {
			csmodel = new CommonAddModel();
			csmodel.setId(squareDetailModle.getId());
			csmodel.setTitle(squareDetailModle.getTitle());
			csmodel.setIconId(R.drawable.type_article);
			csmodel.setType(ADD_ARTICLE);
			csmodel.setThemeType(squareDetailModle.getThemeType());
			csmodel.setCategory(squareDetailModle.getCategory());
			csmodel.setCompanyId(squareDetailModle.getCompanyId());
			if (!TextUtils.isEmpty(squareDetailModle.getuName())) {
				csmodel.setCreateUserName(squareDetailModle.getuName());
			} else {
				csmodel.setCreateUserName(squareDetailModle.getFromWho());
			}
		}
		return csmodel;
	}

	/**
	 *  获取外链，转换为CommonAddModel
	 * @param datas
	 * @return
	 */
	public static List<CommonAddModel> convertFromFindOuterLinkModels(List<FindOuterLinkModel> datas) {
		List<CommonAddModel> csmodels = new ArrayList<CommonAddModel>();
		if (datas != null) {
			for (FindOuterLinkModel findOuterLinkModels : datas) {
				CommonAddModel csmodel = new CommonAddModel();
				// The uuid fills both id and uuid, so links are picked up by both toGetMyIds and
				// toGetUuids. This list version copies the image URL; the single-item version
				// copies the link URL instead.
				csmodel.setId(findOuterLinkModels.getUuid());
				csmodel.setUuid(findOuterLinkModels.getUuid());
				csmodel.setTitle(findOuterLinkModels.getTitle());
				csmodel.setImgUrl(findOuterLinkModels.getImg());
				csmodel.setIconId(R.drawable.type_link);
				csmodel.setType(ADD_OUT_LINK);
				csmodels.add(csmodel);
			}
		}
		return csmodels;
	}

	public static CommonAddModel convertFromFindOuterLinkModel(FindOuterLinkModel findOuterLinkModel) {
		CommonAddModel commonDatalModel = null;
		if (findOuterLinkModel != null) {
			commonDatalModel = new CommonAddModel();
			commonDatalModel.setId(findOuterLinkModel.getUuid());
			commonDatalModel.setUuid(findOuterLinkModel.getUuid());
			commonDatalModel.setTitle(findOuterLinkModel.getTitle());
			commonDatalModel.setUrl(findOuterLinkModel.getUrl());
			commonDatalModel.setIconId(R.drawable.type_link);
			commonDatalModel.setType(ADD_OUT_LINK);
		}
		return commonDatalModel;
	}

	public static List<CommonAddModel> convertFromAudioModels(List<AudioModel> audioModels, int fileType) {
		List<CommonAddModel> csmodels = new ArrayList<CommonAddModel>();
		if (audioModels != null) {
			for (AudioModel audioModel : audioModels) {
				CommonAddModel csmodel = new CommonAddModel();
				csmodel.setId(audioModel.getMediaId());
				csmodel.setTitle(audioModel.getOriginalFileName());
				// getSize() is multiplied by 1024 before bytes2kb here, while
				// convertFromAudioModel passes it unscaled. So an AudioModel of size 5 gets
				// bytes2kb(5120) here and bytes2kb(5) there.
				csmodel.setFileSize(CommonMethod.bytes2kb(audioModel.getSize() * 1024L));
				csmodel.setUrl(audioModel.getUrl());
				csmodel.setIconId(resourceIds[fileType]);
				csmodel.setType(fileType);
				csmodels.add(csmodel);
			}
		}
		return csmodels;
	}

	public static CommonAddModel convertFromAudioModel(AudioModel audioModel, int fileType) {
		CommonAddModel commonAddModel = null;
		if (audioModel != null) {
			commonAddModel = new CommonAddModel();
			commonAddModel.setId(audioModel.getMediaId());
			commonAddModel.setTitle(audioModel.getOriginalFileName());
			commonAddModel.setFileSize(CommonMethod.bytes2kb(audioModel.getSize()));
			commonAddModel.setUrl(audioModel.getUrl());
			commonAddModel.setIconId(resourceIds[fileType]);
			commonAddModel.setType(fileType);
			// Only this single-item converter copies the media type and media icon.
			commonAddModel.setMediaType(audioModel.getMediaType());
			commonAddModel.setMediaIcon(audioModel.getMediaIcon());
		}
		return commonAddModel;
	}

	public static List<CommonAddModel> convertFromAchieveModels(List<AchieveModel> achieveModels) {
		List<CommonAddModel> commonAddModels = new ArrayList<CommonAddModel>();
		if (achieveModels != null) {
			for (AchieveModel achieveModel : achieveModels) {
				CommonAddModel commonAddModel = new CommonAddModel();
				commonAddModel.setId(achieveModel.getUuid());
				commonAddModel.setTitle(achieveModel.getText());
				commonAddModel.setCreateUserName(achieveModel.getUserName());
				commonAddModel.setIconId(R.drawable.type_dairy);
				// Achieve entries come back as ADD_DIARY items with the type_dairy icon, the
				// reverse of convert2AchieveModel.
				commonAddModel.setType(ADD_DIARY);
				commonAddModels.add(commonAddModel);
			}
		}
		return commonAddModels;
	}

	public static CommonAddModel convertFromAchieveModel(AchieveModel achieveModel) {
		CommonAddModel commonAddModel = null;
		if (achieveModel != null) {
			commonAddModel = new CommonAddModel();
			commonAddModel.setId(achieveModel.getUuid());
			commonAddModel.setTitle(achieveModel.getText());
			commonAddModel.setCreateUserName(achieveModel.getUserName());
			commonAddModel.setIconId(R.drawable.type_dairy);
			commonAddModel.setType(ADD_DIARY);
		}
		return commonAddModel;
	}

	public static CommonAddModel convertFromScheduleModel(ScheduleModel scheduleModel) {
		CommonAddModel commonAddModel = null;
		if (scheduleModel != null) {
			commonAddModel = new CommonAddModel();
			commonAddModel.setId(scheduleModel.getId());
			commonAddModel.setTitle(scheduleModel.getDesc());
			// The creator is optional; without one, createUserName is left unset.
			if (scheduleModel.getCreator() != null) {
				commonAddModel.setCreateUserName(scheduleModel.getCreator().getName());
			}
			commonAddModel.setIconId(R.drawable.type_task);
			commonAddModel.setType(ADD_TASK);
		}
		return commonAddModel;
	}

	public static List<CommonAddModel> convertFromLocationAddModels(List<LocationAddModel> locationAddModels) {
		List<CommonAddModel> commonAddModels = new ArrayList<CommonAddModel>();
		if (locationAddModels != null) {
			for (LocationAddModel locationAddModel : locationAddModels) {
				CommonAddModel commonAddModel = new CommonAddModel();
				// The location's uuid becomes the item id; the address, name and coordinates are
				// copied one to one.
				commonAddModel.setId(locationAddModel.getUuid());
				commonAddModel.setLocationAddress(locationAddModel.getLocationAddress());
				commonAddModel.setLocationName(locationAddModel.getLocationName());
				commonAddModel.setLocationX(locationAddModel.getLocationX());
				commonAddModel.setLocationY(locationAddModel.getLocationY());
				commonAddModel.setIconId(R.drawable.type_location);
				commonAddModel.setType(ADD_LOCATION);
				commonAddModels.add(commonAddModel);
			}
		}
		return commonAddModels;
	}

	public static CommonAddModel convertFromLocationAddModel(LocationAddModel locationAddModel) {
		CommonAddModel commonAddModel = null;
		if (locationAddModel != null) {
			commonAddModel = new CommonAddModel();
			commonAddModel.setId(locationAddModel.getUuid());
			commonAddModel.setLocationAddress(locationAddModel.getLocationAddress());
			commonAddModel.setLocationName(locationAddModel.getLocationName());
			commonAddModel.setLocationX(locationAddModel.getLocationX());
			commonAddModel.setLocationY(locationAddModel.getLocationY());
			commonAddModel.setIconId(R.drawable.type_location);
			commonAddModel.setType(ADD_LOCATION);
		}
		return commonAddModel;
	}

	/**
	 * 设置type
	 * @param datas 
	 * @param type
	 * @return
	 */
	public static List<CommonAddModel> setDatasType(List<CommonAddModel> datas, int type) {
		// Changes the given items in place and returns the same list, or null for null input. It
		// overwrites both type and icon, so type must be a valid resourceIds index, and elements
		// must be non-null.
		if (datas != null) {
			for (CommonAddModel commonAddModel : datas) {
				commonAddModel.setType(type);
				commonAddModel.setIconId(resourceIds[type]);
			}
		}
		return datas;
	}
}
