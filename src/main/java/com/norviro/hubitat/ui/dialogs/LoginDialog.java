/*
 * Shows a dialog with username and password fields, wired through AppDialog's title and button
 * setup. Chained setters store the listener and optional preset values, and show() applies them
 * once, so they must be set first. On OK the listener gets both field texts, which may be empty.
 * Cancel and the callbacks given to createDialog and setupTitle give it two nulls. No check of the
 * entered text is made here.
 */
package com.norviro.hubitat.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogLoginBinding;

public class LoginDialog extends AppDialog {
    private LoginListener loginListener;
    private String defaultUsername;
    private String defaultPassword;

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    public AppDialog show() {
        init();
        // The callback given to createDialog reports (null, null), matching Cancel, so the
        // listener needs only one null test for no login.
        dialog = createDialog(context, aBoolean -> loginListener.onLogin(null, null));
        LayoutInflater inflater = LayoutInflater.from(context);
        final DialogLoginBinding dialogLayout = DialogLoginBinding.inflate(inflater);
        dialog.setView(dialogLayout.getRoot());

        setupTitle(dialog, dialogLayout.titleLayout, titleId, iconId, aBoolean -> loginListener.onLogin(null, null));
        if (okButtonId == 0) okButtonId = R.string.ok;
        if (cancelButtonId == 0) cancelButtonId = R.string.cancel;
        // Empty fields on OK arrive as "" and not null, so null stays reserved for the non-confirm
        // paths.
        setupButtons(dialog, dialogLayout.buttonsLayout, okButtonId, cancelButtonId, isOk -> {
            if (isOk) {
                String username = dialogLayout.loginText.getText().toString();
                String password = dialogLayout.passwordText.getText().toString();
                loginListener.onLogin(username, password);
            } else {
                loginListener.onLogin(null, null);
            }
        });

        boolean showMessage = message != null;
        dialogLayout.detailText.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        if (showMessage) {
            dialogLayout.detailText.setText(message);
        }

        // Presets are applied only when set; a null keeps the layout's own starting text.
        if (defaultUsername != null) {
            dialogLayout.loginText.setText(defaultUsername);
        }
        if (defaultPassword != null) {
            dialogLayout.passwordText.setText(defaultPassword);
        }

        showDialog(dialog);
        return this;
    }

    /**
     * Needed before any button or callback fires, since those call it without a null check.
     */
    public LoginDialog loginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public LoginDialog defaultUsername(String username) {
        this.defaultUsername = username;
        return this;
    }

    public LoginDialog defaultPassword(String password) {
        this.defaultPassword = password;
        return this;
    }

    /**
     * Casting back to LoginDialog keeps chained calls typed to this class.
     */
    @Override
    public LoginDialog titleId(int titleId) {
        return (LoginDialog) super.titleId(titleId);
    }

    @Override
    public LoginDialog title(String nameStr) {
        return (LoginDialog) super.title(nameStr);
    }

    @Override
    public LoginDialog messageId(int messageId) {
        return (LoginDialog) super.messageId(messageId);
    }

    @Override
    public LoginDialog message(String messageStr) {
        return (LoginDialog) super.message(messageStr);
    }

    @Override
    public LoginDialog fontSize(int fontSize) {
        return (LoginDialog) super.fontSize(fontSize);
    }

    @Override
    public LoginDialog okButtonId(int okButtonId) {
        return (LoginDialog) super.okButtonId(okButtonId);
    }

    @Override
    public LoginDialog cancelButtonId(int cancelButtonId) {
        return (LoginDialog) super.cancelButtonId(cancelButtonId);
    }

    @Override
    public LoginDialog hideButtons(boolean hideButtons) {
        return (LoginDialog) super.hideButtons(hideButtons);
    }

    @Override
    public LoginDialog iconId(int iconId) {
        return (LoginDialog) super.iconId(iconId);
    }

    @Override
    public LoginDialog useOriginalIconColors(boolean useOriginalIconColors) {
        return (LoginDialog) super.useOriginalIconColors(useOriginalIconColors);
    }

    /**
     * Both arguments are null when the user did not confirm with OK.
     */
    public interface LoginListener {
        void onLogin(String username, String password);
    }
}
