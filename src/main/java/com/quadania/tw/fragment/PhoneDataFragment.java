/*
 * Browses the device file system from "/", listing entries whose names do not start with a dot,
 * folders first. Tapping a folder reloads the list for it and pushes its path onto pathList, and
 * toPrevious pops that stack to go back up. Tapping a file checks whether it may be uploaded and
 * toggles its selection through the host, which must be FileSelectActivity because mContext is
 * cast to it. New selections stop at nine.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class PhoneDataFragment extends BaseFragment {

    private ListView listView;

    private String pathUrl = "/";
    private List<String> pathList;
    private EmptyHintView empty_hint;
    private List<MyFileModel> modelList;
    private FileListAdapter adapter;
    /**
     * Folders sort before files; entries of the same kind compare by lowercased name, and the
     * result is reduced to -1, 0 or 1. Example: a folder "b" precedes a file "A.txt", and "a.txt"
     * precedes "B.txt".
     */
    Comparator comp = new Comparator() { // 递增
        @Override
        public int compare(Object lhs, Object rhs) {

            MyFileModel p1 = (MyFileModel) lhs;
            MyFileModel p2 = (MyFileModel) rhs;
            int ret = 0;

            if (p1.isDirectory() != p2.isDirectory()) {
                ret = (p1.isDirectory() ? -1 : 1);
            } else {
                ret = p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase());
            }

            if (ret < 0) {
                return -1;
            } else if (ret == 0) {
                return 0;
            } else {
                return 1;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_data, container, false);

        initView(view);

        initData(pathUrl);

        return view;
    }

    private void initView(View view) {
        empty_hint = (EmptyHintView) view.findViewById(R.id.empty_hint);
        listView = (ListView) view.findViewById(R.id.listView);
    }

    /**
     * Reuses the same modelList instance, because the adapter was built on it and sees new
     * contents after notifyDataSetChanged.
     */
    private void initData(String fileUrl) {
        if (modelList == null) {
            modelList = new ArrayList<MyFileModel>();
        } else {
            modelList.clear();
        }
        // The root is pushed only on the first load, so pathList always starts with "/".
        if (pathList == null) {
            pathList = new ArrayList<String>();
            pathList.add(pathUrl);
        }
        if (selectFileModel == null) {
            selectFileModel = new ArrayList<MyFileModel>();
        }
        // A null result leaves the list empty, and the empty hint then shows.
        File[] files = FileUtils.getFiles(fileUrl);
        if (files != null) {
            for (File f : files) {
                if (FileUtils.isFileOrDirectory(f) && !f.getName().substring(0, 1).equals(".")) {
                    MyFileModel model = new MyFileModel();
                    model.setName(f.getName());
                    model.setCreateDate(f.lastModified());
                    model.setFileSize(f.length());
                    model.setImageUrl(f.getAbsolutePath());
                    model.setFilePath(f.getAbsolutePath());
                    model.setId(f.getAbsolutePath());
                    model.setSelect(false);
                    model.setIsDirectory(f.isDirectory());
                    modelList.add(model);
                }
            }
        }

        Collections.sort(modelList, comp);

        // The empty view is attached only on the first load and then stays attached.
        if (listView.getEmptyView() == null) {
            empty_hint.setVisibility(View.VISIBLE);
            listView.setEmptyView(empty_hint);
        }

        initList();
    }

    /**
     * The first call creates the adapter and sets the click listener; later calls only refresh it.
     */
    public void initList() {
        if (adapter == null) {
            adapter = new FileListAdapter(mContext, modelList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private List<MyFileModel> selectFileModel;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyFileModel model = adapter.getItem(position);
            if (model != null) {
                if (model.isDirectory()) {
                    // The folder's path is pushed after it loads, so the top of pathList is always
                    // the folder on screen.
                    initData(model.getFilePath());
                    pathList.add(model.getFilePath());
                } else {
                    if (FileUtils.isUploadFile(model.getFilePath())) {
                        if (((FileSelectActivity) mContext).isSelect(model)) {
                            ((FileSelectActivity) mContext).removeSelect(model);
                        } else {
                            // The count comes from the host; at nine or more selected files a
                            // toast is shown instead of adding.
                            if (((FileSelectActivity) mContext).getSelectModelNum() < 9) {
                                selectFileModel.add(model);
                            } else {
                                ToastUtils.show(mContext, getString(R.string.upload_file_error_max), Toast.LENGTH_SHORT);
                            }
                        }
                        initList();
                        ((FileSelectActivity) mContext).initTitle();
                    } else {
                        ToastUtils.show(mContext, getString(R.string.upload_file_error), Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    /**
     * Dropping the adapter makes initList build a new one over the current modelList and attach it
     * again.
     */
    public void restartView() {
        adapter = null;
        initList();
    }

    /**
     * Example: with pathList ["/", "/sdcard", "/sdcard/Download"], it removes the last entry,
     * loads "/sdcard" and returns true; at ["/"] it returns false, so the caller can leave.
     */
    public boolean toPrevious() {
        if (pathList.size() > 1) {
            pathList.remove(pathList.size() - 1);
            String path = pathList.get(pathList.size() - 1);
            initData(path);
            return true;
        } else return false;
    }

    /**
     * Returns the list itself, so changes by the caller affect this fragment's selection list.
     */
    public List<MyFileModel> getSelectFileModel() {
        return selectFileModel;
    }
}
