/*
 * Builds and shows the app's dialogs: a shared loading dialog, message dialogs with one, two or
 * three buttons, a text-input dialog, an HTML notice with a close icon, and a plain item list. The
 * loading dialog is one static instance guarded by a counter, so each showProgressDialog call
 * should be paired with one hideProgressDialog call, and the dialog closes only when the last
 * pending caller hides it or when the shutDownProgressDialog timer fires. The confirm and
 * confirmOfOneBtn overloads fill in default labels and the title and then pass everything to the
 * eight-argument confirm. Every button handler first runs the caller's listener and then dismisses
 * its own dialog.
 */
package com.mirebex.yqcaibaodian.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mirebex.yqcaibaodian.R;

public class DialogUtils {

	/**
	 * The single loading dialog shared by all callers; a new one replaces it whenever the counter
	 * is zero.
	 */
	protected static MaterialDialog progressDialog;
	
	/**
	 * Number of showProgressDialog calls not yet matched by hideProgressDialog; zero means nobody
	 * needs the loading dialog.
	 */
	private static int loadProgressCount = 0;
	
	/**
	 * While other callers still hold the dialog, it is reused and only its tip text changes.
	 * Example: two calls leave one visible dialog showing the second message, with the counter at
	 * 2.
	 */
	public static synchronized void showProgressDialog(Context context, String msg) {
		// At zero a fresh dialog is built for this context, even if an older instance is still
		// stored.
		if (progressDialog == null || loadProgressCount == 0) {
			progressDialog = new MaterialDialog.Builder(context)
					.customView(R.layout.comm_loading_dialog, true).show();
		}
		progressDialog.setCanceledOnTouchOutside(false);
		TextView textView = (TextView) progressDialog.getCustomView()
				.findViewById(R.id.tipTextView);
		textView.setText(msg);
		// A reused dialog may have been closed by some other route while the counter stayed above
		// zero, so it is shown again here; any exception from show is swallowed.
		if (!progressDialog.isShowing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
			}
		}
		 ++loadProgressCount;
		
	}

	/**
	 * Drops one hold on the loading dialog and dismisses it only when this call releases the last
	 * hold. Example: after two shows, the first hide brings the counter to 1 and leaves the dialog
	 * up, and the second hide dismisses it.
	 */
	public static synchronized void hideProgressDialog() {
		if (progressDialog != null) {
			if (loadProgressCount == 1) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {}
			}
		}
		
		// Extra hides clamp the counter at zero rather than letting it go negative, so the next
		// show still creates a dialog.
		if (loadProgressCount <= 0) {
			loadProgressCount = 0;
		} else {
			--loadProgressCount;
		}
	}

	/**
	 * 指定时间关闭ProgressDialog
	 */
	public static void shutDownProgressDialog(int time) {
		// time, in milliseconds, is both the total and the tick interval, so only onFinish matters
		// and it runs once after time has passed.
		new CountDownTimer(time, time) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 如果Dialog还在显示则Dismiss
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Clearing the counter makes later hide calls no-ops and makes the next show
					// build a new dialog; this happens only if the dialog was still showing.
					loadProgressCount = 0;
				}
			}
		}.start();
	}
	
	/**
	 * Two-button message dialog with the default title and default button labels; the dialog is
	 * returned so the caller can close it.
	 */
	public static MaterialDialog confirm(Context context, final String message,
			final OnClickListener listener) {
		return confirm(context, message, "确定", "取消", listener);
	}
	
	public static void confirm(Context context, final String message,
			final OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		confirm(context, message, "确定", "取消", listener,  cancelListener);
	}
	
	/**
	 * Single-button message whose button just closes the dialog.
	 */
	public static void confirmOfOneBtn(Context context, final String message) {
		confirmOfOneBtn(context, message, null);
	}
	
	public static void confirmOfOneBtn(Context context, final String message,
			final OnClickListener listener) {
		confirmOfOneBtn(context, message, "确定", listener);
	}
	
	public static void confirmOfOneBtn(Context context, final String message, final String positiveButtonName,
			final OnClickListener listener) {
		// A null negative label makes confirm hide the negative button and its divider.
		confirm(context, message, positiveButtonName, null, listener);
	}
	
	public static MaterialDialog confirm(Context context, final String message, final String positiveButtonName, final String negativeButtonName,
			final  OnClickListener listener) {
		return confirm(context, "提示", message, positiveButtonName, negativeButtonName, true, listener, null);
	}
	
	public static void confirm(Context context, final String message, final String positiveButtonName, final String negativeButtonName,
			final  OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		confirm(context, "提示", message, positiveButtonName, negativeButtonName, true, listener, cancelListener);
	}
	
	/**
	 * With canDismiss true the dialog ignores outside touches but can still be cancelled by other
	 * means; with false it cannot be cancelled at all. cancelListener is attached only to the
	 * negative button, not to the dialog's own cancel.
	 */
	public static MaterialDialog confirm(Context context, String title, String message, String positiveButtonName, String negativeButtonName,
			boolean canDismiss, final OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
		final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
				.customView(R.layout.comm_message_dialog, false).show();
		if (canDismiss) {
			materialDialog.setCanceledOnTouchOutside(false);
		} else {
			materialDialog.setCancelable(false);
		}
		
		View customView = materialDialog.getCustomView();
		TextView mTitle = (TextView) customView.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		TextView mContent = (TextView) customView.findViewById(R.id.tv_content);
		// Only the first 255 characters are shown; for example, a 300-character message is cut to
		// characters 0 to 254. A null message throws NullPointerException.
		mContent.setText(message.substring(0, message.length() > 255 ? 255 : message.length()));
		mContent.setLineSpacing(1.1f, 1.1f);
		Button mBtnPositive = (Button) customView.findViewById(R.id.btn_positive);
		mBtnPositive.setText(positiveButtonName);
		//确定
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dialog closes after the listener returns, unless the listener throws.
				materialDialog.dismiss();
			}
		});
		Button mBtnNegative = (Button) customView.findViewById(R.id.btn_negative);
		View divider = customView.findViewById(R.id.divider);
		if (TextUtils.isEmpty(negativeButtonName)) {
			mBtnNegative.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			mBtnNegative.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			mBtnNegative.setText(negativeButtonName);
			//取消
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						// onCancel is passed null rather than a DialogInterface, so cancel
						// listeners must not use their argument.
						cancelListener.onCancel(null);
					}
					materialDialog.dismiss();
				}
			});
		}
		return materialDialog;
	}
	
	/**
	 * Same rules as confirm, with two positive buttons that each run their own listener. This
	 * layout's buttons are TextViews and it has no divider to hide.
	 */
	public static MaterialDialog confirm3(Context context, String title, String message, String positiveButtonName1, String positiveButtonName2, String negativeButtonName,
			boolean canDismiss, final OnClickListener listener1, final OnClickListener listener2,
			final DialogInterface.OnCancelListener cancelListener) {
		final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
				.customView(R.layout.comm_confirm3_dialog, false).show();
		if (canDismiss) {
			materialDialog.setCanceledOnTouchOutside(false);
		} else {
			materialDialog.setCancelable(false);
		}
		
		View customView = materialDialog.getCustomView();
		TextView mTitle = (TextView) customView.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		TextView mContent = (TextView) customView.findViewById(R.id.tv_content);
		mContent.setText(message.substring(0, message.length() > 255 ? 255 : message.length()));
		mContent.setLineSpacing(1.1f, 1.1f);
		TextView mBtnPositive1 = (TextView) customView.findViewById(R.id.btn_positive1);
		mBtnPositive1.setText(positiveButtonName1);
		//确定
		mBtnPositive1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener1 != null) {
					listener1.onClick(v);
				}
				materialDialog.dismiss();
			}
		});
		TextView mBtnPositive2 = (TextView) customView.findViewById(R.id.btn_positive2);
		mBtnPositive2.setText(positiveButtonName2);
		//确定
		mBtnPositive2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener2 != null) {
					listener2.onClick(v);
				}
				materialDialog.dismiss();
			}
		});
		TextView mBtnNegative = (TextView) customView.findViewById(R.id.btn_negative);
		if (TextUtils.isEmpty(negativeButtonName)) {
			mBtnNegative.setVisibility(View.GONE);
		} else {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnNegative.setText(negativeButtonName);
			//取消
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.onCancel(null);
					}
					materialDialog.dismiss();
				}
			});
		}
		return materialDialog;
	}
	
	/**
	 * Starts with an empty input and the default button labels.
	 */
	public static MaterialDialog showStrInputDialog(Context context, String title, final OnInputListener listener) {
		return showStrInputDialog(context, title, "", listener);
	}
	
	public static MaterialDialog showStrInputDialog(Context context, String title, String content, final OnInputListener listener) {
		return showStrInputDialog(context, title, content, "确认", "取消", listener);
	}
	
	public static MaterialDialog showStrInputDialog(Context context, String title, String content, String positiveButtonName, String negativeButtonName,
			final OnInputListener listener) {
		final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
				.customView(R.layout.comm_input_dialog, false).show();
		materialDialog.setCanceledOnTouchOutside(false);
		View customView = materialDialog.getCustomView();
		TextView mTitle = (TextView) customView.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		final EditText mContent = (EditText) customView.findViewById(R.id.et_content);
		mContent.setText(content);
		// Puts the cursor after the preset text; a null content throws here.
		mContent.setSelection(content.length());
		Button mBtnPositive = (Button) customView.findViewById(R.id.btn_positive);
		mBtnPositive.setText(positiveButtonName);
		//确定
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, and blank or whitespace-only input leaves the dialog open
				// without calling the listener. Example: "  ab " is delivered as "ab".
				String input = mContent.getText().toString().trim();
				if (input != null && input.length() > 0) {
					if (listener != null) {
						//回调输入的文本
						listener.getString(input);
					}
					materialDialog.dismiss();
				}
			}
		});
		Button mBtnNegative = (Button) customView.findViewById(R.id.btn_negative);
		View divider = customView.findViewById(R.id.divider);
		if (TextUtils.isEmpty(negativeButtonName)) {
			mBtnNegative.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			mBtnNegative.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			mBtnNegative.setText(negativeButtonName);
			//取消
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the dialog without any callback.
					materialDialog.dismiss();
				}
			});
		}
		
		return materialDialog;
	}
	
	/**
	 * Title and message are parsed as HTML markup; the close icon dismisses the dialog, and no
	 * handle is returned.
	 */
	public static void showPointDialog(Context context, String title, String messag) {
		final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
				.customView(R.layout.comm_point_dialog, false).show();
		View view = materialDialog.getCustomView();
		((TextView)view.findViewById(R.id.tv_title)).setText(Html.fromHtml(title));
		((TextView)view.findViewById(R.id.tv_content)).setText(Html.fromHtml(messag));
		((TextView)view.findViewById(R.id.tv_content)).setLineSpacing(1.1f, 1.1f);
		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		});
	}
	
	/**
	 * Receives the trimmed, non-empty text from showStrInputDialog.
	 */
	public interface OnInputListener {
		void getString(String result);
	}
	
	public interface OnSureClickListener {
		void onClick(String sureContent);
	}
	
	/**
	 * Callback for the message dialog buttons; it receives the clicked button view.
	 */
	public interface OnClickListener {
		void onClick(View view);
	}

	public static void showItemsDialog(Context context, String[] items, DialogInterface.OnClickListener onClickListener) {
		showItemsDialog(context, null, items, onClickListener);
	}

	/**
	 * A platform AlertDialog list; onClickListener receives the index of the tapped item. Only a
	 * null title is skipped, so an empty title is still set.
	 */
	public static void showItemsDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(null != title) {
			builder.setTitle(title);
		}
		builder.setItems(items, onClickListener);
		builder.show();
	}
	
}
