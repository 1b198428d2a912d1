/*
 * Shows a one-time prompt with the action bar hidden. Confirming opens FriendPhoneNewActivity with
 * selectMode false, an empty groupId and skipFlag true. Either choice then finishes this screen,
 * so it does not stay on the back stack.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.FriendPhoneNewActivity;

public class DirectContactActivity extends BaseActionBarActivity implements View.OnClickListener{

    private Button btn_sure ;

    private TextView text_skip ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_contact);
        initView();
        initHandler();
    }

    private void initView() {
        // The action bar is hidden here, so the layout's own text_skip view is the way out besides
        // the confirm button.
        getSupportActionBar().hide();
        text_skip = (TextView) findViewById(R.id.text_skip);
        btn_sure = (Button) findViewById(R.id.btn_sure) ;
    }

    private void initHandler() {
        // Both views share this activity's onClick, which tells them apart by view id.
        text_skip.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch(v.getId()) {
            case R.id.btn_sure:
                intent = new Intent(mContext, FriendPhoneNewActivity.class);
                intent.putExtra("selectMode",false);
                intent.putExtra("groupId", "");
                intent.putExtra("skipFlag", true);
                mContext.startActivity(intent);
                // Finishing right after the start means Back from the friend screen does not
                // return to this prompt.
                this.finish();
                break;
            case R.id.text_skip:
                this.finish();
                break;
        }
    }

}
