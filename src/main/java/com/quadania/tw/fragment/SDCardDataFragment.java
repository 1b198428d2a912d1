/*
 * Lets the user browse external storage and pick files for upload, working with the hosting
 * FileSelectActivity. pathList is a stack of visited folders whose top is the folder shown.
 * initData rebuilds modelList in place from that folder's non-hidden entries, sorts it, and hands
 * it to initList. Tapping a folder descends into it, and toPrevious goes back one level. Tapping a
 * file toggles its selection, up to 9 selected files, then refreshes the list and the activity
 * title.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.adapter.FileListAdapter;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.EmptyHintView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机数据
 */
public class SDCardDataFragment extends BaseFragment {

	private FileListAdapter adapter;
	private EmptyHintView empty_hint;
	private ListView listView;
	private List<MyFileModel> modelList;
	/**
	 * Navigation stack of absolute folder paths, with the storage root at the bottom, so its size
	 * is never below 1 once initData has run.
	 */
	private List<String> pathList;
	private List<MyFileModel> selectFileModel;
	private String pathUrl;

	public SDCardDataFragment() {
		// The root folder and the first entry of pathList.
		pathUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_phone_data, container,
				false);
		initView(layout);
		// When the view is recreated, this reopens the folder on top of the stack instead of going
		// back to the root.
		initData(pathList == null || pathList.isEmpty() ? pathUrl
				: pathList.get(pathList.size() - 1));
		return layout;
	}

	private void initView(View view) {
		empty_hint = (EmptyHintView) view.findViewById(R.id.empty_hint);
		listView = (ListView) view.findViewById(R.id.listView);
	}

	/**
	 * Reuses the same modelList object so that an existing adapter, which holds it, sees the new
	 * contents.
	 */
	private void initData(String url) {
		if (modelList == null) {
			modelList = new ArrayList<MyFileModel>();
		} else {
			modelList.clear();
		}

		if (pathList == null) {
			pathList = new ArrayList<String>();
			pathList.add(pathUrl);
		}

		if (selectFileModel == null) {
			selectFileModel = new ArrayList<MyFileModel>();
		}

		File[] files = FileUtils.getFiles(url);
		if (files != null) {
			for (File item : files) {
				if (FileUtils.isFileOrDirectory(item)) {
					// skip hidden entries
					if (!item.getName().substring(0, 1).equals(".")) {
						MyFileModel model = new MyFileModel();
						model.setName(item.getName());
						model.setCreateDate(item.lastModified());
						model.setFileSize(item.length());
						model.setImageUrl(item.getAbsolutePath());
						model.setFilePath(item.getAbsolutePath());
						model.setId(item.getAbsolutePath());
						model.setSelect(false);
						model.setIsDirectory(item.isDirectory());
						modelList.add(model);
					}
				}
			}
		}

		// Sorted in place before the adapter is refreshed, so the order shown matches the
		// comparator.
		Collections.sort(modelList, comp);
		// The empty hint is attached only once per ListView and is shown whenever modelList is
		// empty.
		if (listView.getEmptyView() == null) {
			empty_hint.setVisibility(View.VISIBLE);
			listView.setEmptyView(empty_hint);
		}
		initList();
	}

	// directories first, then by name ignoring case
	Comparator comp = new Comparator() {
		public int compare(Object object1, Object object2) {
			MyFileModel p1 = (MyFileModel) object1;
			MyFileModel p2 = (MyFileModel) object2;
			int b;
			if (p1.isDirectory() != p2.isDirectory())
				b = p1.isDirectory() ? -1 : 1;
			else
				b = p1.getName().toLowerCase()
						.compareTo(p2.getName().toLowerCase());
			// Reduces the result to -1, 0 or 1. For example, a file "A.txt" against a folder "b"
			// gives 1, so the folder comes first. "Zeta" against "alpha", both files, compares
			// "zeta" with "alpha" and gives 1.
			return b < 0 ? -1 : b == 0 ? 0 : 1;
		}
	};

	/**
	 * modelList is cleared and refilled in place, so the existing adapter only needs
	 * notifyDataSetChanged (and reattaching to a recreated ListView); a new adapter is built
	 * only on the first call or after restartView.
	 */
	public void initList() {
		if (adapter == null) {
			adapter = new FileListAdapter(mContext, modelList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		} else {
			if (listView.getAdapter() != adapter) {
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
			}
			adapter.notifyDataSetChanged();
		}
	}

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyFileModel model = adapter.getItem(position);
			if (model != null) {
				if (model.isDirectory()) {
					// initData loads the folder from its argument, so pushing the path afterwards
					// still leaves it on top of the stack.
					initData(model.getFilePath());
					pathList.add(model.getFilePath());
				} else {
					if (FileUtils.isUploadFile(model.getFilePath())) {
						if (((FileSelectActivity) mContext)
								.isSelect(model)) {
							((FileSelectActivity) mContext)
									.removeSelect(model);
						} else {
							if (((FileSelectActivity) mContext)
									.getSelectModelNum() < 9) {
								selectFileModel.add(model);
							} else {
								ToastUtils
										.show(mContext,
												getString(R.string.upload_file_error_max),
												Toast.LENGTH_SHORT);
							}
						}
						initList();
						((FileSelectActivity) mContext)
								.initTitle();
					} else {
						ToastUtils.show(mContext,
								getString(R.string.upload_file_error),
								Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	public void restartView() {
		// Clearing the adapter makes initList build a new one and attach it again.
		adapter = null;
		initList();
	}

	public boolean toPrevious() {
		// At the root (size 1) this returns false so the caller can handle back itself. For
		// example, the stack [root, root/DCIM] drops DCIM and reloads the root.
		if (pathList.size() > 1) {
			pathList.remove((pathList.size() - 1));
			initData(pathList.get((pathList.size() - 1)));
			return true;
		}
		return false;
	}

	public List<MyFileModel> getSelectFileModel() {
		return selectFileModel;
	}
}
