/*
 * Lets the user register an OTP token card and can also show a saved card read-only. In normal
 * mode it fetches the channel list into a spinner. The chosen channel decides whether the user
 * enters a masked card number or a username. The user also types or QR-scans a serial and an
 * activation code. submitVerification then validates the form, checks the phone permission and the
 * time setting, and sends a verification request; a zero response code makes saveCard store the
 * card and close. Shared state (inputField, selectedChannel, detailMode) ties the listeners,
 * validation and network callbacks together, and onCreate fixes the order: listeners, then
 * configureView, then loading.
 */
package com.zalbetro.bankotp.activites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.api.extra.ChannelsInfoModel;
import com.zalbetro.bankotp.api.request.ReqGetChannelsInfo;
import com.zalbetro.bankotp.api.request.ReqVerification;
import com.zalbetro.bankotp.api.response.ResGetChannelsInfo;
import com.zalbetro.bankotp.api.response.ResVerification;
import com.zalbetro.bankotp.application.App;
import com.zalbetro.bankotp.helper.ToastHelper;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.PersianButton;
import com.zalbetro.bankotp.viewHelper.PersianEditText;
import com.zalbetro.bankotp.viewHelper.PersianMaskedEditText;
import com.zalbetro.bankotp.viewHelper.PersianTextInputLayout;
import com.zalbetro.bankotp.viewHelper.PersianTextView;
import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

import app.ui.ids.ViewIds;
import app.menu.ChannelSpinnerAdapter;
import app.otp.core.model.Card;
import app.otp.core.model.QrCodeData;
import app.network.RequestType;
import app.otp.core.remote.call.ApiCall;
import app.text.StringDecoder;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Network callbacks for both requests arrive in onResponse and onRequestError, told apart by
 * RequestType.
 */
