/*
 * Implements an account input field for a login form: an EditText plus a drop-down button that
 * opens a PopupWindow listing saved account names. The list starts as the same List object as
 * PepperOldUserDialog.mData, so removals made here change that shared list. updateData puts the
 * first entry in the field and hides the button when the list is empty. Picking a row copies it
 * into the field and calls the selected listener, while a row's delete icon opens a confirmation
 * dialog that is given the remove listener. Every path that closes the popup also resets the arrow
 * background, so the open arrow shows only while the list is visible.
 */
package com.pelnono.sdk.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnono.sdk.base.callback.OnRemoveListener;
import com.pelnono.sdk.base.callback.OnSelectedListener;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.login.PepperOldUserDialog;
import com.pelnono.sdk.login.PepperRemoveUsernameDialog;

import java.util.List;

public class Pepper_AccountLinearLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private Button mDrop;
	private EditText mEdit;
	private PopupWindow mSelect;
	private View mMainListLayoutView, view;
	private ListView mListView;
	private List<String> mData;
	private DropListAdapter mDropAdapter;
	/**
	 * Set after the first pre-draw pass has built mSelect; until then mSelect is null.
	 */
	private boolean init;
	private ViewTreeObserver mObserver;
	private OnSelectedListener selectedListener;
	/**
	 * Read each time a row is bound, so a change shows once rows are rebound, for example after
	 * notifyDataSetChanged.
	 */
	public boolean isShowDeleteButton = true;

	/**
	 * 删除对话
	 */
	private PepperRemoveUsernameDialog removeUsernameDialog = null;

	/**
	 * onClick switches on this tag, and only the drop button carries it.
	 */
	private static final int TAG_DROP_DOWN = 1000123;

	public Pepper_AccountLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Pepper_AccountLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// Reference assignment, not a copy: the shared list object is used directly.
		mData = PepperOldUserDialog.mData;
		mInflater = LayoutInflater.from(context);
		//老用户对话狂的下拉列表背景
		mMainListLayoutView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "pp_login_account_drop_down_edit_list"), null);
		//老用户对话框的输入框
		view = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "pp_login_account_drop_down_edit_text"), null);
		mDrop = (Button) view.findViewById(ResourceUtil.getId(mContext, "btn_login_account_drop_down"));
		mDrop.setTag(TAG_DROP_DOWN);
		mDrop.setOnClickListener(this);
		mEdit = (EditText) view.findViewById(ResourceUtil.getId(mContext, "et_login_account_drop_down"));
		addView(view);
		// Runs before mListView and the adapter exist, so mDropAdapter is still null and the
		// notify step is skipped; initData at the end of init attaches the adapter.
		updateData(mData);

		mObserver = view.getViewTreeObserver();
		mObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The popup is built on the first pre-draw rather than directly in init because
				// view has no width until it is laid out; this makes the list as wide as the input
				// row. The listener stays registered, and the flag keeps later passes from
				// rebuilding the popup.
				if (!init) {
					mSelect = new PopupWindow(mMainListLayoutView, view.getWidth(), LayoutParams.WRAP_CONTENT, true);
					mSelect.setFocusable(true);
					mSelect.setOutsideTouchable(true);
					// Outside touches and the back key close the list too: the arrow follows.
					mSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							setBtnBackgroundResource(mDrop, true);
						}
					});
					// A touch that reaches the popup's content view closes the list and is
					// consumed.
					mSelect.getContentView().setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (mSelect.isShowing()) {
								mSelect.dismiss();
								setBtnBackgroundResource(mDrop, true);
							}
							return true;
						}
					});

					init = true;
				}
				return true;
			}
		});

		mListView = ((ListView) mMainListLayoutView.findViewById(ResourceUtil.getId(mContext, "login_account_drop_list")));
		// Any key event on the list while it is shown closes the popup; returning false leaves the
		// event to other handlers.
		mListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mSelect.isShowing()) {
					mSelect.dismiss();
					setBtnBackgroundResource(mDrop, true);
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(this);
		initData(mData);
	}

	/**
	 * Replaces the list and attaches a fresh adapter; unlike updateData it does not touch the edit
	 * text or the button.
	 */
	public void initData(List<String> list) {
		this.mData = list;
		mDropAdapter = new DropListAdapter();
		mListView.setAdapter(mDropAdapter);
	}

	/**
	 * A null argument keeps the current list. Example: for ["alice", "bob"] the field shows alice
	 * and the button appears; for an empty list the field is cleared, the hint is set and the
	 * button is hidden.
	 */
	public void updateData(List<String> list) {
		if (list != null) {
			this.mData = list;
		}
		if (mData.size() == 0) {
			mEdit.setText("");
			mEdit.setHint("手机号/用户名");
			mDrop.setVisibility(View.GONE);
		} else {
			mEdit.setHint("");
			mEdit.setText(mData.get(0));
			mDrop.setVisibility(View.VISIBLE);
		}
		if (mDropAdapter != null) {
			mDropAdapter.notifyDataSetChanged();
		}
	}

	public void setText(String text) {
		mEdit.setText(text);
	}

	public String getText() {
		// Returns an empty string rather than null when the field has no Editable.
		if (mEdit.getText() != null) {
			return mEdit.getText().toString();
		}

		return "";
	}

	class DropListAdapter extends BaseAdapter {
		class ViewHolder {
			TextView account;
			ImageView delete;
		}

		private ViewHolder holder;

		public DropListAdapter() {
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentView) {
			// Holder pattern: a recycled row reuses the child views that were looked up when it
			// was first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "pp_login_account_drop_down_edit_text_item"), null);
				holder.account = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "btn_login_account_text"));
				holder.delete = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "iv_login_delete_btn"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.account.setText(mData.get(position));
			// The row index is stored on the icon and read back in onClick, because a recycled row
			// is later rebound to another position.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 int position=(Integer) v.getTag();

					// The popup closes before the confirmation dialog opens; if no remove listener
					// is set, no dialog is shown.
					if (mSelect.isShowing()) {
						mSelect.dismiss();
						setBtnBackgroundResource(mDrop, true);
					}
					//执行删除操作
					if (onRemoveListener != null) {
						removeUsernameDialog = new PepperRemoveUsernameDialog(mContext, mData.get(position), onRemoveListener);
						removeUsernameDialog.show();
					}
				}
			});
			if (isShowDeleteButton) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 按照索引删除项
	 * 
	 * @param position
	 */
	public void deleteItemByPosition(int position) {
		// Removes by index from the shared list; an index out of range throws
		// IndexOutOfBoundsException. The edit text and button visibility stay unchanged, because
		// only updateData refreshes them.
		mData.remove(position);
		mDropAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Toggles the popup; with an empty list nothing happens, which matches the button being
		// hidden by updateData.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case TAG_DROP_DOWN:
			if (mData != null && mData.size() == 0) {
				return;
			} else {
				if (mSelect.isShowing()) {
					mSelect.dismiss();
					setBtnBackgroundResource(mDrop, true);
				} else {
					setBtnBackgroundResource(mDrop, false);
					mSelect.showAsDropDown(view, 0, 0);
				}

			}
			break;
		default:
			break;
		}
	}

	private OnRemoveListener onRemoveListener;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Closes the list, copies the chosen account into the field and moves the cursor to the
		// end before notifying the selected listener.
		String selectAccount = mData.get(position);
		if (mSelect.isShowing()) {
			mSelect.dismiss();
			setBtnBackgroundResource(mDrop, true);
		}
		mEdit.setText(selectAccount);
		mEdit.setSelection(mEdit.length());
		if (selectedListener != null) {
			selectedListener.onSelected(selectAccount);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the list and still falls through to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSelect.isShowing()) {
				mSelect.dismiss();
				setBtnBackgroundResource(mDrop, true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addTextChangeListener(TextWatcher watcher) {
		mEdit.addTextChangedListener(watcher);
	}

	/**
	 * true sets the closed-arrow drawable; false sets the pressed one that is shown while the list
	 * is open.
	 */
	private void setBtnBackgroundResource(Button btn_drop, boolean isDownDrawble) {
		if (isDownDrawble) {
			btn_drop.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "pp_login_account_drop_arrow_normal"));
		} else {
			btn_drop.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "pp_login_account_drop_arrow_pressed"));
		}
	}

	public void setHint(String hint) {
		mEdit.setHint(hint);
	}

	/**
	 * edittext index at end
	 */
	public void setSelection() {
		mEdit.setSelection(mEdit.length());
	}

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}

	public OnSelectedListener getSelectedListener() {
		return selectedListener;
	}

	public void setSelectedListener(OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
}
