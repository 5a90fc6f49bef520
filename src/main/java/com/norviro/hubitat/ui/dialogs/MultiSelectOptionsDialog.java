/*
 * Shows a list of checkbox rows for the choices and reports which ones were ticked. It reuses
 * OptionsDialog's choice, value, help and icon data and its header and icon helpers. On top of
 * these it adds pre-selection by index, an optional select-all row and a listener that takes a
 * list of indexes. show() first runs init, which turns selectedList into selectedArr, then builds
 * a header or checkbox row per choice and keeps each checkbox in an array indexed like choiceArr.
 * On OK that array is scanned to collect the ticked indexes; on Cancel the listener gets null.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogPromptBinding;
import com.norviro.hubitat.databinding.LayoutItemCheckboxBinding;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiSelectOptionsDialog extends OptionsDialog {
    private static final Logger log = LoggerFactory.getLogger(MultiSelectOptionsDialog.class);
    /**
     * Receives the result: null means cancelled, an empty list means OK with nothing ticked.
     */
    private MultipleOptionDialogListener multiOptionListener;

    // each item in list is the index of the pre-selected option
    protected List<Integer> selectedList;
    // array of pre-selected indexes
    protected int[] selectedArr;
    /**
     * Adds a row above the choices that ticks or unticks every checkbox at once.
     */
    protected boolean showSelectAllOption;

    public MultiSelectOptionsDialog(Context context) {
        super(context);

    }

    @Override
    protected void init() {
        super.init();
        // When a list is given it wins: the array built here replaces anything passed to
        // selectedArr, because init runs inside show() after all setters.
        if (selectedList != null) {
            // copy selected indexes into array
            selectedArr = new int[selectedList.size()];
            for (int i = 0; i < selectedList.size(); i++) {
                int selectedIdx = selectedList.get(i);
                selectedArr[i] = selectedIdx;
            }
        }
    }

    @Override
    public AppDialog show() {
        init();
        dialog = createDialog(context, aBoolean -> multiOptionListener.onOptionSelected(null));
        LayoutInflater inflater = LayoutInflater.from(context);
        final DialogPromptBinding dialogLayout = DialogPromptBinding.inflate(inflater);

        dialog.setView(dialogLayout.getRoot());
        setupTitle(dialog, dialogLayout.titleLayout, title, iconId, aBoolean -> multiOptionListener.onOptionSelected(null));

        // show/hide details
        dialogLayout.detailText.setVisibility(TextUtils.notEmpty(message) ? View.VISIBLE : View.GONE);
        // The text is set even when hidden; TextUtils.notEmpty decides only visibility.
        dialogLayout.detailText.setText(message);

        // Sized to choiceArr so slot i holds choice i's checkbox; header rows leave their slot
        // null, which the select-all and OK code skip.
        final CompoundButton[] checkboxArr = new CompoundButton[choiceArr.length];
        // add 'select all' option if requested
        if (showSelectAllOption) {
            // The select-all row is not stored in checkboxArr, so it never appears in the result.
            LayoutItemCheckboxBinding selectView = LayoutItemCheckboxBinding.inflate(inflater);
            selectView.itemNameText.setText(R.string.select_all);
            selectView.itemNameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            selectView.iconImage.setImageResource(R.drawable.icon_new);
            selectView.iconImage.setVisibility(View.VISIBLE);
            selectView.itemLayout.setOnClickListener(v -> {
                // The row, not the checkbox, gets the click, so the new state is the inverse of
                // the current one and is then copied to every item. Clicking an unticked
                // select-all ticks all items, whatever their own state.
                boolean isChecked = !selectView.checkbox.isChecked();
                selectView.checkbox.setChecked(isChecked);
                for (CompoundButton checkBox : checkboxArr) {
                    if (checkBox != null) {
                        checkBox.setChecked(isChecked);
                    }
                }
            });
            dialogLayout.mainLayout.addView(selectView.getRoot());
        }

        for (int i = 0; i < choiceArr.length; i++) {
            String item = choiceArr[i];
            // Rows for which addHeader returns true get no checkbox but still use up index i, so
            // later choices keep their position in choiceArr.
            if (addHeader(dialogLayout.mainLayout, item)) {
                // header item - skip rest of logic
                continue;
            }

            LayoutItemCheckboxBinding itemView = LayoutItemCheckboxBinding.inflate(inflater);
            // Pre-selection matches on choice index, so an index that falls on a header never
            // ticks anything.
            setChecked(itemView.checkbox, i);
            setIcon(itemView.iconImage, i);

            itemView.itemNameText.setText(item);
            String value = null;
            // A missing or shorter valueArr just hides the value text on the rows it does not
            // cover; three choices with two values leave the third row without one.
            if (valueArr != null && valueArr.length > i) {
                value = valueArr[i];
            }
            itemView.itemValueText.setVisibility(value != null ? View.VISIBLE : View.GONE);
            if (value != null) {
                itemView.itemValueText.setText(value);
            }
            checkboxArr[i] = itemView.checkbox;

            final String valueText = value;
            final int choiceIndex = i;
            itemView.itemLayout.setOnClickListener(v -> {
                // Tapping anywhere on the row toggles its checkbox.
                itemView.checkbox.setChecked(!itemView.checkbox.isChecked());
            });
            itemView.itemLayout.setOnLongClickListener(v -> {
                // Long press shows the help text if helpArr exists, otherwise the name and value
                // on two lines, otherwise the name alone.
                String toastText = item;
                if (helpArr != null) {
                    toastText = helpArr[choiceIndex];
                } else if (TextUtils.notEmpty(valueText)) {
                    toastText = item + "\n" + valueText;
                }
                showToast(toastText);
                return true;
            });

            // if this is the last item, add listener to go to cancel button
            boolean lastItem = (i == choiceArr.length - 1);

            // right key moves focus to the ok button
            itemView.itemLayout.setOnKeyListener((view, keyCode, event) -> {
                // Returning true consumes the key so default focus movement does not also run.
                // lastItem comes from the last choice index, so if that choice is a header no row
                // gets the down-to-Cancel move.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // go to ok button
                    dialogLayout.buttonsLayout.okButton.buttonLayout.requestFocus();
                    return true;

                } else if (lastItem && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // last item - go to cancel button
                    dialogLayout.buttonsLayout.cancelButton.buttonLayout.requestFocus();
                    return true;
                }
                return false;
            });

            dialogLayout.mainLayout.addView(itemView.getRoot());
        }

        if (okButtonId == 0) okButtonId = R.string.ok;
        if (cancelButtonId == 0) cancelButtonId = R.string.cancel;
        setupButtons(dialog, dialogLayout.buttonsLayout, okButtonId, cancelButtonId, isOk -> {
            // retrieve all 'checked' items
            List<Integer> selectedItems = null;
            // Indexes are collected in ascending order from the checkbox slots. With index 0 taken
            // by a header, and choices 1 and 2 ticked, the result is [1, 2].
            if (isOk) {
                selectedItems = new ArrayList<>();
                for (int i = 0; i < checkboxArr.length; i++) {
                    CompoundButton checkBox = checkboxArr[i];
                    if (checkBox != null && checkBox.isChecked()) {
                        selectedItems.add(i);
                    }
                }
            }
            // Called for both buttons: a list on OK, possibly empty, and null on Cancel.
            multiOptionListener.onOptionSelected(selectedItems);
        });

        showDialog(dialog);

        // force re-layout of scrollView once measured
        UiUtils.runOnceAfterMeasured(dialogLayout.scrollView, () -> dialogLayout.scrollView.requestLayout());
        return this;
    }

    /**
     * Ticks the box if i appears anywhere in selectedArr. Duplicates and indexes with no matching
     * choice have no effect, and a box is never unticked here.
     */
    protected void setChecked(CompoundButton button, int i) {
        // check list of selected indexes
        if (selectedArr != null) {
            for (int selectedIndex : selectedArr) {
                if (selectedIndex == i) {
                    button.setChecked(true);
                }
            }
        }
    }

    @Override
    public MultiSelectOptionsDialog titleId(int titleId) {
        return (MultiSelectOptionsDialog) super.titleId(titleId);
    }

    @Override
    public MultiSelectOptionsDialog title(String nameStr) {
        return (MultiSelectOptionsDialog) super.title(nameStr);
    }

    @Override
    public MultiSelectOptionsDialog messageId(int detailsId) {
        return (MultiSelectOptionsDialog) super.messageId(detailsId);
    }

    @Override
    public MultiSelectOptionsDialog message(String detailsStr) {
        return (MultiSelectOptionsDialog) super.message(detailsStr);
    }

    @Override
    public MultiSelectOptionsDialog fontSize(int fontSize) {
        return (MultiSelectOptionsDialog) super.fontSize(fontSize);
    }

    @Override
    public MultiSelectOptionsDialog okButtonId(int okButtonId) {
        return (MultiSelectOptionsDialog) super.okButtonId(okButtonId);
    }

    @Override
    public MultiSelectOptionsDialog cancelButtonId(int cancelButtonId) {
        return (MultiSelectOptionsDialog) super.cancelButtonId(cancelButtonId);
    }

    @Override
    public MultiSelectOptionsDialog hideButtons(boolean hideButtons) {
        return (MultiSelectOptionsDialog) super.hideButtons(hideButtons);
    }

    @Override
    public MultiSelectOptionsDialog iconId(int iconId) {
        return (MultiSelectOptionsDialog) super.iconId(iconId);
    }

    @Override
    public MultiSelectOptionsDialog useOriginalIconColors(boolean useOriginalIconColors) {
        return (MultiSelectOptionsDialog) super.useOriginalIconColors(useOriginalIconColors);
    }

    /**
     * These OptionsDialog setters assign the field directly and return this, so chaining stays
     * typed to MultiSelectOptionsDialog.
     */
    @Override
    public MultiSelectOptionsDialog optionListener(OptionDialogListener optionListener) {
        this.optionListener = optionListener;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog previewListener(OptionDialogListener previewListener) {
        this.previewListener = previewListener;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceArr(String[] choiceArr) {
        this.choiceArr = choiceArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceIdArr(int[] choiceIdArr) {
        this.choiceIdArr = choiceIdArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceIdList(List<Integer> choiceIdList) {
        this.choiceIdList = choiceIdList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceList(List<String> choiceList) {
        this.choiceList = choiceList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog valueArr(String[] valueArr) {
        this.valueArr = valueArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog valueIdArr(int[] valueIdArr) {
        this.valueIdArr = valueIdArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog valueIdList(List<Integer> valueIdList) {
        this.valueIdList = valueIdList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog valueList(List<String> valueList) {
        this.valueList = valueList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog helpArr(String[] helpArr) {
        this.helpArr = helpArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog helpIdArr(int[] helpIdArr) {
        this.helpIdArr = helpIdArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog helpIdList(List<Integer> helpIdList) {
        this.helpIdList = helpIdList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog helpList(List<String> helpList) {
        this.helpList = helpList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog selectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceIconIdArr(int[] choiceIconIdArr) {
        this.choiceIconIdArr = choiceIconIdArr;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog choiceIconList(List<Integer> choiceIconList) {
        this.choiceIconList = choiceIconList;
        return this;
    }

    @Override
    public MultiSelectOptionsDialog showSearch(boolean showSearch) {
        this.showSearch = showSearch;
        return this;
    }

    public MultiSelectOptionsDialog multiOptionListener(MultipleOptionDialogListener multiOptionListener) {
        this.multiOptionListener = multiOptionListener;
        return this;
    }

    // array of pre-selected indexes
    public MultiSelectOptionsDialog selectedArr(int[] selectedArr) {
        // Has no effect when selectedList is also set, since init rebuilds this array from the
        // list.
        this.selectedArr = selectedArr;
        return this;
    }

    // list of pre-selected indexes
    public MultiSelectOptionsDialog selectedList(List<Integer> selectedList) {
        this.selectedList = selectedList;
        return this;
    }

    public MultiSelectOptionsDialog showSelectAllOption(boolean showSelectAllOption) {
        this.showSelectAllOption = showSelectAllOption;
        return this;
    }

    /**
     * Indexes are positions in the choice array, with header positions included in the count.
     */
    public interface MultipleOptionDialogListener {
        void onOptionSelected(List<Integer> selectedOptions);
    }
}
