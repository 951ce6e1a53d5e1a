/*
 * Runs the sender bar of a question-and-answer conversation: a text input, a send button, and a
 * tab panel of tools (media picker, emoticons, audio recorder) that starts hidden. Typed text and
 * the media callbacks all reach sendMessage. sendMessage checks the content and saves the detail
 * row locally, plus the QA itself when none exists yet. It then appends the row to the list
 * fragment in the same activity, uploads any media and requests a sync with code 1023. Replies
 * come back through onMessageReceived: codes 1023 and 2 update row IDs, flags and status (3 or 2),
 * and code 1013 marks the QA closed. qaId, creatingQa and qaClosed are the state that links
 * sending, replies and the closed check.
 */
package com.ralderel.dp.qadetail;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralderel.audio.AudioRecorder;
import com.ralderel.core.dataservice.UploadManager;
import com.ralderel.core.util.StringUtils;
import com.ralderel.core.xmpp.NotificationIQ;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.dialog.PopupHelper;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.dp.helper.FileUploader;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.dp.view.AudioRecordFragment;
import com.ralderel.dp.view.EmotionFragment;
import com.ralderel.dp.view.IconView;
import com.ralderel.dp.view.StreamPickerFragment;
import com.ralderel.dp.view.ToolTabsFragment;
import com.ralderel.media.LogUtils;
import com.ralderel.media.MediaManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QaDetailFragment3 extends BaseFragment {
    private static final String TAG = QaDetailFragment3.class.getSimpleName();
    protected EditText messageInput;
    protected Button speakButton, sendButton;
    protected IconView expressionIcon, audioIcon;
    protected MediaManager listHelper;
    protected AudioRecorder audioRecorder;
    protected ToolTabsFragment toolsFragment = null;
    protected String audioPath;
    protected DoctorPatientGlobal appServices;
    protected QaRepository qaStore;
    protected DiagQADataSync qaDetailStore;
    protected FilePaths mediaPaths;
    protected SmsManager xmppSender;
    /**
     * An empty qaId means no QA record exists yet, so the first successful send creates one; the
     * three values come from the arguments set by newInstance.
     */
    protected String qaId = "", otherCode = "", otherName = "";
    protected Map<String, Object> expressionMap = null;
    /**
     * True from the moment sendMessage creates a new QA until the 1023 reply is handled or the
     * local save fails; while true, replies also write the QA row itself.
     */
    protected boolean creatingQa = false;
    TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Swaps the two controls so exactly one shows: with an empty input the audio icon is
        // visible and the send button gone, and any typed character reverses that.
        @Override
        public void afterTextChanged(Editable s) {
            boolean empty = TextUtils.isEmpty(s);
            audioIcon.setVisibility(empty ? View.VISIBLE : View.GONE);
            sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    };
    protected EmotionFragment.OnEmotionClickListener emoticonListener = new EmotionFragment.OnEmotionClickListener() {
        @Override
        public void onItemClick(String key, String value) {
            onEmotionClick(key, value);
        }
    };
    protected AudioRecordFragment.AudioRecordCallback audioToolListener = new AudioRecordFragment.AudioRecordCallback() {
        @Override
        public void onAudioRecorded(ContentType contentType, String filePath) {
            sendMedia(contentType, filePath);
        }
    };
    protected StreamPickerFragment.StreamSelectionListener otherToolListener = new StreamPickerFragment.StreamSelectionListener() {
        @Override
        public void onStreamSelected(ContentType contentType, String filePath) {
            sendMedia(contentType, filePath);
        }
    };
    /**
     * Each branch records the list position after changing the panel or keyboard; the send button
     * only sends.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (v == audioIcon) {
                toggleAudioTool();
                saveListPosition();
            }
            else if (v == expressionIcon) {
                toggleDefaultTools();
                saveListPosition();
            }
            else if (v == sendButton) {
                sendText();
            }
            else if (v == messageInput) {
                showTools();
                showInput(true);
                saveListPosition();
            }
        }
    };
    protected int listPosition = 0;
    private QaDetailFragment listFragment = null;
    /**
     * Looks the list fragment up in the activity's fragment manager once and caches it; the lookup
     * repeats only while it still returns null.
     */
    private QaDetailFragment getListFragment(){
        if(listFragment == null){
            listFragment = (QaDetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.qa_detail_list_fragment);
        }
        return listFragment;
    }
    /**
     * Set by a 1013 notice or by loadCloseState; while true, checkQaOpen blocks every send.
     */
    protected boolean qaClosed = false;
    /**
     * Counts as "tools shown" in isToolsShown even before the panel is visible; it is cleared
     * whenever showInput runs with hasFocus false.
     */
    public boolean toolsPending = false;
    protected PopupHelper audioPlayer = null;

    /**
     * The argument keys must match those read back in initData.
     */
    public static QaDetailFragment3 newInstance(String qaId, String otherCode,
                                                String otherName) {
        QaDetailFragment3 fragment = new QaDetailFragment3();
        Bundle args = new Bundle();
        args.putString("QA_ID", qaId);
        args.putString("OtherCode", otherCode);
        args.putString("OtherName", otherName);
        fragment.setArguments(args);
        return fragment;
    }

    protected JSONArray syncRecords(String rtnData, String root,
                                    String detailTag, ContentSaverWithStatus saver) {
        JSONArray dataArray = JsonHelper.getNestedArray(rtnData, root, detailTag);
        if (dataArray != null) {
            int count = dataArray.length();
            JSONObject rowData;
            String rowID = "", attrID = "";
            for (int i = 0; i < count; i++) {
                rowData = dataArray.optJSONObject(i);
                attrID = rowData.optString("@ID");
                rowID = rowData.optString("ID");
                if (!JsonHelper.isEmpty(attrID))
                    rowID = attrID;
                if (!JsonHelper.isEmpty(rowID)) {
                    ContentValues newRow = new ContentValues();
                    newRow.put("ID", rowID);
                    newRow.put("NewFlag", 0);
                    newRow.put("UpdateFlag", 0);
                    if (saver != null) {
                        saver.save(newRow);
                    }
                }
                notifyQaMessage(rowData, detailTag);
            }
        }
        return dataArray;
    }

    protected void sendMedia(ContentType contentType, String filePath) {
        sendMessage(contentType, filePath, "");
    }

    /**
     * Validates input, then saves locally before any network work, so the row shows in the list
     * even while its upload is still running.
     */
    public void sendMessage(ContentType contentType, String filePath, String content) {
        if (!checkQaOpen())
            return;
        String msgID = "";
        if (ContentType.WORD == contentType) {
            if (JsonHelper.isEmpty(content)) {
                DialogHelper.showToast(getActivity(),
                        getString(R.string.dp__qadetail_hint_qacontent_empty));
                return;
            }
            // Only WORD content is checked here; sendText already trims, so 255 characters pass
            // and 256 are rejected with a toast.
            if (content.trim().length() > 255) {
                DialogHelper.showToast(getActivity(),
                        getString(R.string.dp__qadetail_hint_sendmsg_tolong));
                return;
            }
            // The input is cleared only after WORD validation passes, so rejected text stays
            // editable.
            messageInput.setText("");
        } else {
            if (JsonHelper.isEmpty(filePath)) {
                DialogHelper.showToast(getActivity(),
                        getString(R.string.dp__qadetail_hint_file_notexists));
                return;
            }
        }
        ContentValues qaToInsert = null;
        ContentValues qaDetailToInsert = null;
        // A new QA gets its own generated ID. Its content summary comes from buildContentText,
        // which turns media into a label and cuts text to 200 characters.
        if (JsonHelper.isEmpty(qaId)) {
            creatingQa = true;
            qaId = StringUtils.getNewID(StringUtils.ID_ATSTART);
            String qaContent = buildContentText(contentType.toString(), content);
            qaToInsert = qaDetailStore.buildDiagQAValues(qaId, qaContent, otherCode, otherName);
        }
        msgID = StringUtils.getNewID(StringUtils.ID_ATSTART);
        String subPath = "";
        // Media rows store a path built from the content type's relative directory and the part of
        // filePath after "/"; WORD rows keep an empty path.
        if (ContentType.WORD != contentType)
            subPath = mediaPaths.getRelativeDir(contentType) + JsonHelper.substringAfter(filePath, "/");
        qaDetailToInsert = qaDetailStore.buildQADetailValues(msgID, qaId, content, contentType, subPath);
        int dbResult = 0;
        // A new QA is saved together with its first detail row; otherwise only the detail row is
        // written. A result above 0 counts as success.
        if (qaToInsert != null)
            dbResult = qaDetailStore.saveDiagQA(qaToInsert, qaDetailToInsert);
        else
            dbResult = qaDetailStore.saveDiagQADetailRecord(qaDetailToInsert);
        if (dbResult > 0) {
            if (ContentType.WORD == contentType) {
                requestData(1023, "SyncLocalData", appServices.getUserService().buildSaveDiagQAJson(otherCode));
            } else {
                // These two keys are added after the database write, so they reach only the list
                // row and not the stored record.
                qaDetailToInsert.put("LocalPathMedia", filePath);
                qaDetailToInsert.put("LoadSucc", "1");
                // For media, the sync request waits for the upload to succeed. A failed upload
                // shows a toast only while the fragment is still attached, since getString needs
                // it.
                FileUploader.uploadFile(
                        mediaPaths.getCachePath(), filePath,
                        "/DIT", "Upload", new FileUploader.UploadCallback() {
                            @Override
                            public void onSuccess(UploadManager uploader,
                                                  int statusCode, Object data) {
                                requestData(1023, "SyncLocalData", appServices.getUserService().buildSaveDiagQAJson(otherCode));
                            }

                            @Override
                            public void onFailure(UploadManager uploader,
                                                  Exception error) {
                                if (isAdded())
                                    DialogHelper.showToast(getActivity(),
                                            getString(R.string.dp__qadetail_hint_sendfail));
                            }
                        });
            }
            getListFragment().addValues(qaDetailToInsert);
        } else {
            DialogHelper.showToast(getActivity(),
                    getString(R.string.dp__qadetail_hint_sendfail));
            // Rolls back the new-QA state so the next send tries to create the QA again instead of
            // referring to an ID that was never stored.
            if (qaToInsert != null) {
                qaId = "";
                creatingQa = false;
            }
        }
    }

    // 1023: local data synced, 1013: QA closed notice, 2: reply received
    @Override
    protected void onMessageReceived(Message2 message) {
        // Code 1023 is the reply to the sync requested in sendMessage; only 1023 resets
        // creatingQa.
        super.onMessageReceived(message);
        if (message.what == 1023) {
            saveSentContent(message.getStringInfo());
            creatingQa = false;
        } else if (message.what == 1013) {
            // The notice text is matched by substring against the current qaId; with no QA yet,
            // the notice is ignored.
            if (!JsonHelper.isEmpty(qaId) && message.getStringInfo().contains(qaId)) {
                qaClosed = true;
            }
        } else if (message.what == 2) {
            saveReplyContent(message.getStringInfo());
        }
    }

    /**
     * When a QA was just created, its row is updated before the detail rows are marked, so both
     * get their server IDs and cleared flags.
     */
    protected void saveSentContent(String outData) {
        if (creatingQa) {
            saveQaOnCreate(outData);
        }
        markDetailSent(outData);
    }
    protected void syncTimestamps(String rtnData, String root, String detail, ContentSaver saver) {
        JSONArray dataArray = JsonHelper.getNestedArray(rtnData, root, detail);
        if (dataArray != null) {
            int count = dataArray.length();
            JSONObject newValue;
            String rowID = "", attrID = "";
            for (int i = 0; i < count; i++) {
                newValue = dataArray.optJSONObject(i);
                attrID = newValue.optString("@ID");
                rowID = newValue.optString("ID");
                if (!JsonHelper.isEmpty(attrID))
                    rowID = attrID;
                if (!JsonHelper.isEmpty(rowID)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ID", rowID);
                    contentValues.put("TS_Update", System.currentTimeMillis());
                    if (saver != null) {
                        saver.save(contentValues);
                    }
                }
            }
        }
    }

    /**
     * Only the "DiagQADetail" and "DiagQA" flags fill the fields; any other flag sends a notice
     * with empty sender, receiver and type. For detail rows the title is the FmtType-based summary
     * of QAContent. Either way, the QA's stored title and ":" are put in front.
     */
    protected void notifyQaMessage(JSONObject newData, String msgFlag) {
        String sender = "", receiver = "", qaID = "", title = "", msgType = "";
        if ("DiagQADetail".equals(msgFlag)) {
            sender = newData.optString("Speaker");
            receiver = newData.optString("Receiver");
            qaID = newData.optString("QA_ID");
            title = newData.optString("FmtType");
            title = this.buildContentText(title,
                    newData.optString("QAContent"));
            msgType = "MSG_DiagQADetail";
        }
        else if ("DiagQA".equals(msgFlag)) {
            qaID = newData.optString("ID");
            sender = newData.optString("Sender");
            receiver = newData.optString("Receiver");
            title = newData.optString("Title");
            msgType = "MSG_DiagQA";
        }
        title = this.qaStore.getTitle(qaID) + ":" + title;
        LogUtils.debug(TAG, title);
        NotificationIQ iq = xmppSender.buildNotice(msgType, sender, receiver,
                title, qaID);
        xmppSender.sendNotice(iq);
    }

    /**
     * Always makes the text input visible and hides the speak button; hasFocus is passed on to the
     * keyboard toggle.
     */
    protected void showInput(boolean hasFocus) {
        messageInput.requestFocus();
        messageInput.setVisibility(View.VISIBLE);
        speakButton.setVisibility(View.GONE);
        EmotionHelper.toggleSoftKeyboard(getActivity(), messageInput, hasFocus);
        if (!hasFocus)
            toolsPending = false;
    }

    /**
     * Mirrors saveSentContent for incoming code 2, but it only refreshes timestamps and sets
     * status 2 instead of 3.
     */
    protected void saveReplyContent(String inData) {
        if (creatingQa) {
            saveQaOnSend(inData);
        }
        markDetailSaved(inData);
    }
    /**
     * "Empty" keys do nothing. "Del" removes the trailing segment using the emoticon map, and
     * anything else appends the emoticon value. The caret then moves to the end of the text.
     */
    protected void onEmotionClick(String key, String value) {
        if (!"Empty".equals(key)) {
            if ("Del".equals(key)) {
                messageInput.setText(EmotionHelper.trimLastPathSegment(
                        messageInput.getText().toString(), expressionMap));
            } else
                messageInput.append(value);
            messageInput.setSelection(messageInput.getText().toString().length());
        }
    }
    /**
     * fmtType is matched against the ContentType names: audio, video and photo become a fixed
     * label, and any other non-empty text longer than 200 characters is cut. For example, 250
     * characters of text become their first 200, while empty text comes back as it is.
     */
    protected String buildContentText(String fmtType, String contentText) {
        String refText = contentText;
        if (ContentType.AUDIO.toString().equals(fmtType))
            refText = getString(R.string.dp__qadetail_txt_qaaudio);
        else if (ContentType.VIDEO.toString().equals(fmtType))
            refText = getString(R.string.dp__qadetail_txt_qavideo);
        else if (ContentType.PHOTO.toString().equals(fmtType))
            refText = getString(R.string.dp__qadetail_txt_qaimg);
        else if (!JsonHelper.isEmpty(refText) && refText.length() > 200)
            refText = refText.substring(0, 200);
        return refText;
    }
    /**
     * On a reply for a new QA, only the QA row's update timestamp is written.
     */
    protected void saveQaOnSend(String rtnData) {
        syncTimestamps(rtnData, "saveDiagQA", "DiagQA", new ContentSaver() {
            @Override
            public void save(ContentValues newRow) {
                qaDetailStore.saveDiagQARecord(newRow);
            }
        });
    }
    /**
     * Clears the new QA's NewFlag and UpdateFlag under its returned ID and sends a notice for it.
     */
    protected void saveQaOnCreate(String rtnData) {
        syncRecords(rtnData, "saveDiagQA", "DiagQA", new ContentSaverWithStatus() {
            @Override
            public void save(ContentValues newRow) {
                qaDetailStore.saveDiagQARecord(newRow);
            }
        });
    }
    /**
     * Status 3 is written both to the stored detail row and to the matching row in the list, so
     * the screen matches the database.
     */
    protected void markDetailSent(String rtnData) {
        syncRecords(rtnData, "saveDiagQADetail", "DiagQADetail", new ContentSaverWithStatus() {
            @Override
            public void save(ContentValues newRow) {
                newRow.put("Status", 3);
                qaDetailStore.saveDiagQADetailRecord(newRow);
                getListFragment().updateStatus(newRow.getAsString("ID"), 3);
            }
        });
    }
    /**
     * Status 2 is applied the same way, but the row is found by ID and only its timestamp and
     * status change.
     */
    protected void markDetailSaved(String rtnData) {
        syncTimestamps(rtnData, "saveDiagQADetail", "DiagQADetail", new ContentSaver() {
            @Override
            public void save(ContentValues newRow) {
                newRow.put("Status", 2);
                qaDetailStore.saveDiagQADetailRecord(newRow);
                getListFragment().updateStatus(newRow.getAsString("ID"), 2);

            }
        });
    }
    /**
     * Must run before initViews, because initTools passes otherCode and otherName to the picker
     * tab.
     */
    protected void initData() {
        listHelper = new MediaManager();
        expressionMap = EmotionHelper.getEmotionMap(getActivity());
        appServices = DoctorPatientGlobal.getInstance();
        xmppSender = appServices.getSession();
        qaStore = appServices.getListService();
        qaDetailStore = appServices.getUserService();
        mediaPaths = appServices.getMainService();
        Bundle args = this.getArguments();
        if (args != null) {
            qaId = args.getString("QA_ID");
            otherCode = args.getString("OtherCode");
            otherName = args.getString("OtherName");
        }
    }

    /**
     * If the panel is visible, the keyboard is raised and the panel is hidden. Otherwise the
     * keyboard is dropped, and the panel is shown and switched to giventag when that is non-empty.
     * Posting to the root view defers the panel change until the current event has been handled,
     * so it follows the keyboard change.
     */
    protected void toggleTools(final String giventag) {
        if (toolsFragment.isVisible()) {
            showInput(true);
            getActivity().findViewById(R.id.qa_detail_root).post(new Runnable() {
                @Override
                public void run() {
                    showTools();
                }
            });

        } else {
            showInput(false);
            getActivity().findViewById(R.id.qa_detail_root)
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            hideTools();
                            if (!JsonHelper.isEmpty(giventag))
                                toolsFragment.selectTab(giventag);
                        }
                    });
        }
    }

    /**
     * toolsFragment is created here but attached only later in onActivityCreated; initTools fills
     * its tabs first.
     */
    protected void initViews() {
        messageInput = (EditText) getActivity().findViewById(R.id.qa_detail_sender_write);
        speakButton = (Button) getActivity().findViewById(R.id.qa_detail_sender_speak);
        audioIcon = (IconView) getActivity().findViewById(R.id.qa_detail_sender_audio);
        expressionIcon = (IconView) getActivity().findViewById(R.id.qa_detail_sender_experssion_ly);
        sendButton = (Button) getActivity().findViewById(R.id.qa_detail_sender_send);
        expressionIcon.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        messageInput.setOnClickListener(clickListener);
        messageInput.addTextChangedListener(inputTextWatcher);
        audioIcon.setOnClickListener(clickListener);
        messageInput.requestFocus();
        toolsFragment = ToolTabsFragment.newInstance();
        initTools();
    }
    /**
     * The picker offers photo, video and phone-audio items. The three tabs are added under the
     * tags "Other", "Emution" and "Aduio", which selectTab calls must use exactly.
     */
    protected void initTools() {
        ArrayList<StreamPickerFragment.StreamItem> others = new ArrayList<StreamPickerFragment.StreamItem>();
        StreamPickerFragment.StreamItem item = new StreamPickerFragment.StreamItem();
        item.setKey(ContentType.PHOTO.toString());
        item.setText(getString(R.string.dp__streammedia_txt_photo));
        item.setIcon(R.drawable.icon_other_picture);
        others.add(item);
        item = new StreamPickerFragment.StreamItem();
        item.setKey(ContentType.VIDEO.toString());
        item.setText(getString(R.string.dp__streammedia_txt_video));
        item.setIcon(R.drawable.icon_other_video);
        others.add(item);
        item = new StreamPickerFragment.StreamItem();
        item.setKey(ContentType.AUDIO_PHONE.toString());
        item.setText(getString(R.string.dp__streammedia_txt_audio_phone));
        item.setIcon(R.drawable.icon_other_phone);
        others.add(item);
        AudioRecordFragment audioRecordFragment = AudioRecordFragment
                .newInstance();
        StreamPickerFragment otherToolFragment = StreamPickerFragment
                .newInstance(others, otherCode, otherName);
        EmotionFragment emotionPanelFragment = EmotionFragment
                .newInstance();
        emotionPanelFragment.setOnEmotionClickListener(emoticonListener);
        otherToolFragment.setStreamSelectionListener(otherToolListener);
        audioRecordFragment.setRecordCallback(audioToolListener);
        toolsFragment.addTab(otherToolFragment, getString(R.string.dp__tooltag_txt_other),
                R.drawable.dp__icon_selector_tool_other, "Other");
        toolsFragment.addTab(emotionPanelFragment, getString(R.string.dp__tooltag_txt_emution),
                R.drawable.dp__icon_selector_tool_emution, "Emution");
        toolsFragment.addTab(audioRecordFragment, getString(R.string.dp__tooltag_txt_audio),
                R.drawable.dp__icon_selector_tool_audio, "Aduio");
    }

    /**
     * Stores the last visible row of the conversation list, read from the activity's view tree.
     */
    protected void saveListPosition() {
        ListView listView = (ListView) getActivity().findViewById(R.id.pull__fresh_list);
        listPosition = listView.getLastVisiblePosition();
    }

    protected boolean checkQaOpen() {
        if (qaClosed) {
            DialogHelper.showToast(getActivity(), getString(R.string.dp__qadetail_txt_qaclose));
            return false;
        } else {
            return true;
        }
    }
    protected void sendText() {
        String content = messageInput.getText().toString();
        sendMessage(ContentType.WORD, "", content.trim());
    }
    /**
     * Also true while toolsPending is set, even when the panel is not yet visible.
     */
    public boolean isToolsShown() {

        return toolsFragment.isVisible() || toolsPending;
    }
    /**
     * Commits a hide of the panel, then shows the input with hasFocus false, which also clears
     * toolsPending.
     */
    public void openTools() {
        showTools();
        showInput(false);
    }

    /**
     * When the panel is already visible, only the tab changes; otherwise toggleTools takes its
     * show branch and selects the "Aduio" tab after showing the panel.
     */
    protected void toggleAudioTool() {
        if (toolsFragment.isVisible()) {
            toolsFragment.selectTab("Aduio");
        } else {
            toggleTools("Aduio");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        // The tool panel is attached hidden, so it starts closed and the first toggle shows it.
        getChildFragmentManager().beginTransaction().replace(R.id.qa_detail_sender_emution, toolsFragment).hide(toolsFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the tool tabs (such as the picker) receive results for requests
        // they started.
        toolsFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qa_detail_sender, container,
                false);
        return view;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCloseState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    static protected interface ContentSaver {
        public void save(ContentValues newRow);
    }

    static protected interface ContentSaverWithStatus {
        public void save(ContentValues newRow);
    }

    protected void toggleDefaultTools() {
        toggleTools( "");
    }
    /**
     * Despite the name, this commits a hide of the tool panel.
     */
    public void showTools() {
        getChildFragmentManager().beginTransaction().hide(toolsFragment).commit();
    }
    /**
     * Commits a show of the tool panel and runs it at once, so the list scrolls to the bottom only
     * after the panel has taken its space.
     */
    public void hideTools() {
        getChildFragmentManager().beginTransaction().show(toolsFragment).commit();
        getChildFragmentManager().executePendingTransactions();

        QaDetailFragment df = (QaDetailFragment) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.qa_detail_list_fragment);
        if (df != null)
            df.scrollToBottom();
    }
    private boolean recording = false;

    /**
     * The flag is cleared first so a second call cannot stop the recorder twice. If stop throws,
     * the error is logged and nothing is sent. Any audio popup is dismissed whether or not
     * recording was active.
     */
    protected void stopRecording() {
        if (recording) {
            recording = false;
            if (!JsonHelper.isEmpty(audioPath)) {
                try {
                    audioRecorder.stop();
                    this.sendMedia(ContentType.AUDIO, audioPath);
                } catch (IOException ex) {
                    LogUtils.debug(TAG, ex.getMessage());
                }
            }
        }
        if (audioPlayer != null)
            audioPlayer.dismiss();
    }

    /**
     * Starts true so becoming visible triggers no query before the first loadCloseState; once that
     * has run, each time the fragment becomes visible the closed flag is read again.
     */
    protected boolean loaded = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded)
                this.loadCloseState();
        }
    }

    protected void releaseResources() {
        stopRecording();
    }

    /**
     * Queries only while visible and not already closed, so once closed the state is never read
     * again. A missing row or a missing cursor leaves qaClosed unchanged.
     */
    public void loadCloseState() {
        if (this.getUserVisibleHint() && !qaClosed) {
            loaded = false;
            Cursor qaData = qaStore.queryQaById(this.qaId);
            if (qaData != null) {
                if (qaData.moveToFirst()) {
                    int pos = qaData.getColumnIndex("IsClose");
                    qaClosed = qaData.getInt(pos) == 1;
                }
                qaData.close();
            }
        }
    }
}
