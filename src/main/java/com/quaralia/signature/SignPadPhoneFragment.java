/*
 * Phone-layout signing screen that links a right-hand tool menu (write, pen settings, erase, move)
 * and a thumbnail page list to a DJContentView showing one file from Constant's otherSignFileBean
 * list, chosen by currentFileIndex. setContenLayout waits for the first pre-draw of the container,
 * then creates or reuses the content view and opens the file as a PDF or a temp file. The tool
 * handlers flip the inherited isWrite, isEraSure and isMove flags, and each handler picks the
 * action for setCurrAction from all three flags, so they depend on each other's state. While the
 * thumbnail panel is open the content view is locked; choosing a page or closing the panel unlocks
 * it.
 */
package com.quaralia.signature;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.PageMode;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.adapter.PageAdapter;
import com.quaralia.signature.tools.Constant;

import java.io.File;

public class SignPadPhoneFragment extends PublicFragment {
	/**
	 * Its bottom margin is set in initDiagram so the menu sits above the activity's bottom menu.
	 */
	public LinearLayout llRightMenu;
	// 右侧的设置
	LinearLayout llPadSettingParent;
	LinearLayout llPadWrite, llPadSetting, llPadErasure, llPadMove, llPadBack, llPadClear;
	ImageView ivPadWirte, ivPadSetting, ivPadErasure, ivPadMove;
	TextView tvPadWrite, tvPadSetting, tvPadErasure, tvPadMove;
	LinearLayout subSetting;

	public ListView listView;
	public LinearLayout preViewLayout;
	public LinearLayout llCatalogParent, llCatalogLeft;

	// 缩略图
	Button btnThumbs;
	/**
	 * Replaced with a new adapter on each adapterThumbs call.
	 */
	public PageAdapter thumbAdapter;

	/**
	 * The index is stored straight on the field and later selects the entry in otherSignFileBean
	 * in both initDiagram and setContenLayout.
	 */
	public static SignPadPhoneFragment newInstance(int currentFileIndex) {
		SignPadPhoneFragment newInstance = new SignPadPhoneFragment();
		newInstance.currentFileIndex = currentFileIndex;
		return newInstance;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The layout id is set before the superclass setup runs, and initViews runs after it, so
		// its lookups come after that setup.
		setLayout(R.layout.activity_sign_pad_rcatalog);
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		llRightMenu = (LinearLayout) findViewById(R.id.ll_RightMenu);

		// 右侧设置
		llPadSettingParent = (LinearLayout) findViewById(R.id.llPadSettingParent);

		llPadWrite = (LinearLayout) findViewById(R.id.llPadWrite);
		llPadWrite.setOnClickListener(this);

		llPadSetting = (LinearLayout) findViewById(R.id.llPadSetting);
		llPadSetting.setOnClickListener(this);

		llPadErasure = (LinearLayout) findViewById(R.id.llPadErasure);
		llPadErasure.setOnClickListener(this);
		ivPadErasure = (ImageView) findViewById(R.id.ivPadErasure);
		tvPadErasure = (TextView) findViewById(R.id.tvPadErasure);

		llPadMove = (LinearLayout) findViewById(R.id.llPadMove);
		llPadMove.setOnClickListener(this);
		ivPadMove = (ImageView) findViewById(R.id.ivPadMove);
		tvPadMove = (TextView) findViewById(R.id.tvPadMove);

		llPadBack = (LinearLayout) findViewById(R.id.llPadBack);
		llPadBack.setOnClickListener(this);

		llPadClear = (LinearLayout) findViewById(R.id.llPadClear);
		llPadClear.setOnClickListener(this);

		// 图片文字
		ivPadWirte = (ImageView) findViewById(R.id.ivPadWrite);
		ivPadSetting = (ImageView) findViewById(R.id.ivPadSetting);
		tvPadWrite = (TextView) findViewById(R.id.tvPadWrite);
		tvPadSetting = (TextView) findViewById(R.id.tvPadSetting);

		// 点击之后出现的笔类型
		subSetting = (LinearLayout) findViewById(R.id.subSetting);
		// 缩略图
		llCatalogParent = (LinearLayout) findViewById(R.id.ll_CatalogParent);
		llCatalogLeft = (LinearLayout) findViewById(R.id.ll_CatalogLeft);
		llCatalogLeft.setOnClickListener(this);

		preViewLayout = (LinearLayout) findViewById(R.id.preViewLayout);
		listView = (ListView) findViewById(R.id.listView);

		btnThumbs = (Button) findViewById(R.id.btnThumbs);
		btnThumbs.setOnClickListener(this);

	}

