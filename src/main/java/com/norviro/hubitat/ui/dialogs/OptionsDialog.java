/*
 * Builds and shows a single-choice list dialog. Callers set choices, optional per-row values, help
 * texts and icons through chained setters, and each can be given as a string array, a string list,
 * or a resource-id array or list. show() first calls init() to turn whichever source was given
 * into plain arrays, then inflates one radio-button row per choice, or a small title row for
 * entries starting with HEADER. Tapping a row checks only that row and notifies the preview
 * listener. OK reports the checked row's position in the choice array to the option listener,
 * Cancel and dismissal report -1, and an optional search field hides rows whose name does not
 * contain the typed text.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.databinding.LayoutItemEditBinding;
import com.norviro.hubitat.databinding.LayoutItemRadiobuttonBinding;
import com.norviro.hubitat.databinding.LayoutSettingTitleSmallBinding;
import com.norviro.hubitat.ui.views.CustomColorImageView;
import com.norviro.hubitat.utils.EditTextWatcher;
import com.norviro.hubitat.utils.TextUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsDialog extends AppDialog {
    private static final Logger log = LoggerFactory.getLogger(OptionsDialog.class);

    // lines starting with this will be considered a "header" not a selectable option
    public static String HEADER = "HEADER: ";

    /**
     * Receives the final result: a choice index on OK, or -1 on Cancel or dismissal.
     */
    protected OptionDialogListener optionListener;
    /**
     * Called with a row's index each time that row is tapped and becomes checked, while the dialog
     * is still open.
     */
    protected OptionDialogListener previewListener;
    /**
     * Final choice labels read by show(); init() overwrites this whenever one of the other three
     * choice sources is set.
     */
    protected String[] choiceArr;
    protected int[] choiceIdArr;
    protected List<Integer> choiceIdList;
    protected List<String> choiceList;

    /**
     * Optional secondary text per choice, matched by index; choices beyond its length show no
     * value.
     */
    protected String[] valueArr;
    protected int[] valueIdArr;
    protected List<Integer> valueIdList;
    protected List<String> valueList;

    /**
     * Optional help text per choice, read at the same index as the choices and shown as a toast on
     * tap or long press.
     */
    protected String[] helpArr;
    protected int[] helpIdArr;
    protected List<Integer> helpIdList;
    protected List<String> helpList;

    /**
     * Index of the row checked when the dialog opens; -1 leaves every row unchecked.
     */
    protected int selectedIndex = -1;
    /**
     * Icon resource per choice by index; when null, every row's icon view is hidden.
     */
    protected int[] choiceIconIdArr;
    protected List<Integer> choiceIconList;
    /**
     * When true, a filter text field is added above the rows.
     */
    protected boolean showSearch;

    public OptionsDialog(Context context) {
        super(context);
    }

    /**
     * Resolves choices, values and help each to a String array with a fixed precedence:
     * resource-id array, then string list, then resource-id list, and otherwise the array given
     * directly is kept. For example, with both choiceList and choiceIdArr set, the labels come
     * from the ids. It has to run before the rows are built, because show() reads only the arrays.
     */
    @Override
    protected void init() {
        super.init();
        if (choiceIdArr != null) {
            choiceArr = idArrayToStringArray(choiceIdArr);
        } else if (choiceList != null) {
            choiceArr = stringListToStringArray(choiceList);
        } else if (choiceIdList != null) {
            choiceArr = idListToStringArray(choiceIdList);
        }

        if (valueIdArr != null) {
            valueArr = idArrayToStringArray(valueIdArr);
        } else if (valueList != null) {
            valueArr = stringListToStringArray(valueList);
        } else if (valueIdList != null) {
            valueArr = idListToStringArray(valueIdList);
        }

        // Unboxes the icon list into the int array that setIcon reads, replacing any array set
        // directly.
        if (choiceIconList != null) {
            choiceIconIdArr = new int[choiceIconList.size()];
            for (int i = 0; i < choiceIconList.size(); i++) {
                int iconId = choiceIconList.get(i);
                choiceIconIdArr[i] = iconId;
            }
        }

        if (helpIdArr != null) {
            helpArr = idArrayToStringArray(helpIdArr);
        } else if (helpList != null) {
            helpArr = stringListToStringArray(helpList);
        } else if (helpIdList != null) {
            helpArr = idListToStringArray(helpIdList);
        }

    }

    /**
     * Calls init(), then builds the body in this order: title, optional message, optional search
     * field, one row per choice, then the buttons. A choice source must be set through one of the
     * choice setters before this call.
     */
    @Override
    public AppDialog show() {
        init();

        // Dismissing without a button counts as no selection, so the listener gets -1.
        dialog = createDialog(context,
                dismissed -> {
                    if (optionListener != null) optionListener.onOptionSelected(-1);
                });

        LayoutInflater inflater = LayoutInflater.from(context);
        DialogPromptBinding binding = DialogPromptBinding.inflate(inflater);
        dialog.setView(binding.getRoot());
        // Closing from the title bar is handled like dismissal and also reports -1.
        setupTitle(dialog, binding.titleLayout, title, iconId,
                dismissed -> {
                    if (optionListener != null) optionListener.onOptionSelected(-1);
                });

        // An empty message hides the detail row so it takes no space.
        binding.detailText.setVisibility(TextUtils.notEmpty(message) ? View.VISIBLE : View.GONE);
        binding.detailText.setText(message);

        // array of radio buttons for each choice
        CompoundButton[] buttons = new CompoundButton[choiceArr.length];
        // array of options
        LayoutItemRadiobuttonBinding[] itemArr = new LayoutItemRadiobuttonBinding[choiceArr.length];

        // The filter compares each row's visible name, ignoring case, and an empty filter shows
        // every row again; typing 'lamp' keeps 'Desk Lamp' and hides 'Fan'. Header rows stay
        // visible because they have no binding in itemArr.
        if (showSearch) {
            LayoutItemEditBinding editBinding = LayoutItemEditBinding.inflate(inflater);
            editBinding.itemEditText.addTextChangedListener(new EditTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String filter = s.toString();
                    log.debug("onTextChanged: filter: {}, items:{}", filter, itemArr.length);
                    for (LayoutItemRadiobuttonBinding optBinding : itemArr) {
                        // header rows have no item binding
                        if (optBinding == null) continue;
                        String text = optBinding.itemNameText.getText().toString();
                        boolean visible = TextUtils.isEmpty(filter) || TextUtils.containsIgnoreCase(text, filter);
                        optBinding.itemLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            });
            binding.mainLayout.addView(editBinding.getRoot());
        }


        // The loop index i is the position in choiceArr, so buttons and itemArr stay aligned with
        // it and hold null at header positions. The OK handler relies on this alignment to report
        // indexes into choiceArr.
        for (int i = 0; i < choiceArr.length; i++) {
            String name = choiceArr[i];
            if (addHeader(binding.mainLayout, name)) continue;

            LayoutItemRadiobuttonBinding optBinding = LayoutItemRadiobuttonBinding.inflate(inflater);
            // Only the row at selectedIndex starts checked.
            optBinding.checkbox.setChecked(i == selectedIndex);
            setIcon(optBinding.iconImage, i);

            optBinding.itemNameText.setText(name);

            // A value is shown only when valueArr exists and has an entry at this index; otherwise
            // the value text is removed from the layout.
            String value = valueArr != null && valueArr.length > i ? valueArr[i] : null;
            optBinding.itemValueText.setVisibility(value == null ? View.GONE : View.VISIBLE);
            if (value != null) optBinding.itemValueText.setText(value);

            itemArr[i] = optBinding;
            // Copied to an effectively final local so the listeners below can capture it.
            int finalI = i;
            // Radio behaviour is done by hand: a tap unchecks every other row and checks this one,
            // then shows its help and calls the preview listener once, for the checked row.
            optBinding.itemLayout.setOnClickListener(v -> {
                for (int m = 0; m < buttons.length; m++) {
                    CompoundButton cb = buttons[m];
                    // header rows have no radio button
                    if (cb == null) continue;
                    cb.setChecked(cb == optBinding.checkbox);
                    if (cb.isChecked()) {
                        if (helpArr != null) showToast(helpArr[finalI]);
                        if (previewListener != null) previewListener.onOptionSelected(finalI);
                    }
                }
            });

            // A long press shows the help text if there is any, otherwise the name followed by its
            // value on a new line, e.g. 'Brightness' then '50%'. Returning true consumes the
            // event.
            optBinding.itemLayout.setOnLongClickListener(v -> {
                String msg = name;
                if (helpArr != null)
                    msg = helpArr[finalI];
                else if (TextUtils.notEmpty(value))
                    msg += "\n" + value;
                showToast(msg);
                return true;
            });
            // Stored at index i, which leaves the slots at header positions null.
            buttons[i] = optBinding.checkbox;

            binding.mainLayout.addView(optBinding.getRoot());

            // Marks the final entry of choiceArr so DOWN from it can jump to the Cancel button.
            boolean lastItem = (i == choiceArr.length - 1);

            optBinding.itemLayout.setOnKeyListener((v, keyCode, event) -> {
                // RIGHT key moves focus to OK button
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.buttonsLayout.okButton.buttonLayout.requestFocus();
                    return true;
                }
                // if this was the last item and user clicked DOWN, move focus to cancel button
                if (lastItem && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.buttonsLayout.cancelButton.buttonLayout.requestFocus();
                    return true;
                }
                return false;
            });
        }

        // With the buttons hidden, the dialog closes only through dismissal, which reports -1.
        if (hideButtons) {
            binding.buttonsLayout.getRoot().setVisibility(View.GONE);
        } else {
            // 0 means no label was set, so the default OK and Cancel texts are used.
            if (okButtonId == 0) okButtonId = R.string.ok;
            if (cancelButtonId == 0) cancelButtonId = R.string.cancel;
            setupButtons(dialog, binding.buttonsLayout, okButtonId, cancelButtonId,
                    okPressed -> {
                        // The result starts at -1, which Cancel keeps. On OK the first checked
                        // button gives the index, with headers counted: for choices 'HEADER:
                        // Mode', 'Auto', 'Manual' with 'Manual' checked, it reports 2. If nothing
                        // is checked, OK also reports -1.
                        int i = -1;
                        if (okPressed) {
                            for (int m = 0; m < buttons.length; m++) {
                                CompoundButton cb = buttons[m];
                                if (cb != null && cb.isChecked()) {
                                    i = m;
                                    break;
                                }
                            }
                        }
                        if (optionListener != null) optionListener.onOptionSelected(i);
                    });
        }

        showDialog(dialog);
        return this;
    }

    /**
     * Shows the icon for the choice at position when an icon array exists and hides the view
     * otherwise; the array is read at the same index as choiceArr. With useOriginalIconColors set,
     * setColor(0) is called before the image is set.
     */
    protected void setIcon(CustomColorImageView iconView, int position) {
        iconView.setVisibility(choiceIconIdArr != null ? View.VISIBLE : View.GONE);
        if (choiceIconIdArr != null) {
            int iconId = choiceIconIdArr[position];
            if (useOriginalIconColors) {
                iconView.setColor(0);
            }
            iconView.setImageResource(iconId);
        }
    }

    /**
     * Looks up each string resource id through the context, keeping the list order.
     */
    private String[] idListToStringArray(List<Integer> stringIdList) {
        String[] arr = new String[stringIdList.size()];
        for (int i = 0; i < stringIdList.size(); i++) {
            int resId = stringIdList.get(i);
            arr[i] = context.getString(resId);
        }
        return arr;
    }

    /**
     * Copies the list into a new array in the same order.
     */
    private String[] stringListToStringArray(List<String> stringList) {
        String[] arr = new String[stringList.size()];
        for (int i = 0; i < stringList.size(); i++) {
            arr[i] = stringList.get(i);
        }
        return arr;
    }

    /**
     * Same lookup as idListToStringArray, but over an int array.
     */
    private String[] idArrayToStringArray(int[] stringIdArr) {
        String[] arr = new String[stringIdArr.length];
        for (int i = 0; i < stringIdArr.length; i++) {
            int resId = stringIdArr[i];
            arr[i] = context.getString(resId);
        }
        return arr;
    }

    /**
     * Adds a small title row showing the text after the prefix and returns true when item starts
     * with HEADER, so 'HEADER: Lights' shows 'Lights'. Otherwise it adds nothing and returns
     * false, and the caller builds a normal row.
     */
    protected boolean addHeader(ViewGroup parent, String item) {
        if (!TextUtils.startsWith(item, HEADER)) return false;

        LayoutSettingTitleSmallBinding binding = LayoutSettingTitleSmallBinding.inflate(LayoutInflater.from(parent.getContext()));
        String header = item.substring(HEADER.length());
        // remove "header" from string
        binding.itemText.setText(header);

        parent.addView(binding.getRoot());

        return true;
    }

    /**
     * Receives a position in the choice array, or -1 when nothing was chosen.
     */
    public interface OptionDialogListener {
        void onOptionSelected(int index);
    }

    /****************************************************************************
     * extend base dialog class
     ***************************************************************************/

    @Override
    public OptionsDialog titleId(int titleId) {
        // Each override calls the base setter and narrows the returned type, so chained calls keep
        // access to the OptionsDialog setters.
        return (OptionsDialog) super.titleId(titleId);
    }

    @Override
    public OptionsDialog title(String title) {
        return (OptionsDialog) super.title(title);
    }

    @Override
    public OptionsDialog messageId(int messageId) {
        return (OptionsDialog) super.messageId(messageId);
    }

    @Override
    public OptionsDialog message(String message) {
        return (OptionsDialog) super.message(message);
    }

    @Override
    public OptionsDialog fontSize(int fontSize) {
        return (OptionsDialog) super.fontSize(fontSize);
    }

    @Override
    public OptionsDialog okButtonId(int okButtonId) {
        return (OptionsDialog) super.okButtonId(okButtonId);
    }

    @Override
    public OptionsDialog cancelButtonId(int cancelButtonId) {
        return (OptionsDialog) super.cancelButtonId(cancelButtonId);
    }

    @Override
    public OptionsDialog hideButtons(boolean hideButtons) {
        return (OptionsDialog) super.hideButtons(hideButtons);
    }

    @Override
    public OptionsDialog iconId(int iconId) {
        return (OptionsDialog) super.iconId(iconId);
    }

    @Override
    public OptionsDialog useOriginalIconColors(boolean useOriginalIconColors) {
        return (OptionsDialog) super.useOriginalIconColors(useOriginalIconColors);
    }

    /****************************************************************************
     * custom methods
     ***************************************************************************/

    public OptionsDialog optionListener(OptionDialogListener optionListener) {
        this.optionListener = optionListener;
        return this;
    }

    public OptionsDialog previewListener(OptionDialogListener previewListener) {
        this.previewListener = previewListener;
        return this;
    }

    /**
     * A directly set choiceArr is used only when no id array, string list or id list is also set,
     * because init() overwrites it.
     */
    public OptionsDialog choiceArr(String[] choiceArr) {
        this.choiceArr = choiceArr;
        return this;
    }

    public OptionsDialog choiceIdArr(int[] choiceIdArr) {
        this.choiceIdArr = choiceIdArr;
        return this;
    }

    public OptionsDialog choiceIdList(List<Integer> choiceIdList) {
        this.choiceIdList = choiceIdList;
        return this;
    }

    public OptionsDialog choiceList(List<String> choicesList) {
        this.choiceList = choicesList;
        return this;
    }

    public OptionsDialog valueArr(String[] valueArr) {
        this.valueArr = valueArr;
        return this;
    }

    public OptionsDialog valueIdArr(int[] valueIdArr) {
        this.valueIdArr = valueIdArr;
        return this;
    }

    public OptionsDialog valueIdList(List<Integer> valueIdList) {
        this.valueIdList = valueIdList;
        return this;
    }

    public OptionsDialog valueList(List<String> valueList) {
        this.valueList = valueList;
        return this;
    }

    public OptionsDialog helpArr(String[] helpArr) {
        this.helpArr = helpArr;
        return this;
    }

    public OptionsDialog helpIdArr(int[] helpIdArr) {
        this.helpIdArr = helpIdArr;
        return this;
    }

    public OptionsDialog helpIdList(List<Integer> helpIdList) {
        this.helpIdList = helpIdList;
        return this;
    }

    public OptionsDialog helpList(List<String> helpList) {
        this.helpList = helpList;
        return this;
    }

    /**
     * An index into choiceArr that counts header entries.
     */
    public OptionsDialog selectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public OptionsDialog choiceIconIdArr(int[] choiceIconIdArr) {
        this.choiceIconIdArr = choiceIconIdArr;
        return this;
    }
    /**
     * Takes priority over choiceIconIdArr, because init() copies this list into that array.
     */
    public OptionsDialog choiceIconList(List<Integer> choiceIconList) {
        this.choiceIconList = choiceIconList;
        return this;
    }

    public OptionsDialog showSearch(boolean showSearch) {
        this.showSearch = showSearch;
        return this;
    }
}
