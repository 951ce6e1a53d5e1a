/*
 * Renders one row of a sheet. bind reads an item's JSON, resets the five row widgets (option
 * field, checkbox, image, addition field and button) and shows only the ones its AnswerType string
 * calls for. Taps on those widgets either open an option dialog built by SheetOptionController or
 * pass the event to the SheetItemListener, which also supplies options, item info and option
 * records. When the dialog reports a choice, applySingleChoice or applyMultiChoice turns it into
 * text and a summed value and reports it through onValueChanged. The option list, selection flags,
 * cached dialog and notifyEnabled flag are shared across these calls, and the listener must be set
 * before bind or any tap because both call it without a null check.
 */
package com.ralderel.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralderel.common.R;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.ui.SheetDetailBase;
import com.ralderel.common.view.sheetoption.OptionCallbacks;
import com.ralderel.common.view.sheetoption.SheetOption;
import com.ralderel.common.view.sheetoption.SheetOptionController;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is rebound to new data through bind, so every per-item field is overwritten there
 * rather than in the constructors.
 */
public class ValSheetDetailItemView extends LinearLayout {
	/**
	 * Row position passed as the first argument of listener callbacks; assigned in bind right
	 * after resetViews.
	 */
	private int itemIndex;
	/**
	 * Key handed to loadOptions to fetch this item's choices, read from the item's "Item" field.
	 */
	private String itemCode;
	/**
	 * Shown abbreviated as the option dialog title.
	 */
	private String itemName;
	/**
	 * Decides which widgets bind shows and how each touch handler reacts; handlers read it at
	 * event time.
	 */
	private String answerType;

	/**
	 * Becomes true only once a real dialog exists; resetViews clears it so the next showOptions
	 * rebuilds the list and dialog for the newly bound item.
	 */
	private boolean optionsLoaded;
	/**
	 * Option rows as maps keyed Name, Code, Value, NeedAdditon and AdditionalTpl; its indexes must
	 * line up with the dialog items and selectedFlags.
	 */
	private ArrayList<HashMap<String, String>> optionList;
	/**
	 * Per-option selection for multi-choice modes, rebuilt from the addition text each time a
	 * multi-choice dialog is set up.
	 */
	private boolean[] selectedFlags;
	/**
	 * Cached after the first build so later taps re-show it instead of rebuilding; resetViews
	 * dismisses and drops it.
	 */
	private Dialog optionDialog;

	/**
	 * Holds the chosen option name for SingleSel; keyboard input is disabled, so only the dialog
	 * fills it.
	 */
	private EditText optionText;
	private CheckBox selectCheck;
	private ImageView itemImage;
    /**
     * Main value field for most types; for choice types it stores the selection text that
     * showOptions parses back into a preselection.
     */
    private EditText additionText;

    /**
     * Shown only for MultiSel_T and TextMulSel; a tap opens the options when not read-only.
     */
    private ImageButton itemButton;

    /**
     * Default image height in pixels from a dimension resource; resetViews writes it back into the
     * image's layout params whenever they differ.
     */
    private int imageHeight = 0;
    private Context context;

    /**
     * When true, taps on the fields, image and button are ignored; bind forces it true for
     * BarText, yet the addition field still reacts to BarText taps.
     */
    private boolean readOnly = false;
    /**
     * Gates onAdditionChanged; false throughout bind and inside setAdditionText so text set by
     * code is not reported as a user edit.
     */
    private boolean notifyEnabled;

    protected SheetItemListener sheetItemListener;
    /**
     * Passed unchanged to every SheetOptionController as its message listener.
     */
    protected OptionCallbacks.ValueCallback optionNoticeListener;
    /**
     * Passed unchanged to every SheetOptionController as its data loader.
     */
    protected OptionCallbacks.ItemCodeFormatter optionParseListener;

	/**
	 * Both constructors keep the context for dialogs and the keyboard service and build the
	 * children at once, so the widget fields are non-null before bind.
	 */
	public ValSheetDetailItemView(Context context) {
		super(context);

        this.context = context;
		initViews(context);
	}

	public ValSheetDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

