package com.zalbetro.bankotp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.zalbetro.bankotp.activites.AddCardActivity;
import com.zalbetro.bankotp.activites.BaseActivity;
import com.zalbetro.bankotp.activites.MainActivity;
import com.zalbetro.bankotp.activites.QrReaderActivity;
import com.zalbetro.bankotp.api.request.ReqGetChannelsInfo;
import com.zalbetro.bankotp.api.response.ResVerification;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLException;

import app.network.ApiClient;
import app.otp.core.model.Card;
import bankserver.BankServer;
import br.com.sapereaude.maskedEditText.MaskedEditText;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    private static final String SERIAL = "1100000001", CODE = "ZNUYJHVW9G2W9AI7DS4Z", CARD = "6037991234567890";
    private static final Annotation[] NO = {};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BankServer.start();
        BankServer.reset();
        Utility.saveDataAndReset("pw");
        Utility.saveDataSecondaryAndReset("");
        BaseActivity.lockPending = BaseActivity.loginCancelled = false;
        Settings.Global.putInt(app.getContentResolver(), "auto_time", 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AddCardActivity open(MainActivity main) throws Exception {
        main.findViewById(R.id.add_token_btn).performClick();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        AddCardActivity a = Robolectric.buildActivity(AddCardActivity.class, add).setup().get();
        await(() -> !shown(a, R.id.loading_layout_container) || shown(a, R.id.loading_layout_retry_container));
        return a;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AddCardActivity open() throws Exception {
        return open(main());
    }

    private static void fill(AddCardActivity a, int channel, String login, String serial, String code) {
        ((Spinner) a.findViewById(R.id.channel_list)).setSelection(channel);
        ((EditText) a.findViewById(channel == 0 ? R.id.channel_value_bank : R.id.channel_value_str)).setText(login);
        ((EditText) a.findViewById(R.id.serial_code)).setText(serial);
        ((EditText) a.findViewById(R.id.activation_code)).setText(code);
        a.findViewById(R.id.submit_button).performClick();
        idle();
    }

    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String error(Activity a, int layout) {
        return "" + ((TextInputLayout) a.findViewById(layout)).getError();
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private List<Card> saved() {
        return Utility.loadSavedItems(app, "tokenList");
    }

    private static String serverText(String key, String language) throws Exception {
        return JsonParser.parseString(Files.readString(Path.of("stubs/host/bankserver/bank-data.json")))
                .getAsJsonObject().getAsJsonObject("messages").getAsJsonObject(key).get(language).getAsString();
    }

    @Test
    public void addsTokenFromMainScreen() throws Exception {
        MainActivity main = main();
        AddCardActivity a = open(main);
        assertEquals(3, ((Spinner) a.findViewById(R.id.channel_list)).getCount());
        fill(a, 0, CARD, SERIAL, CODE.toLowerCase());
        assertEquals(s(R.string.permission_get_phone_title), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(READ_PHONE_STATE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        a.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{0});
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Card card = saved().get(0);
        assertEquals(SERIAL + CODE + CARD + 6, card.getSerialNo() + card.getActivationCode() + card.getLoginId() + card.getOtpDigitCount());
        assertTrue(BankServer.current().phoneIdOf(SERIAL) != null);
        shadowOf(main).receiveResult(a.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, MainActivity.getTokens(main).size());
    }

    @Test
    public void channelsErrorViewRetries() throws Exception {
        BankServer.stop();
        AddCardActivity a = open();
        assertEquals(s(R.string.loading_error_text), text(a, R.id.loading_layout_retry_text));
        BankServer.start();
        a.findViewById(R.id.loading_layout_retry_btn).performClick();
        assertTrue(shown(a, R.id.loading_layout_progressbar));
        assertFalse(shown(a, R.id.loading_layout_retry_container));
        await(() -> !shown(a, R.id.loading_layout_container));
        assertEquals(3, ((Spinner) a.findViewById(R.id.channel_list)).getCount());
    }

    @Test
    public void userNameChannelsSetField() throws Exception {
        AddCardActivity a = open();
        EditText field = a.findViewById(R.id.channel_value_str);
        fill(a, 1, "", "", "");
        assertTrue(shown(a, R.id.channel_value_str));
        assertFalse(shown(a, R.id.channel_value_bank));
        assertEquals(s(R.string.add_card_activity_username_prefix) + " اینترنت بانک "
                + s(R.string.add_card_activity_edit_text_username_hint), field.getHint().toString());
        assertEquals(1, field.getInputType());
        fill(a, 2, "1234567890123456", "", "");
        assertEquals(4098, field.getInputType());
        assertEquals("123456789012", field.getText().toString());
        fill(a, 0, "", "", "");
        assertTrue(shown(a, R.id.channel_value_bank));
        assertFalse(shown(a, R.id.channel_value_str));
    }

    @Test
    public void validationsStopInput() throws Exception {
        AddCardActivity a = open();
        String card = s(R.string.add_card_activity_card_number_prefix) + " ";
        fill(a, 0, "", SERIAL, CODE);
        assertEquals(card + s(R.string.add_card_activity_validate_no_main_input_part_two), toast());
        fill(a, 0, "603799123456789", SERIAL, CODE);
        assertEquals(card + s(R.string.add_card_activity_validate_main_input_not_valid_part_two), toast());
        fill(a, 0, CARD, "", CODE);
        assertEquals(s(R.string.add_card_activity_validate_no_serial), error(a, R.id.serial_code_layout));
        fill(a, 0, CARD, "110000000", CODE);
        assertEquals(s(R.string.add_card_activity_validate_serial_not_valid), error(a, R.id.serial_code_layout));
        fill(a, 0, CARD, SERIAL, "");
        assertEquals("null", error(a, R.id.serial_code_layout));
        assertEquals(s(R.string.add_card_activity_validate_no_activation_code), error(a, R.id.activation_code_layout));
        fill(a, 0, CARD, SERIAL, CODE.substring(1));
        assertEquals(s(R.string.add_card_activity_validate_activation_code_lenght_not_valid), error(a, R.id.activation_code_layout));
        assertNull(BankServer.current().lastRequest(BankServer.PATH_VERIFICATION));
    }

    @Test
    public void autoTimeOffAlert() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Settings.Global.putInt(app.getContentResolver(), "auto_time", 0);
        AddCardActivity a = open();
        fill(a, 0, CARD, SERIAL, CODE);
        assertEquals(s(R.string.auto_time_off_alert_title), title());
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowDialog.reset();
        fill(a, 0, CARD, SERIAL, CODE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BankServer.current().lastRequest(BankServer.PATH_VERIFICATION));
        fill(a, 0, CARD, SERIAL, CODE);
        await(a::isFinishing);
        assertEquals(1, saved().size());
    }

    @Test
    public void failedVerificationsStay() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Utility.saveItem(app, "tokenList", new Card("1200000001", "51XU4RIZ7IF9XNOXZJF6", "", "alirezaei", true, 8, 30, "", ""), -1);
        AddCardActivity a = open();
        for (String language : new String[]{"FA", "EN"}) {
            AppSettings.language = language;
            fill(a, 0, CARD, SERIAL, "A".repeat(20));
            await(() -> !shown(a, R.id.loading_layout_container));
            assertEquals(serverText("WRONG_TOKEN", language.toLowerCase()), toast());
        }
        fill(a, 1, "alirezaei", "1200000001", "51XU4RIZ7IF9XNOXZJF6");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(s(R.string.add_card_activity_add_token_dialog_title), title());
        assertFalse(shown(a, R.id.loading_layout_container));
        assertEquals(1, saved().size());
        BankServer.stop();
        fill(a, 0, CARD, SERIAL, CODE);
        await(() -> !shown(a, R.id.loading_layout_container));
        assertEquals(s(R.string.loading_error_text), toast());
        assertFalse(a.isFinishing());
        assertEquals(1, saved().size());
    }

    @Test
    public void apiClientRules() throws Exception {
        Retrofit retrofit = new ApiClient().getRetrofit();
        assertNull(retrofit.responseBodyConverter(ResVerification.class, NO).convert(ResponseBody.create(null, "")));
        assertEquals(new Date(1704067200000L), retrofit.responseBodyConverter(Date.class, NO).convert(ResponseBody.create(null, "\"2024-01-01T03:30:00.000\"")));
        ApiClient.trustManager = Utility.createTrustManager(new FileInputStream("stubs/host/bankserver/expired.pem"));
        assertThrows(SSLException.class, () -> new ApiClient().getApiService()
                .getChannelsInfo("Totp/getChannelsInfo", new ReqGetChannelsInfo(Utility.getExtraParam())).execute());
    }

    private Intent askCamera(AddCardActivity a, int button, int result) {
        a.findViewById(button).performClick();
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        if (result == 0) {
            shadowOf(app).grantPermissions(CAMERA);
        }
        shadowOf(a).getNextStartedActivityForResult();
        a.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{result});
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private QrReaderActivity scanner(Intent intent) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        return Robolectric.buildActivity(QrReaderActivity.class, intent).setup().get();
    }

    private void scan(AddCardActivity a, Intent intent, QrReaderActivity qr, String code) {
        qr.onQRCodeRead(code, new PointF[0]);
        assertEquals(s(R.string.qr_reader_activity_done_message), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(qr.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    @Test
    public void scannedCodeFillsTokenFields() throws Exception {
        AddCardActivity a = open();
        Intent intent = askCamera(a, R.id.qt_code_btn, 0);
        assertEquals(QrReaderActivity.class.getName(), intent.getComponent().getClassName());
        scan(a, intent, scanner(intent), "{\"serialCode\":\"" + SERIAL + "\",\"activationCode\":\"" + CODE + "\"}");
        assertEquals(SERIAL, text(a, R.id.serial_code));
        assertEquals(CODE, text(a, R.id.activation_code));
    }

    @Test
    public void badCodesAndRefusedCamera() throws Exception {
        AddCardActivity a = open();
        assertNull(askCamera(a, R.id.action_btn, -1));
        assertEquals(s(R.string.permission_get_camera_not_allowed_message), toast());
        assertTrue(scanner(new Intent()).isFinishing());
        Intent intent = askCamera(a, R.id.action_btn, 0);
        QrReaderActivity qr = scanner(intent);
        for (String code : new String[]{"1100000001", ""}) {
            qr.onQRCodeRead(code, new PointF[0]);
            assertEquals(s(R.string.qr_reader_activity_not_valid_barcode_message), toast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(qr.isFinishing());
        }
        scan(a, intent, qr, "{}");
        assertEquals(s(R.string.add_card_activity_can_not_read_barcode), toast());
        assertEquals("", text(a, R.id.serial_code));
    }

    @Test
    public void flashButtonTogglesTorch() {
        shadowOf(app).grantPermissions(CAMERA);
        QrReaderActivity qr = scanner(new Intent());
        QRCodeReaderView view = qr.findViewById(R.id.qrDecoderView);
        view.surfaceCreated(view.getHolder());
        Camera camera = ((OpenCamera) getField(getField(view, "mCameraManager"), "openCamera")).getCamera();
        qr.findViewById(R.id.qrCodeFlashToggleBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        qr.findViewById(R.id.qrCodeFlashToggleBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    private AddCardActivity detail(MainActivity main, int row) {
        ((RecyclerView) main.findViewById(R.id.token_list)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.detaile_btn).performClick();
        return Robolectric.buildActivity(AddCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailShowsSavedTokenReadOnly() {
        Utility.saveItem(app, "tokenList", new Card(SERIAL, CODE, CARD, "", true, 6, 60, "کارت بانکی", ""), -1);
        Utility.saveItem(app, "tokenList", new Card("1200000001", "", "", "alirezaei", false, 8, 30, "اینترنت بانک", ""), -1);
        MainActivity main = main();
        AddCardActivity a = detail(main, 0);
        MaskedEditText card = a.findViewById(R.id.channel_value_bank);
        assertTrue(card.isShown() && card.getKeyListener() == null && ((EditText) a.findViewById(R.id.serial_code)).getKeyListener() == null);
        assertEquals(CARD + SERIAL + s(R.string.add_card_activity_card_number_prefix), card.getRawText() + text(a, R.id.serial_code) + text(a, R.id.channel_list_dec));
        for (int hidden : new int[]{R.id.channel_list_container, R.id.qt_code_btn, R.id.action_btn_icon, R.id.action_btn_label, R.id.activation_code_container, R.id.loading_layout_container}) {
            assertFalse(shown(a, hidden));
        }
        assertEquals(s(R.string.add_card_close_detail_btn_text), text(a, R.id.submit_button));
        a.findViewById(R.id.submit_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        a = detail(main, 1);
        assertTrue(shown(a, R.id.channel_value_str));
        assertEquals("alirezaei" + s(R.string.add_card_activity_username_prefix) + " اینترنت بانک", text(a, R.id.channel_value_str) + text(a, R.id.channel_list_dec));
        assertTrue(BankServer.current().requests().isEmpty());
    }
}
