/*
 * Builds styled Android dialogs, each one a custom view wrapped in a Dialog that uses the
 * TransCustomDialog theme. Every builder follows the same steps. It turns a non-positive ratioX
 * into 1 and scales a base width by it. It gives that width to both the view's layout params and
 * the window. Then it fills in the icon, text, background color and click listeners. The factory
 * has no fields, so the shared instance carries no state. Each call returns a new, unshown dialog
 * that the caller must show and later dismiss.
 */
package tw.ralsaren.qrpass.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.view.DialogView;
import tw.ralsaren.qrpass.view.ListViewDialog;
import tw.ralsaren.qrpass.view.OneButtonDialogView;

public class DialogFactory {
 
 //延遲初始化的單例持有者，防止執行緒同步問題
 private static class DialogFactoryHolder {
  //靜態初始化器，由JVM來保證執行緒安全
  public final static DialogFactory INSTANCE = new DialogFactory();
 }
 
 public static DialogFactory getInstance() {
  return DialogFactoryHolder.INSTANCE;
 }
 
 //沒有按鈕的提示dialog
 public Dialog buildHintDialog(Context context, float ratioX, String content) {
  // A zero or negative ratio would give a width of zero or less, so it falls back to 1. For
  // example, ratioX 0.75 gives (int)(798 × 0.75) = (int) 598.5 = 598 pixels, because the cast
  // truncates.
  if (ratioX <= 0) ratioX = 1.0f;
  DialogView dialog = new DialogView(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  
  // Both buttons are hidden, so the dialog offers no button and closing it is left to the caller.
  dialog.rightText.setVisibility(View.GONE);	
  dialog.leftText.setVisibility(View.GONE);
  dialog.title.setText(content);
  
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  // The window width set here is what sizes the dialog on screen. copyFrom first keeps the theme's
  // other window attributes, which a fresh LayoutParams would otherwise reset.
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
 
 /**
  * 成功訊息dialog，左右兩個按鈕
  */
 public Dialog buildSuccessDialog(Context context,float ratioX, String content, View.OnClickListener leftlis, final View.OnClickListener rightlis) {

  if (ratioX <= 0) ratioX = 1.0f;
  DialogView dialog = new DialogView(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);
  // Success styling means a done icon, an OK label on the right button and its own background
  // color. The left button keeps whatever text DialogView gives it.
  dialog.image.setImageResource(R.mipmap.popup_ico_done);
  dialog.title.setText(content);
  dialog.rightText.setText(context.getString(R.string.ok));
  dialog.setRoundBackColor(Color.argb(255, 141, 204, 78));

  // Listeners are attached as given, so the caller decides what each button does, including
  // whether it dismisses the dialog.
  dialog.leftText.setOnClickListener(leftlis);
  dialog.rightText.setOnClickListener(rightlis);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
 
 public Dialog buildNetWarningDialog(Context context, float ratioX, View.OnClickListener leftlis, final View.OnClickListener rightlis) {
  // A shortcut for the warning dialog that uses the standard warning_hint text.
  return this.buildWarningDialog(context, ratioX, context.getString(R.string.warning_hint), leftlis, rightlis);
 }
 
 public Dialog buildWarningDialog(Context context, float ratioX, String warning, View.OnClickListener leftlis, final View.OnClickListener rightlis) {

  if (ratioX <= 0) ratioX = 1.0f;
  DialogView dialog = new DialogView(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);
  // The layout matches the success dialog; only the icon, background color and shown text differ.
  dialog.image.setImageResource(R.mipmap.popup_ico_warning);
  dialog.title.setText(warning);
  dialog.rightText.setText(context.getString(R.string.ok));
  dialog.setRoundBackColor(Color.argb(255, 245, 186, 35));

  dialog.leftText.setOnClickListener(leftlis);
  dialog.rightText.setOnClickListener(rightlis);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
 
 public Dialog buildQRFailedDialog(Context context, float ratioX, String content, View.OnClickListener leftlis, final View.OnClickListener rightlis) {
  
  if (ratioX <= 0) ratioX = 1.0f;
  DialogView dialog = new DialogView(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);
  // Differs from buildFailedDialog only in its right button label, which reads OK here and a retry
  // label there.
  dialog.image.setImageResource(R.mipmap.popup_ico_error);
  dialog.title.setText(content);
  dialog.rightText.setText(context.getString(R.string.ok));
  dialog.setRoundBackColor(Color.argb(255, 249, 86, 95));

  dialog.leftText.setOnClickListener(leftlis);
  dialog.rightText.setOnClickListener(rightlis);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
	
	/**
	 * The three alert builders below differ only in the color, icon and title string they pass.
	 * All of them use the same confirm text on the single button.
	 */
	public Dialog buildFailedAlertDialog(Context context, float ratioX,
			String message, View.OnClickListener clickListener) {
		return buildOneButtonDialog(context, ratioX, message, Color
				.argb(255, 249, 86, 95), R.mipmap.popup_ico_error, "錯誤", "確認",
				clickListener);
	}

	public Dialog buildInfoAlertDialog(Context context, float ratioX,
			String message, View.OnClickListener clickListener) {
		return buildOneButtonDialog(context, ratioX, message, Color
				.argb(255, 245, 186, 35), R.mipmap.popup_ico_warning, "通知",
				"確認", clickListener);
	}

	public Dialog buildSuccessAlertDialog(Context context, float ratioX,
			String message, View.OnClickListener clickListener) {
		return buildOneButtonDialog(context, ratioX, message, Color.argb(255,
				141, 204, 78), R.mipmap.popup_ico_done, "成功", "確認",
				clickListener);
	}

 /**
  * Takes every style value from the caller. The message fills the view's title text, and the
  * listener goes only on rightText, the single button.
  */
 public Dialog buildOneButtonDialog(Context context, float ratioX, String message, int backColor, int centerImage, String title, String buttonText, View.OnClickListener clickListener) {
  Log.e("Project004", "ratioX : " + ratioX);
  if (ratioX <= 0) ratioX = 1.0f;
  OneButtonDialogView dialog = new OneButtonDialogView(context);
  // The same width rule as the two-button builders applies, so both kinds of dialog match in size
  // for a given ratio.
  int dialogW = (int) (798f * ratioX);
  Log.e("Project004", "dialogW : " + dialogW);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);
  dialog.image.setImageResource(centerImage);
  dialog.title.setText(message);
  dialog.rightText.setText(buttonText);
  dialog.setRoundBackColor(backColor);

  dialog.rightText.setOnClickListener(clickListener);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }

 public Dialog buildFailedDialog(Context context, float ratioX, String expect, View.OnClickListener leftlis, final View.OnClickListener rightlis) {
  
  if (ratioX <= 0) ratioX = 1.0f;
  DialogView dialog = new DialogView(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);
  
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);
  dialog.image.setImageResource(R.mipmap.popup_ico_error);
  dialog.title.setText(expect);
  // Unlike the other two-button dialogs, the right button gets a fixed retry label rather than a
  // string resource.
  dialog.rightText.setText("重試");
  dialog.setRoundBackColor(Color.argb(255, 249, 86, 95));

  dialog.leftText.setOnClickListener(leftlis);
  dialog.rightText.setOnClickListener(rightlis);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
 
 /**
  * 
  * @param context
  * @param ratioX 尺寸比例
  * @param data ListView的資料
  * @param defaultSelect 預設選項
  * @param onOkClick 確定的事件
  * @param onCancelClick 取消的事件
  * @return Dialog
  */
 public Dialog buildListDialog(Context context, float ratioX, ArrayList<String> data, int defaultSelect, View.OnClickListener onOkClick, View.OnClickListener onCancelClick) {

  if (ratioX <= 0) ratioX = 1.0f;
  ListViewDialog dialog = new ListViewDialog(context);
  int dialogW = (int) (798f * ratioX);
  RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(dialogW, LayoutParams.WRAP_CONTENT);
  dialog.setLayoutParams(rrl);

  // defaultSelect is an index into data. It is marked in the view and later scrolled to.
  dialog.adapter.setData(data);
  dialog.setSelectNow(defaultSelect);
  // The right button confirms and the left cancels, which is the reverse of the parameter order.
  dialog.rightText.setOnClickListener(onOkClick);
  dialog.leftText.setOnClickListener(onCancelClick);
  // post defers scrolling until the list view has been attached and laid out. Called directly
  // here, before the dialog even exists, setSelection could have no rows to scroll to.
  dialog.listView.post(new Runnable() {
   public void run() {
    dialog.listView.setSelection(defaultSelect);
   }
  });
  final Dialog publicdialog = new Dialog(context, R.style.TransCustomDialog);
  publicdialog.setContentView(dialog);

  Window window = publicdialog.getWindow();
  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
  lp.copyFrom(window.getAttributes());
  lp.width = dialogW;
  lp.height = LayoutParams.WRAP_CONTENT;
  window.setAttributes(lp);
  
  return publicdialog;
 }
 
}