        this.context = context;
		initViews(context);
	}

    private void onOptionLongPress() {

    }

	/**
	 * Applies a single choice reported by the dialog. An index of -1 clears both fields and
	 * reports code "0" and number 0. Otherwise the option's Value becomes the number (0 when
	 * empty; Double.valueOf throws NumberFormatException on non-numeric text). For Win_S_* the
	 * option's InputVal is appended in full-width brackets, so Name "Size" with InputVal "12"
	 * gives "Size（12）", the form splitValueAndInput parses back.
	 */
	private void applySingleChoice(int idx, SheetOption option) {
		if (idx == -1) {
			optionText.setText("");
            setAdditionText("");
            // Types that keep their answer in the addition field leave it visible after clearing;
            // the rest hide it.
            additionText.setVisibility("TextSel".equals(answerType) || isSingleChoice() ? View.VISIBLE : View.GONE);

            // Only options whose summary matches the sheet-option type are confirmed to the
            // listener, and always before onValueChanged.
            if (option != null && SheetDetailBase.TypeSheetOption.equals(option.summary)) {
                sheetItemListener.onOptionsConfirmed(option);
            }

			sheetItemListener.onValueChanged(itemIndex, "0", 0, "", "", "");
		} else {

			// idx indexes optionList, so the dialog's items must be in the same order as the
			// loaded options.
			HashMap<String, String> item = optionList.get(idx);
            double itemValue = 0;
            String strValue = item.get("Value");
            if (!StringUtils.isNullOrEmpty(strValue)) {
                itemValue = Double.valueOf(strValue);
            }

            String optText = item.get("Name");

            if (isSingleChoice()) {
                // items is read at the same idx as optionList; optString yields an empty string
                // when InputVal is absent, giving e.g. "Size（）".
                JSONObject optionItem = option.items.optJSONObject(idx);
                String inputVal = optionItem.optString("InputVal");
                optText = optText + "（" + inputVal + "）";
            }

			// SingleSel stores the option's Code as the value and its Name in the option field;
			// TextSel and Win_S_* keep the display text in the addition field and report code "0".
			if (!"TextSel".equals(answerType) && !isSingleChoice()) {

                optionText.setText(optText);

                // An option flagged "1" under NeedAdditon shows the addition field, filled below
                // with the option's AdditionalTpl template.
                if ("1".equals(item.get("NeedAdditon"))) {
                    additionText.setVisibility(VISIBLE);
                } else {
                    additionText.setVisibility(GONE);
                }

                setAdditionText(item.get("AdditionalTpl"));



                if (option != null && SheetDetailBase.TypeSheetOption.equals(option.summary)) {
                    sheetItemListener.onOptionsConfirmed(option);
                }

                // Reports the option's Code, summed Value, Name, template and addition flag, in
                // the order the listener declares.
                sheetItemListener.onValueChanged(itemIndex, item.get("Code"), itemValue, optText, item.get("AdditionalTpl"), item.get("NeedAdditon"));
            } else {

                if (option != null && SheetDetailBase.TypeSheetOption.equals(option.summary)) {
                    sheetItemListener.onOptionsConfirmed(option);
                }

                // Set silently so the selection is not also reported as a typed addition.
                setAdditionText(optText);

                // The answer text goes in the template slot with code "0", the same slots
                // applyMultiChoice uses.
                sheetItemListener.onValueChanged(itemIndex, "0", itemValue, "", optText, "0");
            }
		}
	}

    /**
     * Inflates the row and wires each widget's listener once; the handlers read answerType,
     * readOnly and itemIndex when an event arrives, so rebinding needs no rewiring.
     */
    private void initViews(Context context) {
        Resources resources = context.getResources();

        imageHeight = (int) resources.getDimension(R.dimen.sheetitemimageheight);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating without attaching and then calling addView makes the layout's root a single
        // child of this LinearLayout.
        View view = inflater.inflate(R.layout.sheetdetailitemview, this, false);
        addView(view);

        // 禁止键盘输入
        additionText = (EditText) findViewById(R.id.sheetitem_addition);
        // Its text is filled by the dialog, or by the listener that receives this field in
        // onEditTapped.
        additionText.setInputType(InputType.TYPE_NULL);
        additionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while notifyEnabled is false, which covers bind and every
                // setAdditionText call.
                if (notifyEnabled) {

                    sheetItemListener.onAdditionChanged(itemIndex, additionText.getText().toString());
                }
            }
        });
        additionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on finger-up only; BarText passes even though bind marks it read-only.
                if (event.getAction() == MotionEvent.ACTION_UP && (!readOnly || "BarText".equals(answerType))) {
                    // Choice types open the dialog from this field; SingleSel is absent here
                    // because its choice lives in the option field.
                    if ("MultiSel".equals(answerType) || "TextSel".equals(answerType) || isMultiChoice() || isSingleChoice()) {
                        showOptions(answerType);
                    } else {
                        // 非选择类型的选项，需要在主界面处理
                        sheetItemListener.onEditTapped(itemIndex, answerType, additionText);
                    }
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });

        optionText = (EditText) findViewById(R.id.sheetitem_option);
        optionText.setInputType(InputType.TYPE_NULL);
        optionText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides any open soft keyboard when this field gains focus, since its text only
                // comes from the option dialog.
                if (hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        optionText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!readOnly) {
                    onOptionLongPress();
                }

                return false;
            }
        });
        optionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!readOnly && event.getAction() == MotionEvent.ACTION_UP) {
                    // Only SingleSel and Win_S_* open options from this field.
                    if ("SingleSel".equals(answerType) || isSingleChoice()) {
                        showOptions(answerType);
                    }
                }

                return false;
            }
        });
        selectCheck = (CheckBox) findViewById(R.id.sheetitem_chksel);
        selectCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked reports code "1" with the first option's Value as the number (0 when
                // there are no options or the value is empty); unchecked reports "0" and 0.
                if (selectCheck.isChecked()) {
                    double itemValue = 0;

                    if (!optionsLoaded) {
                        // Loads options on demand without setting optionsLoaded, so showOptions
                        // still builds its dialog later.
                        optionList = sheetItemListener.loadOptions(itemCode);
                    }

                    if (optionList != null) {
                        if (optionList.size() > 0) {
                            String strValue = optionList.get(0).get("Value");
                            if (!StringUtils.isNullOrEmpty(strValue)) {
                                itemValue = Double.valueOf(strValue);
                            }
                        }
                    }

                    sheetItemListener.onValueChanged(itemIndex, "1", itemValue, "", "", "0");
                } else {
                    sheetItemListener.onValueChanged(itemIndex, "0", 0, "", "", "0");
                }
            }
        });
        
        itemImage = (ImageView) findViewById(R.id.sheetitem_img);
        itemImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!readOnly) {
                    // Hands the current addition text to the listener along with the answer type.
                    sheetItemListener.onMediaAction(v, itemIndex, answerType, additionText.getText().toString());
                }
			}
		});
        itemImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!readOnly) {
                    // Audio or Video asks for confirmation, then clears the addition text without
                    // an onAdditionChanged, reports an empty value and restores the placeholder
                    // picture.
                    if ("Audio".equals(answerType) || "Video".equals(answerType)) {
                        MessageDialogs.createConfirmDialog(context, "确认删除该录音/录像吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setAdditionText("");
                                sheetItemListener.onValueChanged(itemIndex, "0", 0, "", "", "0");
                                itemImage.setImageResource(R.drawable.pub_pic_newpaper);
                            }
                        }, null).show();
                    } else if ("Image".equals(answerType) || "ImageEdit".equals(answerType)) {
                        MessageDialogs.createConfirmDialog(context, "确认删除该图片吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Image types leave clearing the stored data to the listener's
                                // onImageTapped and only reset the picture here.
                                sheetItemListener.onImageTapped(itemImage, itemIndex, answerType);
                                itemImage.setImageResource(R.drawable.pub_pic_newpaper);
                            }
                        }, null).show();
                    }
                }

                return false;
            }
        });

        itemButton = (ImageButton) findViewById(R.id.sheetitem_btn);
		itemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!readOnly) {
                    // Same dialog path as the addition field, used by the types bind gives a
                    // visible button.
                    showOptions(answerType);
                }
			}
		});
    }

	/**
	 * Does nothing for a null view; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
	 */
	private void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    /**
     * Builds a comma-joined answer from checked options and sums their Values. The selection is
     * read from the selectedFlags field, which showOptions assigned to the option's checked array.
     * Example in code mode: A (Code a, Value 1) and B (Code b, Value 2.5) both checked give "a,b"
     * and 3.5; in Win_M_* names are used, and B with Choice "1" and InputVal "x" gives "A,B（x）".
     */
    private void applyMultiChoice(boolean[] flags, SheetOption option) {
        String result = "";
        String segToken = "";
        double itemValue = 0;

        // 这几种情况，不保存Code而保存Name
        boolean bIsName = "MultiSel_T".equals(answerType) || "TextMulSel".equals(answerType) || "Win_M_N".equals(answerType) || "Win_M_T".equals(answerType);

        // True for Win_M_* and an empty answer type; only these append per-option input in
        // brackets.
        boolean bNeedInput = isMultiChoice();

        for (int i = 0; i < optionList.size(); i++) {
            if (selectedFlags[i]) {
                if (bIsName) {
                    result = result + segToken + optionList.get(i).get("Name");
                } else {
                    result = result + segToken + optionList.get(i).get("Code");
                }

                if (bNeedInput) {
                    // items is read with the same index as optionList, so both must list options
                    // in the same order.
                    JSONObject optionItem = option.items.optJSONObject(i);
                    String choice = optionItem.optString("Choice");
                    if ("1".equals(choice)) {
                        String inputVal = optionItem.optString("InputVal");
                        result = result + "（" + inputVal + "）";
                    }
                }

                // The separator is empty before the first selected option, so the result never
                // starts with a comma.
                segToken = ",";

                String strValue = optionList.get(i).get("Value");
                if (!StringUtils.isNullOrEmpty(strValue)) {
                    itemValue += Double.valueOf(strValue);
                }
            }
        }

        // Set silently; the answer is reported once through onValueChanged instead.
        setAdditionText(result);

        if (option != null && SheetDetailBase.TypeSheetOption.equals(option.summary)) {
            sheetItemListener.onOptionsConfirmed(option);
        }

        // The result goes in the template slot with code "0", mirroring text-style single choice.
        sheetItemListener.onValueChanged(itemIndex, "0", itemValue, "", result, "0");
    }

	/**
	 * Linear search by exact Name; a null or empty name returns -1, and duplicate names resolve to
	 * the first match.
	 */
	private int indexOfName(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < optionList.size(); i++) {
				if (name.equals(optionList.get(i).get("Name"))) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

    /**
     * True for Win_M_N, Win_M_T and an empty answer type.
     */
    private boolean isMultiChoice() {
        return "Win_M_N".equals(answerType) || "Win_M_T".equals(answerType) || ("".equals(answerType) || "".equals(answerType));
    }

    /**
     * Win_S_N and Win_S_T are dialog-driven single choices whose answer carries bracketed input.
     */
    private boolean isSingleChoice() {
        return "Win_S_N".equals(answerType) || "Win_S_T".equals(answerType);
    }

    /**
     * Splits "Name（input）" at the last full-width brackets: "Size（12）" gives {"Size", "12"}.
     * Without a closing bracket after the opening one, the whole string is the name and the input
     * is empty; null or empty gives two empty strings. Text after the closing bracket is dropped,
     * so "Size（12）x" also gives {"Size", "12"}.
     */
    private String[] splitValueAndInput(String val) {
        String[] vals = {"", ""};

        if (!StringUtils.isNullOrEmpty(val)) {
            vals[0] = val;
            int beginIndex = val.lastIndexOf("（");
            if (beginIndex != -1) {
                int endIndex = val.lastIndexOf("）");
                if (endIndex != -1 && beginIndex < endIndex) {
                    vals[0] = val.substring(0, beginIndex);
                    vals[1] = val.substring(beginIndex + 1, endIndex);
                }
            }
        }

        return vals;
    }

    /**
     * Returns the row to a blank state before bind fills it: silences notifications, forgets
     * loaded options and the dialog, hides all widgets and syncs their clickability with readOnly.
     */
    private void resetViews() {
        // Turned off first so clearing additionText below fires no onAdditionChanged; bind turns
        // it back on at its end.
        notifyEnabled = false;

        optionsLoaded = false;

        if (optionDialog != null) {
            optionDialog.dismiss();
        }
        optionDialog = null;

        optionText.setVisibility(GONE);
        optionText.setClickable(!readOnly);

        selectCheck.setVisibility(GONE);
        selectCheck.setClickable(!readOnly);

        itemImage.setVisibility(GONE);
        itemImage.setClickable(!readOnly);
        // Restores the default height only when the current layout height differs.
        if (imageHeight != itemImage.getLayoutParams().height) {
            itemImage.getLayoutParams().height = imageHeight;
        }
        itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        additionText.setVisibility(GONE);
        additionText.setClickable(!readOnly);

        itemButton.setVisibility(GONE);
        itemButton.setClickable(!readOnly);

        optionText.setText("");
        additionText.setText("");
        selectCheck.setChecked(false);
        itemImage.setImageBitmap(null);
    }

    /**
     * On the first call for a bound item it loads options, builds a script and configures a
     * SheetOptionController, whose onDialogCreated callback caches and shows the dialog. Later
     * calls reuse the cached dialog. When no options load it returns without setting
     * optionsLoaded, so the next tap retries. Every caller passes the answerType field, and the
     * code that must read the field uses this.answerType.
     */
    private void showOptions(String answerType) {
        if (!optionsLoaded) {
            optionList = sheetItemListener.loadOptions(itemCode);
            if (optionList == null || optionList.size() == 0) {
                return;
            }

            String strItems[] = new String[optionList.size()];
            String codeRule = "";
            String segToken = "";
            // Dialog items are the option Names; codeRule joins every Code with commas, e.g.
            // "a,b,c".
            for (int i = 0; i < optionList.size(); i++) {
                HashMap<String, String> opt = optionList.get(i);
                strItems[i] = opt.get("Name");
                codeRule = codeRule + segToken + opt.get("Code");
                segToken = ",";
            }

            JSONObject scriptObj = null;

            JSONObject itemInfo = sheetItemListener.getItemInfo(itemIndex);

            // Win_* types get a built script: all codes as ItemRule, with InputType NumBtn for
            // types ending in _N and Text otherwise.
            if (isSingleChoice() || isMultiChoice()) {
                scriptObj = new JSONObject();
                JSONObject optionObj = new JSONObject();
                JSONObject inputObj = new JSONObject();
                SheetOptionController.putJson(optionObj, "ItemRule", codeRule);

                if (!StringUtils.isNullOrEmpty(answerType) && answerType.endsWith("_N")) {
                    // 单选多选弹窗需知道所属的选项类型
                    SheetOptionController.putJson(inputObj, "InputType", "NumBtn");
                } else {
                    SheetOptionController.putJson(inputObj, "InputType", "Text");
                }
                SheetOptionController.putJson(scriptObj, "OptionInfo", optionObj);
                SheetOptionController.putJson(scriptObj, "InputInfo", inputObj);
            } else {
                // Other types use the item's own LoadScript, only when LoadType is the event type
                // and the parsed JSON names the sheet-option Event; otherwise scriptObj stays
                // null. A parse failure is printed and also leaves it null.
                if (itemInfo != null) {
                    String loadScript = itemInfo.optString("LoadScript");
                    String loadType = itemInfo.optString("LoadType");

                    if (SheetDetailBase.eventLoadType.equals(loadType)) {
                        // Event类型LoadScript才是有效的JSON类型
                        try {
                            scriptObj = new JSONObject(loadScript);
                            // 没有事件类型的LoadScript，不认为是有效的脚本
                            if (scriptObj != null && !SheetDetailBase.TypeSheetOption.equals(scriptObj.optString("Event"))) {
                                scriptObj = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if ("SingleSel".equals(answerType) || "TextSel".equals(answerType) || isSingleChoice()) {
                final String[] extraValue = new String[2];

                // 找到对应的索引
                int idx = -1;
                // Win_S_* keeps "Name（input）" in the addition field, so it is split to find the
                // option by name and to keep the typed input for re-filling.
                if (isSingleChoice()) {
                    String[] vals = splitValueAndInput(additionText.getText().toString());
                    extraValue[0] = vals[0];
                    extraValue[1] = vals[1];
                    idx = indexOfName(extraValue[0]);
                } else {
                    // TextSel matches the addition text against Names; SingleSel matches the
                    // option field's text.
                    boolean bIsName = "TextSel".equals(this.answerType);
                    idx = indexOfName(bIsName ? additionText.getText().toString() : optionText.getText().toString());
                }

                // The cast needs the view's context to be an Activity.
                SheetOptionController controller = new SheetOptionController((Activity) getContext());
                // The preselection is fixed here; because the dialog is cached, later reopenings
                // do not recompute it from the fields.
                final int selected = idx;
                controller.setMessageListener(optionNoticeListener).setDataLoader(optionParseListener).setInputListener(new OptionCallbacks.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(SheetOption option) {
                        if (option != null) {
                            SheetOption.SingleChoiceOption ops = (SheetOption.SingleChoiceOption) option;
                            ops.checkedIndex = selected;

                            // For the sheet-option summary the input comes from the listener's
                            // AdditionalText record for the item code; for Win_S_* it is the input
                            // parsed from the addition field.
                            if (selected != -1) {
                                JSONObject optionItem = ops.items.optJSONObject(selected);
                                SheetOptionController.putJson(optionItem, "Choice", "1");

                                if (SheetDetailBase.TypeSheetOption.equals(option.summary)) {
                                    JSONObject itemMaster = sheetItemListener.getOptionByCode(optionItem.optString("ItemCode"));
                                    if (itemMaster != null) {
                                        SheetOptionController.putJson(optionItem, "InputVal", itemMaster.optString("AdditionalText", ""));
                                    }
                                } else if (isSingleChoice()) {
                                    SheetOptionController.putJson(optionItem, "InputVal", extraValue[1]);
                                }
                            }
                        }
                    }
                }).setDialogCallback(new OptionCallbacks.DialogCallback() {
                    @Override
                    public void onDialogCreated(Dialog dialog) {
                        // Stored even when null, but optionsLoaded becomes true only for a real
                        // dialog.
                        optionDialog = dialog;
                        if (dialog != null) {
                            optionsLoaded = true;
                            dialog.show();
                        }
                    }
                }).setOptionListener(new OptionCallbacks.OnOptionChangeListener() {
                    @Override
                    public void onOptionChange(SheetOption option) {
                        SheetOption.SingleChoiceOption ops = (SheetOption.SingleChoiceOption) option;
                        // Applies the index the dialog reports as checked.
                        applySingleChoice(ops.checkedIndex, option);
                    }
                });
                controller.setupOptions(itemIndex, abbreviate(itemName), strItems, answerType, scriptObj);
            } else {
                boolean bNeedInput = isMultiChoice();

                // Fresh arrays sized to the option list, so their indexes match optionList.
                selectedFlags = new boolean[optionList.size()];
                String[] strAdds = new String[optionList.size()];

                // 找到对应的索引
                // 这四种情况，需要取Name来做匹配
                boolean bIsName = "MultiSel_T".equals(this.answerType) || "Win_M_N".equals(this.answerType) || "Win_M_T".equals(this.answerType) || "TextMulSel".equals(this.answerType);
                String txtValue = additionText.getText().toString();

                // Raw comma pieces keep their bracketed inputs, used below to recover each
                // option's input.
                String[] subStrings = txtValue.split(",");

                // Wrapping in commas lets a contains check match whole entries. Example: "A（x）,B"
                // becomes ",A（x）,B,", and with inputs replaced by commas ",A,,B,", so ",A," and
                // ",B," both match while ",AB," would not.
                txtValue = "," + additionText.getText().toString() + ",";
                if (bNeedInput) {
                    txtValue = txtValue.replaceAll("（[^）]*）", ",");
                }
                for (int i = 0; i < optionList.size(); i++) {
                    String optText = optionList.get(i).get("Code");
                    if (bIsName) {
                        optText = optionList.get(i).get("Name");
                    }

                    String aimVal = "," + optText +",";
                    selectedFlags[i] = txtValue.contains(aimVal);

                    if (bNeedInput) {
                        // 选中的时候备注气泡才可输入
                        strAdds[i] = "";
                        if (selectedFlags[i]) {
                            // 查找输入内容的切割索引
                            for (int t = 0; t < subStrings.length; t++) {
                                String val = subStrings[t];
                                // The first piece containing the option text followed by an
                                // opening bracket supplies its input, e.g. "A（x）" gives x.
                                if (val.indexOf(optText + "（") != -1) {
                                    String[] vals = splitValueAndInput(val);
                                    strAdds[i] = vals[1];
                                    break;
                                }
                            }
                        }
                    }
                }

                SheetOptionController controller = new SheetOptionController((Activity) getContext());
                controller.setMessageListener(optionNoticeListener).setDataLoader(optionParseListener).setInputListener(new OptionCallbacks.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(SheetOption option) {
                        if (option != null) {
                            SheetOption.MultiChoiceOption ops = (SheetOption.MultiChoiceOption) option;
                            // Assigns the selectedFlags array itself rather than a copy.
                            ops.checked = selectedFlags;

                            JSONArray array = ops.items;
                            int count = array.length();

                            // Sheet-option dialogs fill each selected option's input from the
                            // listener's record; Win_M_* dialogs re-fill the inputs parsed from
                            // the addition text; other types set nothing.
                            if (SheetDetailBase.TypeSheetOption.equals(option.summary)) {
                                for (int i = 0; i < count; i++) {
                                    if (selectedFlags[i]) {
                                        JSONObject optionItem = array.optJSONObject(i);
                                        SheetOptionController.putJson(optionItem, "Choice", "1");

                                        JSONObject itemMaster = sheetItemListener.getOptionByCode(optionItem.optString("ItemCode"));
                                        if (itemMaster != null) {
                                            SheetOptionController.putJson(optionItem, "InputVal", itemMaster.optString("AdditionalText", ""));
                                        }
                                    }
                                }
                            } else {
                                // 只有多选按钮模式也需处理输入项
                                if (bNeedInput) {
                                    for (int i = 0; i < count; i++) {
                                        if (selectedFlags[i]) {
                                            JSONObject optionItem = array.optJSONObject(i);
                                            SheetOptionController.putJson(optionItem, "Choice", "1");
                                            SheetOptionController.putJson(optionItem, "InputVal", strAdds[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).setDialogCallback(new OptionCallbacks.DialogCallback() {
                    @Override
                    public void onDialogCreated(Dialog dialog) {
                        optionDialog = dialog;
                        if (dialog != null) {
                            optionsLoaded = true;
                            dialog.show();
                        }
                    }
                }).setOptionListener(new OptionCallbacks.OnOptionChangeListener() {
                    @Override
                    public void onOptionChange(SheetOption option) {
                        SheetOption.MultiChoiceOption ops = (SheetOption.MultiChoiceOption) option;
                        // Rebuilds the answer from the shared selection array.
                        applyMultiChoice(ops.checked, option);
                    }
                });
                controller.setupOptions(itemIndex, abbreviate(itemName), strItems, answerType, scriptObj);
            }
        } else {
            if (optionsLoaded && optionDialog == null) {
                return;
            }
        }

        // Re-shows the cached dialog on later taps; when no dialog was created nothing opens.
        if (optionDialog != null) {
            optionDialog.show();
        }
    }

	// 设置文本时暂停TextChanged的回调
	private void setAdditionText(String text) {
	    // Restores the previous flag rather than setting true, so calls made during bind stay
	    // silent.
	    boolean bNotify = notifyEnabled;
	    notifyEnabled = false;
        additionText.setText( text);
        notifyEnabled = bNotify;
    }

	/**
	 * A name longer than 14 characters becomes its first 12 plus "...", so 20 characters become
	 * 15; 14 or fewer pass through unchanged.
	 */
	protected String abbreviate(String input) {
		if (input.length() > 14) {
			return input.substring(0, 12) + "...";
		} else {
			return input;
		}
	}

	/**
	 * optString yields empty strings for missing keys. readOnly is stored before resetViews so
	 * clickability matches it. Text is set directly because notifyEnabled stays off until the last
	 * line. Show and unrecognised types leave every widget hidden.
	 */
	public void bind(int position, JSONObject itemData, boolean readOnly) {
		itemCode = itemData.optString("Item");
		itemName = itemData.optString("Name");
		answerType = itemData.optString("AnswerType");
        String valueTpl = itemData.optString("Value");
		// These locals shadow the widget fields, so the widgets are reached through this. below.
		String optionText = itemData.optString("ValueText");
        String additionText = itemData.optString("AdditionalText");
        String needAddition = itemData.optString("NeedAdditional");

        this.readOnly = readOnly;

        resetViews();
        itemIndex = position;

        // 绑定数据
        if ("Bool".equals(answerType)) {
            selectCheck.setVisibility(VISIBLE);
            // Only the value "1" counts as checked.
            selectCheck.setChecked("1".equals(valueTpl));
        } else if ("Show".equals(answerType)) {
        } else if ("SingleSel".equals(answerType)) {
            this.optionText.setVisibility(VISIBLE);
            this.optionText.setText(optionText);

            // The item-level NeedAdditional flag "1" shows the addition field for SingleSel.
            if ("1".equals(needAddition)) {
                this.additionText.setVisibility(VISIBLE);
            } else {
                this.additionText.setVisibility(GONE);
            }

            this.additionText.setText(additionText);
        } else if ("MultiSel".equals(answerType) || "TextSel".equals(answerType) || isMultiChoice() || isSingleChoice()) {
            this.additionText.setVisibility(VISIBLE);
            this.additionText.setText(additionText);
        } else if ("Text".equals(answerType) || "Number".equals(answerType) || "NumNeg".equals(answerType) || "NumInt".equals(answerType)
                || "NumNegInt".equals(answerType) || "Date".equals(answerType) || "Time".equals(answerType) || "DateTime".equals(answerType)
                || "NumText".equals(answerType) || "UserText".equals(answerType)) {

            this.additionText.setVisibility(VISIBLE);
            this.additionText.setText(additionText);
        } else if ("BarText".equals(answerType)) {
            // Set after resetViews, so widget clickability still follows the passed flag; the
            // addition field's touch handler lets BarText taps through to onEditTapped.
            this.readOnly = true;
            this.additionText.setVisibility(VISIBLE);
            this.additionText.setText(additionText);
        } else if ("MultiSel_T".equals(answerType) || "TextMulSel".equals(answerType)) {
            this.additionText.setVisibility(VISIBLE);
            this.additionText.setText(additionText);

            itemButton.setVisibility(VISIBLE);
        } else if ("Signature".equals(answerType)) {
            itemImage.setVisibility(VISIBLE);

            // Only a byte array under Image is decoded into a bitmap; any other value falls back
            // to the placeholder.
            Object imageData = itemData.opt("Image");
            if (imageData != null && imageData instanceof byte[]) {
                byte[] imgBytes = (byte[]) imageData;

                Bitmap bitmap = ConvertUtils.Byte2Bitmap(imgBytes);

                itemImage.setImageBitmap(bitmap);
            } else {
                itemImage.setImageResource(R.drawable.pub_pic_newpaper);
            }
        } else if ("ImageShow".equals(answerType)) {
            // Made clickable regardless of readOnly, though the click handler still checks it; the
            // listener's onImageLongPress is called here during bind, so it must be set first.
            itemImage.setClickable(true);
            itemImage.setVisibility(VISIBLE);

            sheetItemListener.onImageLongPress(itemImage, itemIndex, answerType, additionText);
        } else if ("Image".equals(answerType) || "ImageEdit".equals(answerType)) {
            itemImage.setVisibility(VISIBLE);

            Object imageData = itemData.opt("Image");
            // Any non-null Image value shows the generic picture icon; the data itself is not
            // decoded.
            if (imageData != null) {
                itemImage.setImageResource(R.drawable.pub_pic_picture);
            } else {
                itemImage.setImageResource(R.drawable.pub_pic_newpaper);
            }
        } else if ("Audio".equals(answerType) || "Video".equals(answerType)) {
            itemImage.setVisibility(VISIBLE);
            // A non-empty addition text counts as a recording and shows the play icon.
            if (!StringUtils.isNullOrEmpty(additionText)) {
                itemImage.setImageResource(R.drawable.pub_pic_audio_play_s);
            } else {
                itemImage.setImageResource(R.drawable.pub_pic_newpaper);
            }
        }

        // Notifications resume only now, after all text is in place.
        notifyEnabled = true;
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Callbacks
	// //////////////////////////////////////////////////////////////////////////////////////
	public interface SheetItemListener {
		/**
		 * For SingleSel the fourth argument carries the option Name and the fifth its
		 * AdditionalTpl; text-style choices pass an empty fourth and their answer text in the
		 * fifth, with code "0".
		 */
		void onValueChanged(int position, String value, double number, String additionText, String additionTpl, String needAdditon);

        /**
         * Used for non-choice types; text the handler sets in the field while notifyEnabled is
         * true comes back through onAdditionChanged.
         */
        void onEditTapped(int itemIndex, String answerType, EditText editText);

        /**
         * Called after the user confirms deleting an Image or ImageEdit picture.
         */
        void onImageTapped(View image, int position, String answerType);

        void onMediaAction(View v, int position, String option, String addition);

        void onAdditionChanged(int itemIndex, String addition);

        /**
         * May return null or an empty list, in which case showOptions opens nothing and retries on
         * the next tap.
         */
        ArrayList<HashMap<String, String>> loadOptions(String itemCode);

        /**
         * Supplies LoadScript and LoadType for types that are not Win_*.
         */
        JSONObject getItemInfo(int itemIndex);

        void onOptionsConfirmed(SheetOption option);

        /**
         * Looked up by an option's ItemCode; its AdditionalText becomes that option's InputVal.
         */
        JSONObject getOptionByCode(String code);

        /**
         * Called from bind for ImageShow items, not from a long press in this class.
         */
        void onImageLongPress(View v, int position, String option, String addition);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Public settings
    // //////////////////////////////////////////////////////////////////////////////////////
    public void setOnSheetItemListener(SheetItemListener listener) {
        // Must be called before bind or any tap, since both call the listener without a null
        // check.
        sheetItemListener = listener;
    }

    public void setOptionNoticeListener(OptionCallbacks.ValueCallback listener) {
        // Read when a dialog is built, so a change after that does not reach the cached dialog.
        this.optionNoticeListener = listener;
    }

    public void setOptionParseListener(OptionCallbacks.ItemCodeFormatter listener) {
        // Read when a dialog is built, so a change after that does not reach the cached dialog.
        this.optionParseListener = listener;
    }
}
