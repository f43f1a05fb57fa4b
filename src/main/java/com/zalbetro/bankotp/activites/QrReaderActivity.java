package com.zalbetro.bankotp.activites;

import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ids.ViewIds;
import app.listener.DelayedAction;
import app.otp.core.model.QrCodeData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.ToastHelper;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.PersianTextView;

import app.text.StringDecoder;

import java.util.HashMap;

public final class QrReaderActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback,
        QRCodeReaderView.OnQRCodeReadListener {

    private boolean flashOn;

    private final void setupClickListeners() {
        ((FrameLayout) getCachedView(ViewIds.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QrReaderActivity.this.setResult(RESULT_CANCELED);
                QrReaderActivity.this.finish();
            }
        });
        ((AppCompatImageView) getCachedView(ViewIds.qrCodeFlashToggleBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (QrReaderActivity.this.flashOn) {
                    ((AppCompatImageView) QrReaderActivity.this.getCachedView(ViewIds.qrCodeFlashToggleBtn)).setImageResource(R.drawable.svg_flash_off);
                    QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) QrReaderActivity.this.getCachedView(ViewIds.qrDecoderView);
                    if (qRCodeReaderView != null) {
                        qRCodeReaderView.setTorchEnabled(false);
                    }
                } else {
                    ((AppCompatImageView) QrReaderActivity.this.getCachedView(ViewIds.qrCodeFlashToggleBtn)).setImageResource(R.drawable.svg_flash_on);
                    QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) QrReaderActivity.this.getCachedView(ViewIds.qrDecoderView);
                    if (qRCodeReaderView != null) {
                        qRCodeReaderView.setTorchEnabled(true);
                    }
                }
                QrReaderActivity.this.flashOn = !QrReaderActivity.this.flashOn;
            }
        });
    }

    private final void initQrDecoder() {
        ((QRCodeReaderView) getCachedView(ViewIds.qrDecoderView)).setAutofocusInterval(2000L);
        ((QRCodeReaderView) getCachedView(ViewIds.qrDecoderView)).setOnQRCodeReadListener(this);
        ((QRCodeReaderView) getCachedView(ViewIds.qrDecoderView)).setBackCamera();
        ((QRCodeReaderView) getCachedView(ViewIds.qrDecoderView)).startCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        boolean shouldParse = true;
        if (text == null || text.equals(StringDecoder.decodeString(484))) {
            shouldParse = false;
        }
        if (shouldParse) {
            try {
                final QrCodeData barcode = new Gson().fromJson(text, new TypeToken<QrCodeData>() {
                }.getType());
                if (barcode != null) {
                    ToastHelper.INSTANCE.showToast(this, getString(R.string.qr_reader_activity_done_message), Toast.LENGTH_SHORT).show();
                    QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) getCachedView(ViewIds.qrDecoderView);
                    if (qRCodeReaderView != null) {
                        qRCodeReaderView.stopCamera();
                    }
                    Utility.runDelayed(500, new DelayedAction() {
                        @Override
                        public final void run() {
                            QrReaderActivity.this.getIntent().putExtra(StringDecoder.decodeString(481), barcode);
                            QrReaderActivity.this.setResult(RESULT_OK, QrReaderActivity.this.getIntent());
                            QrReaderActivity.this.finish();
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                // Unparseable content is reported as an invalid barcode below.
            }
        }
        ToastHelper.INSTANCE.showToast(this, getString(R.string.qr_reader_activity_not_valid_barcode_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) getCachedView(ViewIds.toolbar));
        TextView textView = (PersianTextView) getCachedView(ViewIds.toolbar_title);
        textView.setText(getString(R.string.qr_reader_activity_title));
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, StringDecoder.decodeString(483)) == PackageManager.PERMISSION_GRANTED) {
            initQrDecoder();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        setupClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) getCachedView(ViewIds.qrDecoderView);
        if (qRCodeReaderView != null) {
            qRCodeReaderView.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        QRCodeReaderView qRCodeReaderView = (QRCodeReaderView) getCachedView(ViewIds.qrDecoderView);
        if (qRCodeReaderView != null) {
            qRCodeReaderView.startCamera();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_reader;
    }

    private HashMap viewCache;

    // Looks a view up once by id and caches it for later calls.
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