	@Override
	public void adapterThumbs() {
		// Starts the label at page 1 of the count; onDocPageChange keeps it current after that.
		if (contentView != null) {
			String prePages = "1/" + contentView.getPageCount();
			btnThumbs.setText(prePages + "\n" + "缩略图");
		}

		// Only the string "0" hides the thumbnail button; any other value shows it.
		if ("0".equals(Constant.getInstance().IS_SHOW_THUMBS)) {
			btnThumbs.setVisibility(View.GONE);
		} else {
			btnThumbs.setVisibility(View.VISIBLE);
		}

		thumbAdapter = new PageAdapter(pageControl.getContext(), contentView);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) preViewLayout.getLayoutParams();
		// Panel width is the screen width times the factor, truncated, so a 1080-pixel screen with
		// a factor of 0.3 gives 324 pixels.
		lParams.width = (int) (ScreenUtils.getScreenWidth(pageControl.getContext()) * Constant.getInstance().DEFAULT_THUMBS_WIDTH);
		listView.setAdapter(thumbAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a page closes the panel, restores the button, jumps to the zero-based
				// list position and unlocks the view that onivThunmsClick locked.
				llCatalogParent.setVisibility(View.GONE);
				preViewLayout.setVisibility(View.GONE);
				btnThumbs.setVisibility(View.VISIBLE);
				if (contentView != null) {
					contentView.recoveryBreakPoint();
					contentView.gotoPage(position);
					onDocPageChange();
					contentView.freshClearPDF();
					contentView.unLockScreen();
				}
			}
		});
		contentView.freshClearPDF();
	}

	@Override
	public void initDiagram() {
		super.initDiagram();
		// A file whose view mode is "0" gets no write button.
		if ("0".equals(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode())) {
			if (llPadWrite != null) {
				llPadWrite.setVisibility(View.GONE);
			}
		} else {
			if (llPadWrite != null) {
				llPadWrite.setVisibility(View.VISIBLE);
			}
		}

		// UNSPECIFIED specs let the bottom menu measure at its natural size, so its height is
		// known even before layout has run.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		((TabSignActivity)pageControl.getActivity()).ll_BottomMenu.measure(widthMeasureSpec, heightMeasureSpec);

		RelativeLayout.LayoutParams ll_RightMenu_layoutParams = (RelativeLayout.LayoutParams) llRightMenu
				.getLayoutParams();
		// The height is measured only while the cached value is still zero, so later calls reuse
		// the first result.
		ll_BottomMenuHeight = ll_BottomMenuHeight == 0
				? ((TabSignActivity)pageControl.getActivity()).ll_BottomMenu.getMeasuredHeight()
				: ll_BottomMenuHeight;
		// For example, a 120-pixel bottom menu gives a bottom margin of 140.
		ll_RightMenu_layoutParams.bottomMargin = ll_BottomMenuHeight + 20;

		// 1、如果初始化写字，并且是可写字区域 那就直接写字
		if (Constant.getInstance().WRITE_MODE_DEFAULT.equals(Constant.getInstance().VIEW_MODE_WRITE)
				&& Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode()
						.equals(Constant.getInstance().VIEW_MODE_WRITE)) {
			// Because onllPadWriteClick toggles, this enters writing only if isWrite is still
			// false at this point.
			onllPadWriteClick();
		}
	}

	@Override
	public void onDocPageChange() {
		if (contentView != null) {
			// Integer addition runs before the string joins, so current page index 2 of 5 shows
			// "3/5".
			String prePages = contentView.getCurrPage() + 1 + "/" + contentView.getPageCount();
			btnThumbs.setText(prePages + "\n" + "缩略图");
		}
	}

	// 写字
	public void onllPadWriteClick() {
		// Leaving write mode switches to action 0 and hides the pen settings; entering it uses
		// action 4 and shows them.
		if (isWrite) {
			Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.pad_brower));
			contentView.setCurrAction(0);
			contentView.freshClearPDF();
			llPadWrite.setBackgroundResource(0);
			ivPadWirte.setImageResource(R.mipmap.iv_pad_write_03);
			tvPadWrite.setTextColor(Color.BLACK);
			llPadSettingParent.setVisibility(View.GONE);
		} else {
			Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.pad_write));
			contentView.setCurrAction(4);
			llPadWrite.setBackgroundResource(R.drawable.iv_pad_write_s);
			ivPadWirte.setImageResource(R.mipmap.iv_pad_write_s_03);
			tvPadWrite.setTextColor(Color.WHITE);
			llPadSettingParent.setVisibility(View.VISIBLE);

		}
		// The flag flips after the UI change, so the branch above reflects the old state.
		isWrite = !isWrite;
	}

	// 切换笔设置面板的显示
	public void onllPadSettingClick() {
		// This panel has no flag; its own visibility is the toggle state.
		if (subSetting.getVisibility() == View.VISIBLE) {
			llPadSetting.setBackgroundResource(0);
			ivPadSetting.setImageResource(R.mipmap.iv_pad_setting_03);
			tvPadSetting.setTextColor(Color.BLACK);
			subSetting.setVisibility(View.GONE);
		} else {
			llPadSetting.setBackgroundResource(R.drawable.iv_pad_setting_s);
			ivPadSetting.setImageResource(R.mipmap.iv_pad_setting_s_03);
			tvPadSetting.setTextColor(Color.WHITE);
			subSetting.setVisibility(View.VISIBLE);
		}
	}

	// 擦除
	public void onllPadErasureClick() {
		// Erasing (action 3) turns on only when not already erasing and in write mode; every other
		// case takes the else branch, returns to 0 while moving or 4 otherwise, and still flips
		// isEraSure.
		if (!isEraSure && isWrite) {
			contentView.setCurrAction(3);
			ivPadErasure.setImageResource(R.mipmap.iv_pad_erasure_03_s);
			llPadErasure.setBackgroundResource(R.drawable.iv_pad_setting_s);
			tvPadErasure.setTextColor(Color.WHITE);
		} else {
			if (isMove) {
				contentView.setCurrAction(0);
			} else {
				contentView.setCurrAction(4);
			}

			ivPadErasure.setImageResource(R.mipmap.iv_pad_erasure_03);
			llPadErasure.setBackgroundResource(0);
			tvPadErasure.setTextColor(Color.BLACK);

		}
		isEraSure = !isEraSure;
	}

	// 移动
	public void onllPadMoveClick() {
		// Turning move on always selects action 0.
		if (!isMove) {
			llPadMove.setBackgroundResource(R.drawable.iv_pad_setting_s);
			tvPadMove.setTextColor(Color.WHITE);
			ivPadMove.setImageResource(R.mipmap.iv_pad_move_03_s);
			contentView.setCurrAction(0);
			isMove = !isMove;
		} else {
			// 注意 判断是处于之前的移动还是处于写字模式下
			if (isWrite) {
				if (isEraSure) {
					contentView.setCurrAction(3);
				} else {
					contentView.setCurrAction(4);
				}
			} else {
				if (isEraSure) {
					contentView.setCurrAction(3);
				} else {
					contentView.setCurrAction(0);
				}
			}
			llPadMove.setBackgroundResource(0);
			tvPadMove.setTextColor(Color.BLACK);
			ivPadMove.setImageResource(R.mipmap.iv_pad_move_03);
			isMove = !isMove;
		}
	}

	// 缩略图
	public void onivThunmsClick() {
		Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.view_thumbs));
		// The view stays locked until a page is chosen or the panel is closed.
		contentView.lockScreen();
		if (thumbAdapter != null) {
			thumbAdapter.notifyDataSetChanged();
		}
		preViewLayout.setVisibility(View.VISIBLE);
		llCatalogParent.setVisibility(View.VISIBLE);

		btnThumbs.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, not else-ifs, and super.onClick always runs last, so ids
		// not matched here, such as llPadBack and llPadClear, are left to the superclass.
		int viewId = v.getId();
		// 查看列表
		if (viewId == R.id.btnThumbs) {
			onivThunmsClick();
		}
		if (viewId == R.id.ivCloseThumbs || viewId == R.id.ll_CatalogLeft) {
			if (contentView != null) {
				// Closing the panel undoes onivThunmsClick: it unlocks the view, hides both panel
				// layouts and shows the button again.
				contentView.recoveryBreakPoint();
				contentView.unLockScreen();
				preViewLayout.setVisibility(View.GONE);
				llCatalogParent.setVisibility(View.GONE);
				btnThumbs.setVisibility(View.VISIBLE);
				contentView.freshClearPDF();
			}
		}

		if (viewId == R.id.llPadWrite) {
			onllPadWriteClick();
		}

		if (viewId == R.id.llPadSetting) {
			onllPadSettingClick();
		}

		if (viewId == R.id.llPadErasure) {
			onllPadErasureClick();
		}

		if (viewId == R.id.llPadMove) {
			onllPadMoveClick();
		}

		super.onClick(v);
	}

	@Override
	public void setContenLayout() {
		// The container is looked up only once and then reused on later calls.
		if (contentLayout == null) {
			contentLayout = (LinearLayout) findViewById(R.id.fileContent);
		}
		// Clears any earlier content view so the view added below is the only child.
		contentLayout.removeAllViews();
		contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener runs before each draw until setup happens and then removes itself;
				// the flag limits setup to once per flag set. Returning true always lets the draw go ahead.
				if (preDrawListener) {
					preDrawListener = false;
					contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					// A view left from an earlier call is saved and its resources released before
					// it is added again and reused.
					if (contentView == null) {
						contentView = new DJContentView(pageControl.getContext());
					} else {
						contentView.saveFile("");
						contentView.disposeResource();
					}
					contentLayout.addView(contentView);
					contentView.setBackgroundColor(Color.parseColor("#CCCCCC"));
					contentView.setPageMode(
							Constant.getInstance().PAGE_MODE == 0 ? PageMode.SinglePage : PageMode.MultiPage);
					contentView.setMyhandler(myHandler);
					contentView.setUseFingerWrite(Constant.getInstance().USE_FINGER_WRITE);// 采用手指写字
					// Fonts are read from a caltemex/fonts folder on external storage.
					contentView.setValue("SET_FONTFILES_PATH",
							Environment.getExternalStorageDirectory() + File.separator + "caltemex" + File.separator
									+ "fonts" + File.separator);

					if (Constant.getInstance().DEL_FORCETYPE_VALUE.equals(Constant.getInstance().VIEW_MODE_BROWER)) {
						// 0x2000 is passed as its decimal string, "8192".
						contentView.setValue("DEL_FORCETYPE_VALUE", "" + 0x2000);
						contentView.setValue("ADD_FORCETYPE_VALUE7", "" + 0x2000);
					} else {
						contentView.setValue("ADD_FORCETYPE_VALUE", "" + 0x2000);
					}
					// 获得文件最终路径
					String mPath = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath();
					int openResult;
					// 如果文件路径为空
					if (TextUtils.isEmpty(mPath)) {
						// An empty path skips opening entirely; -997 is not positive, so none of
						// the setup below runs.
						openResult = -997;
					} else {
						String fileType = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath();
						// Matching uses the lowercased path, so the ending matches whatever its
						// case; any other ending goes through openTempFile.
						if (fileType.toLowerCase().endsWith(Constant.getInstance().CAN_SIGN_FILE_PDF)) {
							openResult = contentView.openFile(mPath);
						} else {
							openResult = contentView.openTempFile(mPath);
						}
					}
					// Only a positive result counts as a successful open.
					if (openResult > 0) {
						String open_file = String.format(getString(R.string.open_file), mPath);
						Constant.getInstance().addUserLog(open_file);
						// The string resource becomes the user name unless it is empty, in which
						// case the current value is kept.
						Constant.getInstance().DJ_USER_NAME = TextUtils
								.isEmpty(pageControl.getContext().getString(R.string.writesign_userId))
										? // 书写用户
										Constant.getInstance().DJ_USER_NAME
										: pageControl.getContext().getString(R.string.writesign_userId);

						// 可写字区域是否可以移动 和 是否可以放大
						contentView.canMoveWriteArea = true;
						contentView.canZoomWriteArea = true;
						// Every touch goes to the content view and returning true consumes it, so
						// no other touch listener sees the event.
						contentView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								contentView.onTouchEvent(event);
								return true;
							}
						});
						// Color.parseColor throws IllegalArgumentException if PEN_COLOR is not a
						// color string it accepts.
						contentView.setPenAttr(Constant.getInstance().PEN_WIDTH,
								Color.parseColor(Constant.getInstance().PEN_COLOR));
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Only delegates to the superclass; this class adds no teardown of its own.
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
