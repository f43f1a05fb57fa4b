package com.zalbetro.bankotp.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.api.request.ReqRemovePhone;
import com.zalbetro.bankotp.api.response.ResRemovePhone;
import com.zalbetro.bankotp.application.App;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.FingerprintUtils;
import com.zalbetro.bankotp.helper.TimeOtpGenerator;
import com.zalbetro.bankotp.helper.ToastHelper;
import com.zalbetro.bankotp.helper.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.fingerprint.ShowKeyDialog;
import app.listener.OnMenuItemClickListener;
import app.menu.MenuAdapter;
import app.model.MenuItem;
import app.network.RequestType;
import app.otp.core.model.Card;
import app.otp.core.remote.call.ApiCall;
import app.ui.ids.ViewIds;
import core.ui.common.adapters.TokenAdapter;

/**
 * The saved tokens, with the drawer menu: add token, change password, fingerprint, language, exit
 */
public final class MainActivity extends ApiBaseActivity<Object> {
    static final String LANGUAGE_FA = "FA";
    static final String LANGUAGE_EN = "EN";
    static final String KEY_LANGUAGE = "appLanguage";
    private static final String KEY_TOKENS = "tokenList";
    private static final String KEY_FINGERPRINT = "fingerprintEnabled";
    private static final String KEY_FINGERPRINT_SECRET = "ZdF35veS68F1SX";

    private final List<Card> tokens = new ArrayList<>();
    private final List<MenuItem> menuItems = new ArrayList<>();
    private final ApiCall<ResRemovePhone> removeRequest = new ApiCall<>(this);
    private TokenAdapter tokenAdapter;
    private Card removingToken;
    private HashMap viewCache;

    public static final List<Card> getTokens(MainActivity activity) {
        return activity.tokens;
    }

    public static final TokenAdapter getTokenAdapter(MainActivity activity) {
        return activity.tokenAdapter;
    }

