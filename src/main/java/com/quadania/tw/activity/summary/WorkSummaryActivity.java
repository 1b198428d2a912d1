/*
 * Shows two work-summary list fragments as pages of a pager, switched by a left/right radio group
 * placed in the action bar rather than by swiping. The intent's "url" extra is handed to both
 * fragments as their "type" argument. Each fragment reports its calendar type switches into one
 * shared index. When the user changes tab, that index is pushed into the fragment being shown, so
 * both tabs stay on the same calendar type. On every page change the options menu is rebuilt: page
 * 0 offers an add action and page 1 a group-setting action, and each starts another activity with
 * the shown fragment's selected type.
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.summary.inner.OnCalendarTypeSwitchListener;
import com.quadania.tw.fragment.MineSummaryListFragment;
import com.quadania.tw.fragment.SubSummaryListFragment;
import com.quadania.tw.view.CustomViewPager;

/**
 * 工作总结
 */
public class WorkSummaryActivity extends BaseActionBarActivity {
	
	private MyPagerAdapter mPagerAdapter = null;
	
	private CustomViewPager mViewPager;
	private RadioGroup rg;
	
	/**
	 * These start as the instances built in initView, but the adapter's instantiateItem replaces
	 * them with the instances the pager actually attaches.
	 */
	private MineSummaryListFragment mMineSummaryFragment;
	private SubSummaryListFragment mSubSummaryFragment;
	
	/**
	 * Taken from the "url" extra and stored in both fragments' arguments under the key "type"; it
	 * is null when the extra is absent.
	 */
	private String mType;
	