public final class AddCardActivity
  extends ApiBaseActivity<Object>
{
  /**
   * Sends the verification call; its result comes back to this activity tagged
   * RequestType.Verification.
   */
  private ApiCall<ResVerification> verificationRequest = new ApiCall(this);


  /**
   * Sends the channel list call; its result comes back tagged RequestType.GetChannelsInfo and
   * fills the spinner.
   */
  private ApiCall<ResGetChannelsInfo> channelsInfoRequest = new ApiCall(this);

  /**
   * Handed to the spinner adapter in configureView; onItemSelected reads the chosen channel from
   * this list by spinner position.
   */
  private List<ChannelsInfoModel> channels = new ArrayList();
  /**
   * Stays null until configureView runs, which onCreate calls before loadChannelsInfo, so the
   * channel response always finds it set.
   */
  private ChannelSpinnerAdapter channelAdapter;
  /**
   * The field holding the channel value: a PersianMaskedEditText for card numbers or a
   * PersianEditText for usernames. onCreate first sets it to the text field; configureView (detail
   * mode) or the spinner listener then swap it, and submitVerification checks its runtime type to
   * pick raw or plain text.
   */
  private AppCompatEditText inputField;
  /**
   * Null until the spinner reports a selection; loadInitialData uses null to choose between
   * loading channels and resubmitting verification.
   */
  private ChannelsInfoModel selectedChannel;
  /**
   * Once true, submitVerification no longer shows the auto-time warning; in this class it changes
   * only through setTimeAlertShown.
   */
  private boolean timeAlertShown;
  /**
   * Read once from the launching intent in configureView; onCreate and the submit button both
   * branch on it.
   */
  private boolean detailMode;
  /**
   * Created lazily by findCachedView; it maps view ids to views so repeated lookups skip
   * findViewById.
   */
  private HashMap viewCache;

  /**
   * Static accessors like this one let the anonymous listeners and helper listener classes reach
   * private state.
   */
  public static final List getChannels(AddCardActivity activity) {
    return activity.channels;
  }

  /**
   * Throws when inputField was never assigned, mirroring a Kotlin uninitialized lateinit access
   * instead of returning null.
   */
  public static final AppCompatEditText getInputField(AddCardActivity activity) {
    AppCompatEditText inputField =  activity.inputField;
    if (inputField == null) {
      Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(277));
      throw null;
    }
    return inputField;
  }

  public static final ChannelsInfoModel getSelectedChannel(AddCardActivity activity) {
    return activity.selectedChannel;
  }

  public static final boolean isDetailMode(AddCardActivity activity) {
    return activity.detailMode;
  }

  /**
   * Goes through requestCameraPermission, whose grant callback opens the QR reader.
   */
  public static final void accessCamera(AddCardActivity activity) {
    activity.requestCameraPermission();
  }

  /**
   * Triggered when the phone-permission explanation dialog is dismissed; a grant reruns
   * submitVerification.
   */
  public static final void accessPhone(AddCardActivity activity) {
    activity.requestPhonePermission();
  }

  public static final void setInputField(AddCardActivity activity, AppCompatEditText field) {
    activity.inputField = field;
  }

  public static final void setSelectedChannel(AddCardActivity activity, ChannelsInfoModel channel) {
    activity.selectedChannel = channel;
  }

  /**
   * The only way timeAlertShown changes in this class; once true, submitVerification skips the
   * auto-time warning.
   */
  public static final void setTimeAlertShown(AddCardActivity activity, boolean shown) {
    activity.timeAlertShown = shown;
  }

  /**
   * Used by the submit button when not in detail mode.
   */
  public static final void startVerification(AddCardActivity activity) {
    activity.submitVerification();
  }

  /**
   * Runs only from onResponse after a verification with response code 0. It builds a Card from the
   * form and the selected channel. A duplicate shows a dialog and leaves the activity open for
   * editing; otherwise it saves the card, toasts, and finishes with RESULT_OK.
   */
  private final void saveCard() {
    ChannelsInfoModel channel = this.selectedChannel;
    if (channel == null) {
      Intrinsics.throwNpe();
      throw null;
    } else {
      // Picks which Card field comes from user input: when true, the card number fills bankUid and
      // mobileNo gets a decoded constant; when false it is the other way round.
      boolean isBankId = Intrinsics.areEqual(channel.getUserNameType(), StringDecoder.decodeString(216));
      EditText serialView = (EditText)this.findCachedView(ViewIds.serial_code);
      Intrinsics.checkNotNull(serialView, StringDecoder.decodeString(217));
      Editable serialText = serialView.getText();
      if (serialText == null) {
        Intrinsics.throwNpe();
        throw null;
      } else {
        String serial = serialText.toString();
        EditText activationView = (EditText)this.findCachedView(ViewIds.activation_code);
        Intrinsics.checkNotNull(activationView, StringDecoder.decodeString(218));
        Editable activationText = activationView.getText();
        if (activationText == null) {
          Intrinsics.throwNpe();
          throw null;
        } else {
          String activationRaw = activationText.toString();
          if (activationRaw == null) {
            throw new TypeCastException(StringDecoder.decodeString(219));
          } else {
            // Uppercased with the default locale before storing, e.g. "ab12" becomes "AB12",
            // whatever the input filter already did.
            String activation = activationRaw.toUpperCase();
            Intrinsics.checkNotNull(activation, StringDecoder.decodeString(220));
            String bankUid;
            if (isBankId) {
              AppCompatEditText bankField = this.inputField;
              if (bankField == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(221));
                throw null;
              }

              // When inputField is the plain text field and not a masked one, this cast fails with
              // a ClassCastException.
              if (bankField == null) {
                throw new TypeCastException(StringDecoder.decodeString(222));
              }

              // getRawText returns only the characters typed into the mask, without its separator
              // characters.
              bankUid = ((MaskedEditText)bankField).getRawText().toString();
            } else {
              bankUid = StringDecoder.decodeString(223);
            }

            String mobileNo;
            if (!isBankId) {
              AppCompatEditText userField = this.inputField;
              if (userField == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(224));
                throw null;
              }

              Editable userText = userField.getText();
              if (userText == null) {
                Intrinsics.throwNpe();
                throw null;
              }

              mobileNo = userText.toString();
            } else {
              mobileNo = StringDecoder.decodeString(225);
            }

            // The first card saved, when the loaded list has size 0, becomes the default; every
            // later card is saved with false.
            boolean isDefault = Utility.loadSavedItems(this, StringDecoder.decodeString(226)).size() == 0;
            ChannelsInfoModel current = this.selectedChannel;
            if (current == null) {
              Intrinsics.throwNpe();
              throw null;
            } else {
              // The channel is re-read and null-checked before each property, though nothing in
              // between changes it.
              int otpDigitcount = current.getOtpDigitCount();
              current = this.selectedChannel;
              if (current == null) {
                Intrinsics.throwNpe();
                throw null;
              } else {
                int otpTimestep = current.getOtpTimeStep();
                current = this.selectedChannel;
                if (current == null) {
                  Intrinsics.throwNpe();
                  throw null;
                } else {
                  String bankName = current.getChannelNameFA();
                  Intrinsics.checkNotNull(bankName, StringDecoder.decodeString(227));
                  current = this.selectedChannel;
                  if (current == null) {
                    Intrinsics.throwNpe();
                    throw null;
                  } else {
                    String bankNameEn = current.getChannelNameEN();
                    Intrinsics.checkNotNull(bankNameEn, StringDecoder.decodeString(228));
                    // Argument order matters: serial, activation, bank id, mobile, default flag,
                    // OTP digit count, OTP time step, Persian name, English name.
                    Card card = new Card(serial, activation, bankUid, mobileNo, isDefault, otpDigitcount, otpTimestep, bankName, bankNameEn);
                    // Utility.containsItem decides what counts as an existing match for this card.
                    if (Utility.containsItem(this, StringDecoder.decodeString(229), card)) {
                      StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
                      dialog.setTitle(this.getString(R.string.add_card_activity_add_token_dialog_title));
                      dialog.setMessage(this.getString(R.string.add_card_activity_add_token_dialog_message));
                      dialog.setPositiveButton(this.getString(R.string.add_card_activity_add_token_dialog_done_btn), new DismissClickListener(dialog));
                      dialog.create().show();
                      // The loading view stayed up from submitVerification until now; hiding it
                      // lets the user correct the form after the duplicate dialog.
                      this.hideLoading();
                    } else {
                      // The -1 is passed through to Utility.saveItem unchanged; its meaning lives
                      // there.
                      Utility.saveItem(this, StringDecoder.decodeString(230), card, -1);
                      String message = this.getString(R.string.add_card_activity_add_token_done_message);
                      Intrinsics.checkNotNull(message, StringDecoder.decodeString(231));
                      ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_LONG).show();
                      // RESULT_OK tells the launching activity that a card was added.
                      this.setResult(Activity.RESULT_OK);
                      this.finish();
                    }

                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Hides the action icon (the QR shortcut set in onCreate) until the channel response succeeds,
   * then sends the channel list request.
   */
  private final void loadChannelsInfo() {
    AppCompatImageView actionIcon = (AppCompatImageView)this.findCachedView(ViewIds.action_btn_icon);
    Intrinsics.checkNotNull(actionIcon, StringDecoder.decodeString(166));
    actionIcon.setVisibility(View.GONE);
    this.channelsInfoRequest.send(App.getApiService().getChannelsInfo(StringDecoder.decodeString(167), new ReqGetChannelsInfo(Utility.getExtraParam())), RequestType.GetChannelsInfo);
  }

  /**
   * Sets up the form for one of two modes. Detail mode fills values from intent extras, makes them
   * read-only and hides the channel, activation, QR and remove controls; add mode shows the
   * channel spinner. Both modes then add an all-caps filter to the activation field and attach the
   * channel adapter to the spinner.
   */
  private final void configureView() {
    this.detailMode = this.getIntent().getBooleanExtra(StringDecoder.decodeString(168), false);
    EditText editText;
    TextView textView;
    AppCompatEditText field;
    // No channels are loaded in detail mode, so the spinner never selects anything and
    // selectedChannel stays null.
    if (this.detailMode) {
      textView = (PersianTextView)this.findCachedView(ViewIds.toolbar_title);
      Intrinsics.checkNotNull(textView, StringDecoder.decodeString(169));
      textView.setText(this.getString(R.string.add_card_activity_show_detail_title));
      LinearLayout activationContainer = (LinearLayout)this.findCachedView(ViewIds.activation_code_container);
      Intrinsics.checkNotNull(activationContainer, StringDecoder.decodeString(170));
      activationContainer.setVisibility(View.GONE);
      ((EditText)this.findCachedView(ViewIds.serial_code)).setText(this.getIntent().getStringExtra(StringDecoder.decodeString(171)));
      // Chooses which field displays the stored value, mirroring the masked-versus-text choice the
      // spinner listener makes in add mode.
      boolean isBankCard = this.getIntent().getBooleanExtra(StringDecoder.decodeString(172), false);
      if (isBankCard) {
        PersianMaskedEditText bankField = (PersianMaskedEditText)this.findCachedView(ViewIds.channel_value_bank);
        Intrinsics.checkNotNull(bankField, StringDecoder.decodeString(173));
        // Switching inputField here makes the later setText and setKeyListener calls act on the
        // masked field.
        this.inputField = bankField;
        textView = (PersianTextView)this.findCachedView(ViewIds.channel_list_dec);
        Intrinsics.checkNotNull(textView, StringDecoder.decodeString(174));
        textView.setText(this.getString(R.string.add_card_activity_card_number_prefix));
        PersianTextInputLayout strLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.channel_value_str_layout);
        Intrinsics.checkNotNull(strLayout, StringDecoder.decodeString(175));
        strLayout.setVisibility(View.GONE);
        PersianMaskedEditText bankView = (PersianMaskedEditText)this.findCachedView(ViewIds.channel_value_bank);
        Intrinsics.checkNotNull(bankView, StringDecoder.decodeString(176));
        bankView.setVisibility(View.VISIBLE);
      } else {
        PersianEditText strField = (PersianEditText)this.findCachedView(ViewIds.channel_value_str);
        Intrinsics.checkNotNull(strField, StringDecoder.decodeString(177));
        field = strField;
        this.inputField = field;
        textView = (PersianTextView)this.findCachedView(ViewIds.channel_list_dec);
        Intrinsics.checkNotNull(textView, StringDecoder.decodeString(178));
        // The label reads username prefix, a decoded separator, then the channel name passed as an
        // extra.
        textView.setText(this.getString(R.string.add_card_activity_username_prefix) + StringDecoder.decodeString(179) + this.getIntent().getStringExtra(StringDecoder.decodeString(180)));
        EditText bankView = (PersianMaskedEditText)this.findCachedView(ViewIds.channel_value_bank);
        Intrinsics.checkNotNull(bankView, StringDecoder.decodeString(181));
        bankView.setVisibility(View.GONE);
        PersianTextInputLayout strLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.channel_value_str_layout);
        Intrinsics.checkNotNull(strLayout, StringDecoder.decodeString(182));
        strLayout.setVisibility(View.VISIBLE);
      }

      AppCompatEditText valueField = this.inputField;
      if (valueField == null) {
        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(183));
        throw null;
      }

      // The stored value from the intent is written into whichever field was chosen above.
      valueField.setText(this.getIntent().getStringExtra(StringDecoder.decodeString(184)));
      editText = (EditText)this.findCachedView(ViewIds.serial_code);
      Intrinsics.checkNotNull(editText, StringDecoder.decodeString(185));
      // A null key listener stops typing in the serial field, leaving it display-only; the value
      // field gets the same treatment below.
      editText.setKeyListener(null);
      field = this.inputField;
      if (field == null) {
        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(186));
        throw null;
      }

      field.setKeyListener(null);
      PersianTextView serialDescription = (PersianTextView)this.findCachedView(ViewIds.serial_code_dec);
      Intrinsics.checkNotNull(serialDescription, StringDecoder.decodeString(187));
      serialDescription.setVisibility(View.VISIBLE);
      FrameLayout channelListContainer = (FrameLayout)this.findCachedView(ViewIds.channel_list_container);
      Intrinsics.checkNotNull(channelListContainer, StringDecoder.decodeString(188));
      channelListContainer.setVisibility(View.GONE);
      LinearLayout qrCodeButton = (LinearLayout)this.findCachedView(ViewIds.qt_code_btn);
      Intrinsics.checkNotNull(qrCodeButton, StringDecoder.decodeString(189));
      qrCodeButton.setVisibility(View.GONE);
      PersianButton submitButton = (PersianButton)this.findCachedView(ViewIds.submit_button);
      Intrinsics.checkNotNull(submitButton, StringDecoder.decodeString(190));
      // In detail mode the submit button closes the screen; its click listener finishes with
      // RESULT_OK when detailMode is set.
      submitButton.setText(this.getString(R.string.add_card_close_detail_btn_text));
      ((PersianButton)this.findCachedView(ViewIds.remove_button)).setVisibility(View.GONE);
    } else {
      textView = (PersianTextView)this.findCachedView(ViewIds.serial_code_dec);
      Intrinsics.checkNotNull(textView, StringDecoder.decodeString(192));
      textView.setVisibility(View.GONE);
      FrameLayout channelListContainer = (FrameLayout)this.findCachedView(ViewIds.channel_list_container);
      Intrinsics.checkNotNull(channelListContainer, StringDecoder.decodeString(193));
      channelListContainer.setVisibility(View.VISIBLE);
      PersianButton btnPersian = (PersianButton)this.findCachedView(ViewIds.remove_button);
      Intrinsics.checkNotNull(btnPersian, StringDecoder.decodeString(194));
      btnPersian.setVisibility(View.GONE);
    }

    editText = (EditText)this.findCachedView(ViewIds.activation_code);
    Intrinsics.checkNotNull(editText, StringDecoder.decodeString(195));
    editText.setTag(StringDecoder.decodeString(196));
    editText = (EditText)this.findCachedView(ViewIds.activation_code);
    Intrinsics.checkNotNull(editText, StringDecoder.decodeString(197));
    // The existing filters must be read before the next call replaces them, or the combined array
    // would lose them.
    InputFilter[] oldFilters = editText.getFilters();
    editText = (EditText)this.findCachedView(ViewIds.activation_code);
    Intrinsics.checkNotNull(editText, StringDecoder.decodeString(198));
    // This AllCaps-only array is temporary; the combined array built below replaces it at the end
    // of this block.
    editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    // One more slot than the existing filters, for the appended AllCaps; e.g. one existing length
    // filter gives 2 slots.
    int allLen = oldFilters.length + 1;
    InputFilter[] allFilters = new InputFilter[allLen];

    // Every slot filled here is overwritten by the copy and the final AllCaps assignment below.
    for(int index = 0; index < allLen; ++index) {
      InputFilter firstFilter = oldFilters[0];
      Intrinsics.checkNotNull(firstFilter, StringDecoder.decodeString(199));
      allFilters[index] = firstFilter;
    }

    // Example: existing [LengthFilter] becomes [LengthFilter, AllCaps], so earlier limits still
    // apply and typed letters are uppercased.
    System.arraycopy(oldFilters, 0, allFilters, 0, oldFilters.length);
    allFilters[oldFilters.length] = new InputFilter.AllCaps();
    EditText activationView = (EditText)this.findCachedView(ViewIds.activation_code);
    Intrinsics.checkNotNull(activationView, StringDecoder.decodeString(200));
    activationView.setFilters(allFilters);
    // The adapter shares the channels list, which onItemSelected indexes by position.
    this.channelAdapter = new ChannelSpinnerAdapter(this, R.layout.spinner_dark_single_item, R.id.spinner_item_title, this.channels);
    Spinner channelList = (Spinner)this.findCachedView(ViewIds.channel_list);
    Intrinsics.checkNotNull(channelList, StringDecoder.decodeString(201));
    channelList.setAdapter(this.channelAdapter);
  }

  /**
   * Wires click, selection and editor listeners. It runs before configureView, so the spinner
   * listener is already attached when the adapter is set and channels later arrive.
   */
  @SuppressLint({"MissingPermission", "HardwareIds"})
  private final void setupListeners() {
    PersianButton submitButton = (PersianButton)this.findCachedView(ViewIds.submit_button);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // In detail mode there is nothing to submit, so the button closes the screen with
        // RESULT_OK.
        if (AddCardActivity.isDetailMode(AddCardActivity.this)) {
          AddCardActivity.this.setResult(Activity.RESULT_OK);
          AddCardActivity.this.finish();
        } else {
          AddCardActivity.startVerification(AddCardActivity.this);
        }

      }
    });
    Spinner channelList = (Spinner)this.findCachedView(ViewIds.channel_list);
    Intrinsics.checkNotNull(channelList, StringDecoder.decodeString(215));
    channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AddCardActivity activity = AddCardActivity.this;
        // Stores the picked channel first, because every later step in this handler reads it back
        // through getSelectedChannel.
        AddCardActivity.setSelectedChannel(activity, (ChannelsInfoModel)AddCardActivity.getChannels(activity).get(position));
        ChannelsInfoModel channel = AddCardActivity.getSelectedChannel(AddCardActivity.this);
        if (channel == null) {
          Intrinsics.throwNpe();
          throw null;
        }

        // For this user name type the masked card-number field is shown and becomes inputField;
        // otherwise the text field is used and configured from the channel.
        if (Intrinsics.areEqual(channel.getUserNameType(), StringDecoder.decodeString(153))) {
          EditText bankView = (PersianMaskedEditText)AddCardActivity.this.findCachedView(ViewIds.channel_value_bank);
          Intrinsics.checkNotNull(bankView, StringDecoder.decodeString(154));
          bankView.setVisibility(View.VISIBLE);
          PersianTextInputLayout strLayout = (PersianTextInputLayout)AddCardActivity.this.findCachedView(ViewIds.channel_value_str_layout);
          Intrinsics.checkNotNull(strLayout, StringDecoder.decodeString(155));
          strLayout.setVisibility(View.GONE);
          AddCardActivity current = AddCardActivity.this;
          PersianMaskedEditText bankField = (PersianMaskedEditText)current.findCachedView(ViewIds.channel_value_bank);
          Intrinsics.checkNotNull(bankField, StringDecoder.decodeString(156));
          // Swapping inputField here means validateInput and submitVerification read from the
          // visible field.
          AddCardActivity.setInputField(current, bankField);
        } else {
          PersianTextInputLayout strLayout = (PersianTextInputLayout)AddCardActivity.this.findCachedView(ViewIds.channel_value_str_layout);
          Intrinsics.checkNotNull(strLayout, StringDecoder.decodeString(157));
          strLayout.setVisibility(View.VISIBLE);
          EditText bankView = (PersianMaskedEditText)AddCardActivity.this.findCachedView(ViewIds.channel_value_bank);
          Intrinsics.checkNotNull(bankView, StringDecoder.decodeString(158));
          bankView.setVisibility(View.GONE);
          AddCardActivity current = AddCardActivity.this;
          PersianEditText strField = (PersianEditText)current.findCachedView(ViewIds.channel_value_str);
          Intrinsics.checkNotNull(strField, StringDecoder.decodeString(159));
          AddCardActivity.setInputField(current, strField);
          AppCompatEditText field = AddCardActivity.getInputField(AddCardActivity.this);
          // Hint format: username prefix, a decoded separator, the channel name, another
          // separator, then the hint text.
          StringBuilder hint = new StringBuilder()
                  .append(AddCardActivity.this.getString(R.string.add_card_activity_username_prefix))
                  .append(StringDecoder.decodeString(160));
          ChannelsInfoModel nameChannel = AddCardActivity.getSelectedChannel(AddCardActivity.this);
          if (nameChannel == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          field.setHint(hint.append(nameChannel.getChannelName()).append(StringDecoder.decodeString(161))
                  .append(AddCardActivity.this.getString(R.string.add_card_activity_edit_text_username_hint))
                  .toString());
          ChannelsInfoModel charTypeChannel = AddCardActivity.getSelectedChannel(AddCardActivity.this);
          if (charTypeChannel == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          // A matching character type switches the keyboard to signed numbers; any other value
          // allows free text.
          if (Intrinsics.areEqual(charTypeChannel.getUserNameCharType(), StringDecoder.decodeString(162))) {
            AddCardActivity.getInputField(AddCardActivity.this).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
          } else {
            AddCardActivity.getInputField(AddCardActivity.this).setInputType(InputType.TYPE_CLASS_TEXT);
          }

          AppCompatEditText lengthField = AddCardActivity.getInputField(AddCardActivity.this);
          ChannelsInfoModel lengthChannel = AddCardActivity.getSelectedChannel(AddCardActivity.this);
          if (lengthChannel == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          // The channel's maximum length is a long and is narrowed to int for the field;
          // validateInput checks the same limit again.
          Utility.setMaxLength(lengthField, (int)lengthChannel.getUserNameMaxLength());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    FrameLayout backButton = (FrameLayout)this.findCachedView(ViewIds.back_btn);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // RESULT_CANCELED tells the caller nothing was added.
        AddCardActivity.this.setResult(Activity.RESULT_CANCELED);
        AddCardActivity.this.finish();
      }
    });
    PersianMaskedEditText bankField = (PersianMaskedEditText)this.findCachedView(ViewIds.channel_value_bank);
    bankField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The IME "next" action on the card-number field moves focus to the serial input; other
        // actions fall back to default handling by returning false.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          PersianTextInputLayout serialLayout = (PersianTextInputLayout)AddCardActivity.this.findCachedView(ViewIds.serial_code_layout);
          serialLayout.requestFocus();
          return true;
        } else {
          return false;
        }
      }
    });
    ((FrameLayout)this.findCachedView(ViewIds.action_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The toolbar action button and the QR button below both route to requestCameraPermission.
        AddCardActivity.accessCamera(AddCardActivity.this);
      }
    });
    ((LinearLayout)this.findCachedView(ViewIds.qt_code_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        AddCardActivity.accessCamera(AddCardActivity.this);
      }
    });
  }

  /**
   * Uses permission request code 2, which onRequestPermissionsResult answers by opening the QR
   * reader. When the permission is missing and a stored flag is true, only a toast appears and no
   * system prompt is shown.
   */
  private final void requestCameraPermission() {
    if (ContextCompat.checkSelfPermission(this, StringDecoder.decodeString(251)) != PackageManager.PERMISSION_GRANTED) {
      // The flag is read from private shared preferences and defaults to false when absent.
      boolean locked = this.getSharedPreferences(StringDecoder.decodeString(252), Context.MODE_PRIVATE).getBoolean(StringDecoder.decodeString(253), false);

      if (locked) {
        String message = this.getString(R.string.permission_get_camera_is_locked);
        Intrinsics.checkNotNull(message, StringDecoder.decodeString(254));
        ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_LONG).show();
      } else {
        String permission = StringDecoder.decodeString(255);
        String[] permissions = new String[]{permission};
        ActivityCompat.requestPermissions(this, permissions, 2);
      }
    } else {
      // Also requested when already granted; the result callback opens the scanner
      String permission = StringDecoder.decodeString(256);
      String[] permissions = new String[]{permission};
      ActivityCompat.requestPermissions(this, permissions, 2);
    }

  }

  /**
   * Uses permission request code 1, which onRequestPermissionsResult answers by rerunning
   * submitVerification. The locked-flag handling matches the camera version.
   */
  private final void requestPhonePermission() {
    if (ContextCompat.checkSelfPermission(this, StringDecoder.decodeString(257)) != PackageManager.PERMISSION_GRANTED) {
      boolean locked = this.getSharedPreferences(StringDecoder.decodeString(258), Context.MODE_PRIVATE).getBoolean(StringDecoder.decodeString(259), false);

      if (locked) {
        String message = this.getString(R.string.permission_get_phone_is_locked);
        Intrinsics.checkNotNull(message, StringDecoder.decodeString(260));
        ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_LONG).show();
      } else {
        String permission = StringDecoder.decodeString(261);
        String[] permissions = new String[]{permission};
        ActivityCompat.requestPermissions(this, permissions, 1);
      }
    } else {
      String permission = StringDecoder.decodeString(262);
      String[] permissions = new String[]{permission};
      ActivityCompat.requestPermissions(this, permissions, 1);
    }

  }

  /**
   * Passes through a chain of gates in order: form validation, phone permission, automatic time
   * setting, then the verification request. Each blocked gate shows a dialog or toast and returns
   * without sending anything. The phone gate re-enters this method after a grant through
   * onRequestPermissionsResult.
   */
  private final void submitVerification() {
    try {
      if(this.validateInput()) {
        if (!Utility.isPermissionGranted(this, StringDecoder.decodeString(202))) {
          StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(this);
          dialogBuilder.setTitle(this.getString(R.string.permission_get_phone_title));
          dialogBuilder.setMessage(this.getString(R.string.permission_get_phone_message));
          dialogBuilder.setPositiveButton(this.getString(R.string.permission_get_phone_done_btn_text), new DismissClickListener(dialogBuilder));
          // The permission request is made on dismiss, so it follows the explanation dialog
          // however it is closed.
          dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
              AddCardActivity.accessPhone(AddCardActivity.this);
            }
          });
          dialogBuilder.create().show();
        } else {
          // Settings.Global.getInt without a default throws a checked SettingNotFoundException
          // when the setting is absent; the catch below rethrows it unchanged.
          int autoTime = Settings.Global.getInt(this.getContentResolver(), StringDecoder.decodeString(203));
          // A value of 0 shows the warning until timeAlertShown becomes true; the negative button
          // only dismisses, so the next submit warns again.
          if (autoTime == 0 && !this.timeAlertShown) {
            StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(this);
            dialogBuilder.setTitle(this.getString(R.string.auto_time_off_alert_title));
            dialogBuilder.setMessage(this.getString(R.string.auto_time_off_alert_message));
            dialogBuilder.setPositiveButton(this.getString(R.string.auto_time_off_alert_done_btn_text), new TimeAlertShownListener(dialogBuilder, this));
            dialogBuilder.setNegativeButton(this.getString(R.string.auto_time_off_alert_close_btn_text), new DismissClickListener(dialogBuilder));
            dialogBuilder.create().show();
          } else {
            // Loading stays visible until onRequestError, a non-zero verification response, or the
            // duplicate path in saveCard hides it, or until the activity finishes.
            this.showLoading();
            String deviceId = Utility.getDeviceId(this);
            String patternTag = StringDecoder.decodeString(204);
            // The current time is formatted in the decoded time zone, then passed through
            // Utility.convertDateString before it goes into the request.
            SimpleDateFormat sdf = new SimpleDateFormat(patternTag);
            TimeZone utc = TimeZone.getTimeZone(StringDecoder.decodeString(205));
            sdf.setTimeZone(utc);
            String rawDate = sdf.format(new Date());
            String formattedDate = Utility.convertDateString(rawDate);
            AppCompatEditText field = this.inputField;
            if (field == null) {
              Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(206));
              throw null;
            }

            String channelValue;
            AppCompatEditText valueField;
            // The masked field contributes only its raw typed characters; the text field
            // contributes its full text.
            if (field instanceof MaskedEditText) {
              valueField = this.inputField;
              if (valueField == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(207));
                throw null;
              }

              if (valueField == null) {
                throw new TypeCastException(StringDecoder.decodeString(208));
              }

              String rawText = ((MaskedEditText)valueField).getRawText();
              Intrinsics.checkNotNull(rawText, StringDecoder.decodeString(209));
              channelValue = rawText;
            } else {
              valueField = this.inputField;
              if (valueField == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(210));
                throw null;
              }

              if (valueField == null) {
                throw new TypeCastException(StringDecoder.decodeString(211));
              }

              Editable valueText = valueField.getText();
              if (valueText == null) {
                Intrinsics.throwNpe();
                throw null;
              }

              channelValue = valueText.toString();
            }

            String extraParam = Utility.getExtraParam();
            EditText serialView = (EditText)this.findCachedView(ViewIds.serial_code);
            Intrinsics.checkNotNull(serialView, StringDecoder.decodeString(212));
            Editable text = serialView.getText();
            if (text == null) {
              Intrinsics.throwNpe();
              throw null;
            }

            String serial = text.toString();
            EditText activationView = (EditText)this.findCachedView(ViewIds.activation_code);
            Intrinsics.checkNotNull(activationView, StringDecoder.decodeString(213));
            text = activationView.getText();
            if (text == null) {
              Intrinsics.throwNpe();
              throw null;
            }

            // Sent as it appears in the field, already uppercased by the AllCaps input filter.
            String activation = text.toString();
            ChannelsInfoModel channel = this.selectedChannel;
            if (channel == null) {
              Intrinsics.throwNpe();
              throw null;
            }

            long selectedChannelID = channel.getChannelId();
            // The selected channel's id is sent with the value, codes, device id and date.
            ReqVerification verRequest = new ReqVerification(extraParam, channelValue, serial, activation, deviceId, selectedChannelID, formattedDate);
            this.verificationRequest.send(App.getApiService().verify(StringDecoder.decodeString(214), verRequest), RequestType.Verification);
          }
        }
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }

  }

  /**
   * Returns true only when the channel value length lies within the channel's min and max
   * (inclusive), the serial is exactly 10 characters and the activation code exactly 20. Channel
   * value errors show a toast; serial and activation errors go on their input layouts. On success
   * both layout errors are cleared.
   */
  private final boolean validateInput() {
    ChannelsInfoModel channel = this.selectedChannel;
    if (channel == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    boolean isBankId = Intrinsics.areEqual(channel.getUserNameType(), StringDecoder.decodeString(232));
    AppCompatEditText field = this.inputField;
    CharSequence mainInput;
    // The masked field gives its raw text and the text field its Editable; both are checked as a
    // CharSequence below.
    if (isBankId) {
      if (field == null) {
        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(233));
        throw null;
      }

      if (field == null) {
        throw new TypeCastException(StringDecoder.decodeString(234));
      }

      mainInput = ((MaskedEditText)field).getRawText();
    } else {
      if (field == null) {
        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(235));
        throw null;
      }

      if (field == null) {
        throw new TypeCastException(StringDecoder.decodeString(236));
      }

      mainInput = field.getText();
      if (mainInput == null) {
        Intrinsics.throwNpe();
        throw null;
      }
    }

    // Empty input gets the "missing" message, whose prefix is card number or username depending on
    // the channel type.
    if (mainInput == null || mainInput.length() == 0) {
      String prefix = isBankId ? this.getString(R.string.add_card_activity_card_number_prefix)
              : this.getString(R.string.add_card_activity_username_prefix);
      String mainMessage = prefix + StringDecoder.decodeString(237) + this.getString(R.string.add_card_activity_validate_no_main_input_part_two);
      ToastHelper.INSTANCE.showToast(this, mainMessage, Toast.LENGTH_LONG).show();
    } else {
      // The length is widened to long to compare with the channel's long limits.
      long size = mainInput.length();
      channel = this.selectedChannel;
      if (channel == null) {
        Intrinsics.throwNpe();
        throw null;
      }

      // Inclusive bounds: with min 6 and max 16, lengths 6 through 16 pass, while 5 or 17 fall
      // through to the "not valid" toast below.
      if (size >= channel.getUserNameMinLength()) {
        size = mainInput.length();
        channel = this.selectedChannel;
        if (channel == null) {
          Intrinsics.throwNpe();
          throw null;
        }

        if (size <= channel.getUserNameMaxLength()) {
          EditText serialView = (EditText)this.findCachedView(ViewIds.serial_code);
          Intrinsics.checkNotNull(serialView, StringDecoder.decodeString(239));
          Editable serialText = serialView.getText();
          if (serialText == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          // Checked in order, so an empty serial reports "no serial" rather than a length error.
          if (serialText.length() == 0) {
            PersianTextInputLayout serialLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.serial_code_layout);
            Intrinsics.checkNotNull(serialLayout, StringDecoder.decodeString(240));
            serialLayout.setError(this.getString(R.string.add_card_activity_validate_no_serial));
            return false;
          }

          serialView = (EditText)this.findCachedView(ViewIds.serial_code);
          Intrinsics.checkNotNull(serialView, StringDecoder.decodeString(241));
          serialText = serialView.getText();
          if (serialText == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          // Exactly 10 characters: 9 or 11 both fail.
          if (serialText.length() != 10) {
            PersianTextInputLayout serialLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.serial_code_layout);
            Intrinsics.checkNotNull(serialLayout, StringDecoder.decodeString(242));
            serialLayout.setError(this.getString(R.string.add_card_activity_validate_serial_not_valid));
            return false;
          }

          EditText activationView = (EditText)this.findCachedView(ViewIds.activation_code);
          Intrinsics.checkNotNull(activationView, StringDecoder.decodeString(243));
          Editable activationText = activationView.getText();
          if (activationText == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          if (activationText.length() == 0) {
            PersianTextInputLayout serialLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.serial_code_layout);
            Intrinsics.checkNotNull(serialLayout, StringDecoder.decodeString(244));
            // The serial passed, so its old error is cleared before the activation error is shown.
            serialLayout.setErrorEnabled(false);
            PersianTextInputLayout activationLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.activation_code_layout);
            Intrinsics.checkNotNull(activationLayout, StringDecoder.decodeString(245));
            activationLayout.setError(this.getString(R.string.add_card_activity_validate_no_activation_code));
            return false;
          }

          activationView = (EditText)this.findCachedView(ViewIds.activation_code);
          Intrinsics.checkNotNull(activationView, StringDecoder.decodeString(246));
          activationText = activationView.getText();
          if (activationText == null) {
            Intrinsics.throwNpe();
            throw null;
          }

          // Exactly 20 characters after conversion to a String.
          if (activationText.toString().length() != 20) {
            PersianTextInputLayout serialLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.serial_code_layout);
            Intrinsics.checkNotNull(serialLayout, StringDecoder.decodeString(247));
            serialLayout.setErrorEnabled(false);
            PersianTextInputLayout activationLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.activation_code_layout);
            Intrinsics.checkNotNull(activationLayout, StringDecoder.decodeString(248));
            activationLayout.setError(this.getString(R.string.add_card_activity_validate_activation_code_lenght_not_valid));
            return false;
          }

          // All checks passed; stale errors from earlier attempts are removed from both layouts.
          PersianTextInputLayout serialLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.serial_code_layout);
          Intrinsics.checkNotNull(serialLayout, StringDecoder.decodeString(249));
          serialLayout.setErrorEnabled(false);
          PersianTextInputLayout activationLayout = (PersianTextInputLayout)this.findCachedView(ViewIds.activation_code_layout);
          Intrinsics.checkNotNull(activationLayout, StringDecoder.decodeString(250));
          activationLayout.setErrorEnabled(false);
          return true;
        }
      }

      // Reached only when the channel value length is outside the channel's range.
      String prefix = isBankId ? this.getString(R.string.add_card_activity_card_number_prefix)
              : this.getString(R.string.add_card_activity_username_prefix);
      String mainMessage = prefix + StringDecoder.decodeString(238) + this.getString(R.string.add_card_activity_validate_main_input_not_valid_part_two);
      ToastHelper.INSTANCE.showToast(this, mainMessage, Toast.LENGTH_LONG).show();
    }

    // Every failure path that does not return early ends here.
    return false;
  }

  @Override
  protected View getContainerView() {
    // The view with id container is handed to ApiBaseActivity as this screen's content root.
    View container = this.findViewById(R.id.container);
    if (container == null) {
      throw new TypeCastException(StringDecoder.decodeString(267));
    } else {
      return container;
    }
  }

  /**
   * Chooses the step to run: with no channel selected it fetches the channel list, otherwise it
   * reruns the full submitVerification chain with the current form.
   */
  @Override
  protected void loadInitialData() {
    if (this.selectedChannel == null) {
      this.loadChannelsInfo();
    } else {
      this.submitVerification();
    }

  }

  @Override
  public Context getAppContext() {
    // Returns the application-wide context held by App rather than this activity.
    Context context = App.getAppContext();
    Intrinsics.checkNotNull(context, StringDecoder.decodeString(268));
    return context;
  }

  /**
   * The base class handles the error first. A failed channel load shows the error view; a failed
   * verification hides loading and shows a generic toast so the user can retry.
   */
  @Override
  public void onRequestError(String message, int code, RequestType type) {
    super.onRequestError(message, code, type);
    if (type != null) {
      switch(type) {
        case GetChannelsInfo:
          this.showErrorView();
          break;
        case Verification:
          this.hideLoading();
          String errorText = this.getString(R.string.loading_error_text);
          Intrinsics.checkNotNull(errorText, StringDecoder.decodeString(271));
          ToastHelper.INSTANCE.showToast(this, errorText, Toast.LENGTH_LONG).show();
          break;
        default:
          break;
      }
    }

  }

  /**
   * Runs after the base class handles the response. Response code 0 means success for both request
   * types. Channel results fill the spinner; a successful verification goes to saveCard, and any
   * other code shows the server's description.
   */
  @Override
  public void onResponse(Object response, RequestType type) {
    super.onResponse(response, type);
    if (type != null) {
      AppCompatImageView actionIcon;
      switch(type) {
        case GetChannelsInfo:
          // Loading is hidden for any channel response, success or not.
          this.hideLoading();
          if (response == null) {
            throw new TypeCastException(StringDecoder.decodeString(272));
          }

          ResGetChannelsInfo channelsInfo = (ResGetChannelsInfo)response;
          if (channelsInfo.getResponseCode() == 0) {
            // A null channel list adds nothing, and the QR action icon stays hidden.
            if (channelsInfo.getChannelPojoList() != null) {
              actionIcon = (AppCompatImageView)this.findCachedView(ViewIds.action_btn_icon);
              Intrinsics.checkNotNull(actionIcon, StringDecoder.decodeString(273));
              actionIcon.setVisibility(View.VISIBLE);
              ArrayAdapter adapter = this.channelAdapter;
              if (adapter == null) {
                Intrinsics.throwNpe();
                throw null;
              }

              // addAll appends to whatever the adapter already holds.
              adapter.addAll(channelsInfo.getChannelPojoList());
              adapter = this.channelAdapter;
              if (adapter == null) {
                Intrinsics.throwNpe();
                throw null;
              }

              adapter.notifyDataSetChanged();
            }
          } else {
            String responseDesc = channelsInfo.getResponseDesc();
            Intrinsics.checkNotNull(responseDesc, StringDecoder.decodeString(274));
            ToastHelper.INSTANCE.showToast(this, responseDesc, Toast.LENGTH_LONG).show();
          }
          break;
        case Verification:
          if (response == null) {
            throw new TypeCastException(StringDecoder.decodeString(275));
          }

          ResVerification verification = (ResVerification)response;
          if (verification.getResponseCode() == 0) {
            // Loading is not hidden here; saveCard either finishes the activity or hides it on the
            // duplicate path.
            this.saveCard();
          } else {
            this.hideLoading();
            String responseDesc = verification.getResponseDesc();
            Intrinsics.checkNotNull(responseDesc, StringDecoder.decodeString(276));
            ToastHelper.INSTANCE.showToast(this, responseDesc, Toast.LENGTH_LONG).show();
          }
          break;
        default:
          break;
      }
    }

  }

  /**
   * Request code 1 here is the QR reader launched from onRequestPermissionsResult; activity result
   * codes are separate from permission request codes. A null data intent on RESULT_OK throws.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      if (data == null) {
        Intrinsics.throwNpe();
        throw null;
      }

      QrCodeData qrData = (QrCodeData)data.getSerializableExtra(StringDecoder.decodeString(269));
      // Fails only when there is no payload or both codes are null. With just a serial, the serial
      // is filled and the activation field is left as it was.
      if (qrData == null || qrData.getSerialCode() == null && qrData.getActivationCode() == null) {
        String message = this.getString(R.string.add_card_activity_can_not_read_barcode);
        Intrinsics.checkNotNull(message, StringDecoder.decodeString(270));
        ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_LONG).show();
      } else {
        if (qrData.getSerialCode() != null) {
          ((EditText)this.findCachedView(ViewIds.serial_code)).setText(qrData.getSerialCode());
        }

        if (qrData.getActivationCode() != null) {
          ((EditText)this.findCachedView(ViewIds.activation_code)).setText(qrData.getActivationCode());
        }
      }
    }

  }

  /**
   * Order matters here. inputField gets a default before any listener reads it. setupListeners
   * runs before configureView. configureView sets detailMode, which the branch below reads. Detail
   * mode never starts a request, so it hides loading itself.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.showLoading();
    PersianEditText strField = (PersianEditText)this.findCachedView(ViewIds.channel_value_str);
    Intrinsics.checkNotNull(strField, StringDecoder.decodeString(163));
    // A default so getInputField does not throw before the spinner picks a channel.
    this.inputField = strField;
    Toolbar toolbar = (Toolbar)this.findCachedView(ViewIds.toolbar);
    this.setSupportActionBar(toolbar);
    PersianTextView toolbarTitle = (PersianTextView)this.findCachedView(ViewIds.toolbar_title);
    Intrinsics.checkNotNull(toolbarTitle, StringDecoder.decodeString(164));
    toolbarTitle.setText(this.getString(R.string.add_cart_activity_title));
    AppCompatImageView actionIcon = (AppCompatImageView)this.findCachedView(ViewIds.action_btn_icon);
    actionIcon.setImageResource(R.drawable.svg_qr_code);
    this.setupListeners();
    this.configureView();
    if (this.detailMode) {
      actionIcon = (AppCompatImageView)this.findCachedView(ViewIds.action_btn_icon);
      Intrinsics.checkNotNull(actionIcon, StringDecoder.decodeString(165));
      actionIcon.setVisibility(View.GONE);
      // Also hides the action button's label, so no QR shortcut appears in detail mode.
      this.findCachedView(R.id.action_btn_label).setVisibility(View.GONE);
      this.hideLoading();
    } else {
      // Loading shown at the start of onCreate stays up until the channel response or error
      // arrives.
      this.loadChannelsInfo();
    }

  }

  /**
   * Code 1 is the phone permission and reruns submitVerification on grant. Code 2 is the camera
   * permission and opens the QR reader on grant. An empty grantResults array, as when the request
   * is interrupted, counts as a denial.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    StringDecoder.decodeString(263);
    StringDecoder.decodeString(264);
    String message;
    if (requestCode == 1) {
      if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        this.submitVerification();
      } else {
        message = this.getString(R.string.permission_not_allowed_message);
        Intrinsics.checkNotNull(message, StringDecoder.decodeString(265));
        ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_SHORT).show();
      }
    }

    if (requestCode == 2) {
      if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // The result returns through onActivityResult with request code 1.
        this.startActivityForResult(new Intent(this, QrReaderActivity.class), 1);
      } else {
        message = this.getString(R.string.permission_get_camera_not_allowed_message);
        Intrinsics.checkNotNull(message, StringDecoder.decodeString(266));
        ToastHelper.INSTANCE.showToast(this, message, Toast.LENGTH_SHORT).show();
      }
    }

  }

  @Override
  protected int getLayoutId() {
    // The layout id is supplied to the base class, which inflates it.
    return R.layout.activity_add_card;
  }

  /**
   * Lazily creates the cache, then returns the cached view or looks it up and stores it. A lookup
   * that finds nothing stores null, so the next call for that id searches again. Ids are boxed to
   * Integer keys in the raw HashMap.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  // Rethrows checked exceptions (such as from Settings.Global.getInt) without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so any Throwable passes through unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
