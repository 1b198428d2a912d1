/*
 * Shows one group report request, loaded by the id from the starting intent, and lets its creator
 * edit or delete it. getGroupReportDetail fetches the record into mModel. On the first load,
 * initFragment attaches a creator fragment or a viewer fragment, depending on whether mUserId
 * matches the record's creator. Later loads, from the refresh item or after a successful edit,
 * hand the new model to whichever fragment already exists. The options menu is rebuilt after each
 * load, so edit and delete appear only for the creator once mModel is set, and a delete returns
 * the id with type "delete" to the caller.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.GroupReportDemandCreaterFragment;
import com.quadania.tw.fragment.GroupReportDemandFragment;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.group.GroupReportDemandModel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupReportDemandDetailActivity extends BaseActionBarActivity {
	
	/**
	 * Request code that lets onActivityResult recognise the edit screen's result.
	 */
	private static final int REQUEST_EDIT = 0x1001;
	/**
	 * Stays null until a detail load succeeds; onPrepareOptionsMenu uses that to choose between
	 * the detail menu and the base class menu.
	 */
	private GroupReportDemandModel mModel;
	/**
	 * Only one of these two fragments is ever set, chosen by the creator check in initFragment;
	 * doRefresh skips a null one.
	 */
	private GroupReportDemandFragment mReportDemandFragment;
	private GroupReportDemandCreaterFragment mReportDemandCreaterFragment;
	/**
	 * Read from the "id" extra; when it is empty no request is made, so mModel stays null and the
	 * base menu is used.
	 */
	private String mReportRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat, true);
		mReportRequestId = getIntent().getStringExtra("id");
		setTitle(R.string.group_detail_report_demand_detail);
		if (!TextUtils.isEmpty(mReportRequestId)) {
			// Passing init true along with the saved state lets initFragment reuse a fragment that
			// FragmentManager restored, instead of adding a second one.
			getGroupReportDetail(true, true, savedInstanceState);
        }
	}
	
	/**
	 * isShowLoading controls the loading dialog; init chooses between building fragments and
	 * refreshing the existing one; savedInstanceState is only read when init is true.
	 */
	private void getGroupReportDetail(boolean isShowLoading, final boolean init, final Bundle savedInstanceState) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/report/get-report-request-detail.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportRequestId", mReportRequestId);
            XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, isShowLoading, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String response) {
                	super.onSuccess(statusCode, header, response);
                    try {
						// The raw object is parsed separately so that errorCode can still be read
						// when checkError returns null.
						JSONObject object = new JSONObject(response);
						JSONObject content = XHttpHelper.checkError(mContext, response, false);
						if (content != null) {
							Gson gson = new Gson();
							// The model is read from the "content" member of the object that
							// checkError returned.
							mModel = gson.fromJson(content.optJSONObject("content").toString(), GroupReportDemandModel.class);
							if (mModel != null) {
								// Stamps the model with the id this screen was opened with, since
								// the fragments and the edit screen receive this model.
								mModel.setReportRequestId(mReportRequestId);
								if (init) {
									initFragment(savedInstanceState);
									// Invalidating makes onPrepareOptionsMenu run again now that
									// mModel is set, so edit and delete can appear for the
									// creator.
									supportInvalidateOptionsMenu();
								} else {
									doRefresh();
									supportInvalidateOptionsMenu();
								}
							}
						} else {
							// Error path: the base class shows its error page for the server's
							// errorCode, and the menu is rebuilt with mModel unchanged.
							showErrorPage(object.optString("errorCode"));
							invalidateOptionsMenu();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    
                }
            });
        }
    }
	
	private void initFragment(Bundle savedInstanceState) {
		// The creator gets GroupReportDemandCreaterFragment; every other user gets
		// GroupReportDemandFragment, both placed in R.id.chat_root.
		if (mUserId.equals(mModel.getCreateUserId())) {
			if (savedInstanceState == null) {
				mReportDemandCreaterFragment = new GroupReportDemandCreaterFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.chat_root,
						mReportDemandCreaterFragment).commit();
			} else {
				// After recreation the fragment restored into R.id.chat_root is looked up rather
				// than added again; the cast relies on the same creator check choosing the same
				// kind as before.
				mReportDemandCreaterFragment = (GroupReportDemandCreaterFragment) getSupportFragmentManager()
						.findFragmentById(R.id.chat_root);
			}
			// init runs on both paths, so a restored fragment also receives the freshly loaded
			// model.
			mReportDemandCreaterFragment.init(mReportRequestId, mModel);
		} else {
			if (savedInstanceState == null) {
				mReportDemandFragment = new GroupReportDemandFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.chat_root,
						mReportDemandFragment).commit();
			} else {
				mReportDemandFragment = (GroupReportDemandFragment) getSupportFragmentManager()
						.findFragmentById(R.id.chat_root);
			}
			mReportDemandFragment.init(mReportRequestId, mModel);
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean shown = true;
        // Each invalidation runs this again, so the menu is cleared first to avoid inflating the
        // items a second time.
        menu.clear();
        
        if (mModel != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.group_sign_detail_menu, menu);
            
            // Edit and delete are hidden rather than removed for non-creators; the refresh item
            // from the same menu stays.
            boolean isCreater = mUserId.equals(mModel.getCreateUserId());
            
            menu.findItem(R.id.edit).setVisible(isCreater);
            menu.findItem(R.id.del).setVisible(isCreater);
        } else {
            shown = super.onPrepareOptionsMenu(menu);
        }
        
        return shown;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int i = item.getItemId();
        switch (i) {
            case R.id.edit:
                doEdit();
                break;
            case R.id.del:
                doDel();
                break;
            case R.id.refresh:
            	// Reloads with init false, so the existing fragment is refreshed instead of a new
            	// one being added.
            	getGroupReportDetail(true, false, null);
            	break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

	private void doDel() {
		delGroupReport();
	}

	private void doEdit() {
		Intent intent = new Intent(mContext, GroupReportDemandEditActivity.class);
		intent.putExtra("model", mModel);
		// The edit screen gets the whole model; only a RESULT_OK reply triggers a reload in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_EDIT);
	}
	
	private void doRefresh() {
		if (mUserId.equals(mModel.getCreateUserId())) {
			if (mReportDemandCreaterFragment != null) {
				mReportDemandCreaterFragment.refresh(mModel);
			}
		} else {
			if (mReportDemandFragment != null) {
				mReportDemandFragment.refresh(mModel);
			}
		}
	}
	
	private void delGroupReport() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/report/delete-report-request.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportRequestId", mReportRequestId);
            // The delete is sent as a GET with the same reportRequestId parameter as the detail
            // load.
            XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String response) {
                	super.onSuccess(statusCode, header, response);
                    // The result is set and the screen is closed only when checkError reports
                    // success; on error the screen stays open.
                    JSONObject content = XHttpHelper.checkError(mContext, response);
					if (content != null) {
						Intent intent = new Intent();
						intent.putExtra("reportRequestId", mReportRequestId);
						intent.putExtra("type", "delete");
						// GroupReportDemandListActivity matches type "delete" and reportRequestId
						// to drop the row locally, without reloading.
						GroupReportDemandDetailActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
                }
            });
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves everything as it is; a saved edit reloads the detail and
		// refreshes the current fragment.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EDIT) {
				getGroupReportDetail(true, false, null);
			}
		}
	}

}