    public View findCachedViewById(int id) {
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

    private void loadTokens() {
        tokens.clear();
        List<Card> saved = Utility.loadSavedItems(this, KEY_TOKENS);
        if (saved != null) {
            tokens.addAll(saved);
        }
        showTokens();
    }

    private void showTokens() {
        tokenAdapter.notifyDataSetChanged();
        findCachedViewById(ViewIds.emptyAlert).setVisibility(tokens.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadMenu() {
        menuItems.clear();
        menuItems.add(new MenuItem(1, getString(R.string.main_activity_menu_add_token), R.drawable.ic_menu_item, null, false));
        menuItems.add(new MenuItem(2, getString(R.string.main_activity_menu_change_password), R.drawable.ic_menu_item, null, false));
        if (FingerprintUtils.isFingerprintReady(this)) {
            menuItems.add(new MenuItem(3, getString(R.string.main_activity_menu_fingerprint), R.drawable.ic_menu_item,
                    KEY_FINGERPRINT, Utility.getAppPref(this, KEY_FINGERPRINT).length() != 0));
        }
        menuItems.add(new MenuItem(4, getString(R.string.main_activity_menu_language), R.drawable.ic_menu_item, null, false));
        menuItems.add(new MenuItem(5, getString(R.string.main_activity_menu_exit), R.drawable.ic_menu_item, null, false));
        ((RecyclerView) findCachedViewById(ViewIds.menu_list)).getAdapter().notifyDataSetChanged();
    }

    private void startAddToken() {
        startActivityForResult(new Intent(this, AddCardActivity.class), 3);
    }

    private void onTokenClick(View view, Card card) {
        boolean isCardNumber = !TextUtils.isEmpty(card.getBankUid());
        String bankName = TextUtils.equals(AppSettings.language, LANGUAGE_FA) ? card.getBankName() : card.getBankNameEn();
        if (view.getId() == ViewIds.password_btn) {
            try {
                ShowKeyDialog dialog = new ShowKeyDialog();
                dialog.setUsesCardNumber(isCardNumber);
                dialog.setFirstView(false);
                dialog.setUsername(card.getMobileNo());
                dialog.setCardNumber(card.getLoginId());
                dialog.setKey(TimeOtpGenerator.generateTimeOtp(card.getSerialNo(), card.getActivationCode().toUpperCase(),
                        card.getOtpTimeStep(), card.getOtpDigitCount()));
                dialog.show(getSupportFragmentManager(), "showKey");
            } catch (Exception e) {
                ToastHelper.INSTANCE.showToast(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == ViewIds.detaile_btn) {
            Intent intent = new Intent(this, AddCardActivity.class);
            intent.putExtra("showDetail", true);
            intent.putExtra("serialNo", card.getSerialNo());
            intent.putExtra("isCardNumber", isCardNumber);
            intent.putExtra("channelName", bankName);
            intent.putExtra("channelValue", card.getLoginId());
            startActivity(intent);
        } else if (view.getId() == ViewIds.remove_btn) {
            removingToken = card;
            showLoading();
            removeRequest.send(App.getApiService().removePhone("Totp/RemovePhone",
                    new ReqRemovePhone(Utility.getExtraParam(), card.getSerialNo(), card.getActivationCode())), RequestType.RemovePhone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findCachedViewById(ViewIds.toolbar));
        ((TextView) findCachedViewById(ViewIds.toolbar_title)).setText(getString(R.string.app_name));
        tokenAdapter = new TokenAdapter(tokens, new OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                onTokenClick(view, (Card) item);
            }
        });
        RecyclerView tokenList = (RecyclerView) findCachedViewById(ViewIds.token_list);
        tokenList.setLayoutManager(new LinearLayoutManager(this));
        tokenList.setAdapter(tokenAdapter);
        RecyclerView menuList = (RecyclerView) findCachedViewById(ViewIds.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(new MenuAdapter(menuItems, new NavigationItemListener(this)));
        ((FrameLayout) findCachedViewById(ViewIds.menu_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrawerLayout) findCachedViewById(ViewIds.drawerLayout)).openDrawer(GravityCompat.END);
            }
        });
        findCachedViewById(ViewIds.add_token_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddToken();
            }
        });
        hideLoading();
        loadMenu();
        loadTokens();
        if (getIntent().getBooleanExtra("addFirstToken", false)) {
            startAddToken();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 3) {
            loadTokens();
        } else if (requestCode == 5) {
            // LoginActivity hands back the extras it was started with
            if (data.getBooleanExtra("disableFingerprint", false)) {
                Utility.saveAppPref(this, KEY_FINGERPRINT, "");
                Utility.saveAppPref(this, KEY_FINGERPRINT_SECRET, "");
            } else {
                Utility.saveAppPref(this, KEY_FINGERPRINT, "true");
            }
            loadMenu();
        } else if (requestCode == 6) {
            if (data != null && data.getBooleanExtra("fingerprintFailed", false)) {
                ToastHelper.INSTANCE.showToast(this, getString(R.string.main_activity_fingerprint_failed_message), Toast.LENGTH_LONG).show();
            }
            loadMenu();
            loadTokens();
        }
    }

    @Override
    protected View getContainerView() {
        return findCachedViewById(ViewIds.token_list);
    }

    @Override
    protected void loadInitialData() {
        loadTokens();
        hideLoading();
    }

    @Override
    public void onResponse(Object response, RequestType type) {
        super.onResponse(response, type);
        if (type == RequestType.RemovePhone) {
            hideLoading();
            ResRemovePhone result = (ResRemovePhone) response;
            if (result.getResponseCode() == 0) {
                tokens.remove(removingToken);
                Utility.saveItems(this, KEY_TOKENS, tokens, false);
                showTokens();
            } else {
                ToastHelper.INSTANCE.showToast(this, result.getResponseDesc(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestError(String message, int code, RequestType type) {
        super.onRequestError(message, code, type);
        hideLoading();
        ToastHelper.INSTANCE.showToast(this, getString(R.string.loading_error_text), Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