	/**
	 * Holds the last type value reported through onSwitch by either fragment, and is replayed into
	 * the fragment being switched to.
	 */
	private int mCurrentIndex;

	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_view_pager );
		initView();
		initActionbar();
	}
	
	private void initView(){
		mType = getIntent().getStringExtra("url");
		
		// One Bundle object is given to both fragments, so both see the same "type" value.
		Bundle bundle = new Bundle();
		bundle.putString("type", mType);
		
		mMineSummaryFragment = new MineSummaryListFragment();
		mSubSummaryFragment = new SubSummaryListFragment();
		mMineSummaryFragment.setArguments(bundle);
		mSubSummaryFragment.setArguments(bundle);
		
        mViewPager = (CustomViewPager) findViewById( R.id.viewpager );
        mViewPager.setCanScroll( false );
        mPagerAdapter = new MyPagerAdapter( getSupportFragmentManager() );
        // A limit of 2 covers both pages, so neither fragment's page is torn down while the other
        // is shown.
        mViewPager.setOffscreenPageLimit( 2 );
        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ){
            }

            @Override
            public void onPageSelected( int position ){
                // Keeps the radio group in step with the page. rg is assigned in initActionbar,
                // which onCreate calls right after initView. Checking a button also fires
                // onCheckedChanged, which asks for the page already selected.
                if(position == 0)
                	rg.check(R.id.rb_left);
                else if(position == 1)
                	rg.check(R.id.rb_right);
                
                // Forces onPrepareOptionsMenu to run again, so the menu matches the new page.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged( int state ){
            }
        } );
        mViewPager.setAdapter( mPagerAdapter );
        
        // These listeners cover the fragments created above; instantiateItem sets equivalent
        // listeners on whichever instances the pager ends up using.
        mMineSummaryFragment.setOnCalendarTypeSwitchListener(new OnCalendarTypeSwitchListener() {
        	
        	@Override
        	public void onSwitch(int type, String val) {
        		mCurrentIndex = type;
        	}
        });
        
        mSubSummaryFragment.setOnCalendarTypeSwitchListener(new OnCalendarTypeSwitchListener() {
        	
        	@Override
        	public void onSwitch(int type, String val) {
        		mCurrentIndex = type;
        	}
        });
	}
	
	private void initActionbar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle( "" );
		actionBar.setDisplayShowCustomEnabled( true );
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setDisplayShowHomeEnabled( true );
		View v = View.inflate( mContext, R.layout.view_tab_group, null );
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER );
		actionBar.setCustomView( v, layout );
		rg = (RadioGroup) v.findViewById( R.id.radio_group );
		rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId ){
			    
				// For example, if the right fragment last reported type 2, tapping the left button
				// shows page 0 and calls setCheckIndex(2) on the left fragment.
				if(checkedId == R.id.rb_left){
					mViewPager.setCurrentItem( 0 );
					mMineSummaryFragment.setCheckIndex(mCurrentIndex);
				}else if(checkedId == R.id.rb_right){
					mViewPager.setCurrentItem( 1 );
					mSubSummaryFragment.setCheckIndex(mCurrentIndex);
				}
			}
			
		} );
		
		RadioButton rbLeft = (RadioButton) v.findViewById( R.id.rb_left );
		RadioButton rbRight = (RadioButton) v.findViewById( R.id.rb_right );
		rbLeft.setText(R.string.summary_title_mine);
		rbRight.setText(R.string.summary_title_sub);
		rbLeft.setTextColor( getResources().getColorStateList( R.color.color_white_cyan ) );
		rbRight.setTextColor( getResources().getColorStateList( R.color.color_white_cyan ) );
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first so that items from the previous page do not remain next to the
		// new ones.
		menu.clear();
		if(mViewPager.getCurrentItem() == 0)
			getMenuInflater().inflate( R.menu.summary_list_add_menu, menu );
		else
			getMenuInflater().inflate( R.menu.find_enter_menu, menu );
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For the two items handled here, is stays false; only other items return the base class
		// result.
		boolean is = false;
		switch (item.getItemId()) {
		case R.id.action_add:
			// The add item is inflated only on page 0, so the left fragment's selected type is
			// used.
			doAdd(mMineSummaryFragment.getCurrentSelectType());
			break;
		case R.id.edit_find_menu:
			doEdit();
			break;
		default:
			is = super.onOptionsItemSelected(item);
		    break;
		}
		return is;
	}
	
	private void doAdd(String type){
		Intent intent = new Intent( mContext, WorkSummaryCreateActivity.class );
		intent.putExtra( "type", type);
		mContext.startActivity( intent );
	}
	
	private void doEdit(){
		Intent intent = new Intent( mContext, WorkSummaryGroupSettingActivity.class );
		// WorkSummaryGroupSettingActivity reads this "type" extra to choose its title and request
		// parameters.
		intent.putExtra( "type", mSubSummaryFragment.getCurrentSelectType() );
		mContext.startActivity( intent );
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

	    public MyPagerAdapter( FragmentManager fm ){
	        super( fm );
	    }

	    @Override
	    public int getCount(){
	        return 2;
	    }

	    @Override
	    public Fragment getItem( int position ){
	        // Returns the held instances instead of creating new ones; page 0 is the left tab and
	        // page 1 the right tab.
	        return position == 0 ? mMineSummaryFragment : mSubSummaryFragment;
	    }

	    @Override
	    public Object instantiateItem( ViewGroup container, int position ){
	        // The manager may return a fragment it restored earlier instead of calling getItem, so
	        // the fields are reassigned below and the listener is attached to that instance.
	        Fragment f = (Fragment) super.instantiateItem( container, position );
	        OnCalendarTypeSwitchListener l = new OnCalendarTypeSwitchListener() {
	        	@Override
	        	public void onSwitch(int type, String val) {
	        		mCurrentIndex = type;
	        	}
	        };
	        if( position == 0 ){
	            mMineSummaryFragment = (MineSummaryListFragment) f;
	            mMineSummaryFragment.setOnCalendarTypeSwitchListener(l);
	        }else{
	            mSubSummaryFragment = (SubSummaryListFragment) f;
	            mSubSummaryFragment.setOnCalendarTypeSwitchListener(l);
	        }
	        return f;
	    }

	    @Override
	    public int getItemPosition( Object object ){
	        // This never returns POSITION_NONE, so a data-set change keeps both existing pages in
	        // place.
	        return object == mMineSummaryFragment ? 0 : 1;
	    }

	}

}
