package app.common;

import app.dialog.AlertDialog2;
import app.holder.HttpClient;
import app.textfield.ClearTextHandler;
import app.textfield.EndIconClickHandler;
import app.textfield.PasswordToggleHandler;
import app.widget.PopupDialog;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsafen.app.ui.common.AddToCartButton;
import com.calsafen.app.ui.common.ImagePreviewActivity;
import com.calsafen.app.ui.common.PosterDialogFragment;
import com.calsafen.app.ui.membercard.MemberCardPurchaseRecordActivity;
import com.calsafen.app.ui.payment.PaymentWebViewActivity;
import com.calsafen.app.ui.subject.SubjectActivity;

/**
 * Routes clicks by type; the target's class must match the case for its type or the cast throws
 * ClassCastException.
 */
public final class DispatchClickListener implements View.OnClickListener {

  public final int type;
  public final Object target;

  public DispatchClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
        Object target = this.target;
        switch (this.type) {
            // Type 0: dismisses an AlertDialog2; the httpClient read only loads
            // CartUtils.httpClient.
            case 0:
                HttpClient httpClient = CartUtils.httpClient;
                ((AlertDialog2) target).dismiss();
                return;
            case 1:
                ((PopupDialog) target).dismiss();
                return;
            case 2:
                ((com.google.android.material.datepicker.o_2) target).g();
                throw null;
            case 3:
                AddToCartButton.onAddToCartClick((AddToCartButton) target, view);
                return;
            case 4:
                ImagePreviewActivity.onCloseClick((ImagePreviewActivity) target, view);
                return;
            case 5:
                PosterDialogFragment.onDismissClick((PosterDialogFragment) target, view);
                return;
            case 6:
                MemberCardPurchaseRecordActivity.onBackClick((MemberCardPurchaseRecordActivity) target, view);
                return;
            case 7:
                PaymentWebViewActivity.forwardBackClick((PaymentWebViewActivity) target, view);
                return;
            case 8:
                SubjectActivity.onBackButtonClick((SubjectActivity) target, view);
                return;
            // Type 9: clears the field's text and refreshes the clear icon, doing nothing if no
            // EditText is attached.
            case 9:
                ClearTextHandler clearTextHandler = (ClearTextHandler) target;
                EditText editText = clearTextHandler.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextHandler.refreshIcon();
                    return;
                }
                return;
            case 10:
                ((EndIconClickHandler) target).onEndIconClick();
                return;
            // Any type other than 0 to 10 is treated as a password toggle, so an unexpected type
            // fails on the cast.
            default:
                PasswordToggleHandler passwordToggleHandler = (PasswordToggleHandler) target;
                TextView textView = passwordToggleHandler.textField;
                if (textView != null) {
                    // The cursor position is saved because changing the transformation method
                    // resets the selection.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentTextView = passwordToggleHandler.textField;
                    // Masks the text unless it is currently masked; a field with no transformation
                    // method becomes masked.
                    if (currentTextView == null || !(currentTextView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleHandler.textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggleHandler.textField.setTransformationMethod(null);
                    }
                    // getSelectionEnd returns -1 when there is no selection, so the cursor is only
                    // restored for a valid position.
                    if (selectionEnd >= 0) {
                        passwordToggleHandler.textField.setSelection(selectionEnd);
                    }
                    passwordToggleHandler.refreshIcon();
                    return;
                }
                return;
        }
  }
}
