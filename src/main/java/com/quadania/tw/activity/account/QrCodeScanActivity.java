/*
 * Shows the text of a scanned QR code, passed in the "data" extra, with any links Linkify can
 * detect made tappable.
 */
package com.quadania.tw.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * @desc: 二维码扫描
 */
public class QrCodeScanActivity extends BaseActionBarActivity {
    private TextView qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_result);
        setTitle(R.string.qr_code_scan_result);

        qrcode = (TextView) findViewById(R.id.qrcode);

        // Linkify.ALL marks web addresses, emails, phone numbers and map addresses. The mask is
        // set before setText so the text is linked as it is set.
        qrcode.setAutoLinkMask(Linkify.ALL);
        // Needed for the link spans to respond to taps.
        qrcode.setMovementMethod(LinkMovementMethod.getInstance());

        Intent it = getIntent();
        // A missing extra yields null, which TextView shows as empty text.
        if(it != null){
            String code = it.getStringExtra("data");
            qrcode.setText(code);
        }
    }
}
