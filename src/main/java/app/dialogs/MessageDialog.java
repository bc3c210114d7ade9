/*
 * Builds a two-button message dialog whose content the caller sets through public fields before
 * showing it. Both constructors size the window to a dimension resource in width and wrap-content
 * in height; the one-argument form uses a fixed style and cannot be cancelled, the themed form can
 * be cancelled by back or outside touch. onCreate reads message, htmlMessage and the button texts
 * when it inflates the layout, so they must be set before the first show. show refuses to open
 * over a finishing or destroyed activity, dismiss swallows failures, and showErrorDialog reports
 * constructor errors in a separate alert.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gg60.pegm.R;

public final class MessageDialog extends Dialog {
  public final Context context;
  public int width;
  public int height;
  public CharSequence message;
  public String htmlMessage;
  public String rightButtonText;
  public String leftButtonText;

  public DialogInterface.OnClickListener leftListener;
  public DialogInterface.OnClickListener rightListener;

  public MessageDialog(Context context) {
    super(context, R.style.znbr);

    // These defaults survive only if the try block fails early; if the dimension lookup throws,
    // the dialog keeps width 0 and height 300, and onCreate lays out the content at that size.
    width = 0;
    height = 300;
    message = null;
    htmlMessage = null;
    rightButtonText = null;
    leftButtonText = null;
    leftListener = null;
    rightListener = null;

    this.context = context;
    try {
      Resources resources = context.getResources();
      Window dialogWindow = getWindow();

      width = resources.getDimensionPixelSize(R.dimen.s5m5);
      // WRAP_CONTENT replaces the default 300 so the window height follows the inflated layout.
      height = ViewGroup.LayoutParams.WRAP_CONTENT;
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.width = width;
      lp.height = height;
      dialogWindow.setAttributes(lp);

      // Neither back nor an outside touch closes this variant; only the buttons can.
      setCanceledOnTouchOutside(false);
      setCancelable(false);
    } catch (Exception ex) {
      // Errors are shown rather than rethrown, so construction always returns a dialog object.
      showErrorDialog(context, ex.getLocalizedMessage());
    }
  }

  public static void showErrorDialog(Context context, String message) {
    // A null context means no alert at all; the error is silently dropped.
    if (context == null) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    AlertDialog alertDialog =
        builder
            .setTitle(context.getString(R.string.alert_title))
            .setMessage(message)
            .setIcon(R.drawable.gkvz)
            .setPositiveButton(context.getString(R.string.dialog_right_button), new ErrorDialogClickListener())
            .create();

    Window alertWindow = alertDialog.getWindow();
    alertWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    alertDialog.setCanceledOnTouchOutside(true);
    alertDialog.show();
  }

  @Override
  public final void dismiss() {
    // Any exception from dismissing, such as the window already being detached, is ignored so
    // callers never crash here.
    try {
      super.dismiss();
    } catch (Exception ignored) {}
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    View rootView = View.inflate(context, R.layout.yt7t, null);
    TextView leftTextView = rootView.findViewById(R.id.zem0);
    TextView contentTextView = rootView.findViewById(R.id.vrim);
    TextView rightTextView = rootView.findViewById(R.id.p2lq);
    TextView htmlMessageTextView = rootView.findViewById(R.id.r59w);

    // The HTML view is filled only when htmlMessage is set; the plain message is always assigned,
    // and a null message leaves it empty.
    if (htmlMessage != null) {
      htmlMessageTextView.setText(Html.fromHtml(htmlMessage));
    }
    contentTextView.setText(message);

    // The index tells the shared listener class which button fired: 0 for left, 1 for right.
    leftTextView.setOnClickListener(
        new DialogButtonListener(this, 0));

    rightTextView.setOnClickListener(
        new DialogButtonListener(this, 1));

    leftTextView.setText(leftButtonText);
    rightTextView.setText(rightButtonText);

    // The width and height computed in the constructor become the layout size of the inflated
    // content.
    addContentView(rootView, new ViewGroup.LayoutParams(width, height));
  }

  public MessageDialog(Context context, int theme) {
    super(context, theme);

    width = 0;
    height = 300;
    message = null;
    htmlMessage = null;
    rightButtonText = null;
    leftButtonText = null;
    leftListener = null;
    rightListener = null;

    this.context = context;
    try {
      Resources resources = context.getResources();
      Window dialogWindow = getWindow();

      width = resources.getDimensionPixelSize(R.dimen.s5m5);
      height = ViewGroup.LayoutParams.WRAP_CONTENT;
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.width = width;
      lp.height = height;
      dialogWindow.setAttributes(lp);

      // This themed variant is dismissible by back press and outside touch, unlike the style-based
      // constructor.
      setCanceledOnTouchOutside(true);
      setCancelable(true);
    } catch (Exception ex) {
      showErrorDialog(context, ex.getLocalizedMessage());
    }
  }

  @Override
  public final void show() {
    // The context must be an Activity or null; any other Context makes this cast throw
    // ClassCastException.
    Activity activity = (Activity) context;
    if (activity != null) {
      if (activity.isFinishing()) {
        return;
      }
      // Showing a dialog for a destroyed activity would fail, so the call quietly returns instead.
      if (activity.isDestroyed()) {
        return;
      }
    }
    super.show();
  }

}
